// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

/** An online player as the server keeps it; the messages it was sent stay readable. */
public class Player extends HumanEntity implements CommandSender, ProjectileSource {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private int level;
    private float exp;
    private int totalExperience;
    private Player killer;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Operators hold every permission; nobody else holds any. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** Adds points to the total and fills the bar, going up a level each time it is full. */
    public void giveExp(int amount) {
        totalExperience += amount;
        int points = Math.round(exp * pointsToNextLevel()) + amount;
        while (points >= pointsToNextLevel()) {
            points -= pointsToNextLevel();
            level++;
        }
        exp = (float) points / pointsToNextLevel();
    }

    private int pointsToNextLevel() {
        return level >= 30 ? 112 + 9 * (level - 30) : level >= 15 ? 37 + 5 * (level - 15) : 7 + 2 * level;
    }
}
