// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit, where it extends BlockExpEvent and takes the furnace block, this has no block and
 * extends Event directly.
 */
public class FurnaceExtractEvent extends Event {
    private final Player player;
    private final Material itemType;
    private final int itemAmount;
    private int expToDrop;

    public FurnaceExtractEvent(Player player, Material itemType, int itemAmount, int exp) {
        this.player = player;
        this.itemType = itemType;
        this.itemAmount = itemAmount;
        this.expToDrop = exp;
    }

    public Player getPlayer() {
        return player;
    }

    public Material getItemType() {
        return itemType;
    }

    public int getItemAmount() {
        return itemAmount;
    }

    public int getExpToDrop() {
        return expToDrop;
    }

    public void setExpToDrop(int exp) {
        expToDrop = exp;
    }
}
