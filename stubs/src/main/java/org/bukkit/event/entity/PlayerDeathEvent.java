// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's, the constructor takes no drops list or death message, and the event has no
 * getDrops or getDeathMessage.
 */
public class PlayerDeathEvent extends EntityDeathEvent {
    private boolean shouldDropExperience = true;
    private boolean keepLevel;
    private int newTotalExp;

    public PlayerDeathEvent(Player player, int droppedExp) {
        super(player, droppedExp);
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }

    public Player getPlayer() {
        return getEntity();
    }

    public boolean getShouldDropExperience() {
        return shouldDropExperience;
    }

    public void setShouldDropExperience(boolean drop) {
        shouldDropExperience = drop;
    }

    public boolean getKeepLevel() {
        return keepLevel;
    }

    public void setKeepLevel(boolean keepLevel) {
        this.keepLevel = keepLevel;
    }

    public int getNewTotalExp() {
        return newTotalExp;
    }

    public void setNewTotalExp(int totalExp) {
        newTotalExp = totalExp;
    }
}
