// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EnchantItemEvent extends Event implements Cancellable {
    private final Player enchanter;
    private final Map<Enchantment, Integer> enchantsToAdd;
    private int expLevelCost;
    private boolean cancelled;

    public EnchantItemEvent(Player enchanter, int expLevelCost, Map<Enchantment, Integer> enchantsToAdd) {
        this.enchanter = enchanter;
        this.expLevelCost = expLevelCost;
        this.enchantsToAdd = enchantsToAdd;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public int getExpLevelCost() {
        return expLevelCost;
    }

    /**
     * Accepts a cost of zero or below, unlike Bukkit, which rejects any cost under 1.
     */
    public void setExpLevelCost(int level) {
        expLevelCost = level;
    }

    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchantsToAdd;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
