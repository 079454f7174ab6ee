/*
 * Replaces vanilla block-break XP. Each uncancelled break pays the configured amount for that
 * block type, falling back to the vanilla orb value, and then removes the orbs so the XP is not
 * paid twice.
 */
package com.velrarex.mmoexperience.events;

import com.velrarex.mmoexperience.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockEventListener implements Listener {

    private final Main plugin;

    public BlockEventListener(Main plugin) {
        this.plugin = plugin;
    }

    // A break that another plugin cancelled, e.g. in a protected area, pays nothing.
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        String blockType = event.getBlock().getType().toString();
        double defaultXp = event.getExpToDrop();
        // Keys use the Material enum name, for example xp-overrides.blocks.DIAMOND_ORE. Without a
        // key the vanilla amount is used, so a block that drops nothing still calls grantXp with
        // 0.
        double customXp = plugin.getConfig().getDouble("xp-overrides.blocks." + blockType, defaultXp);

        plugin.logDebug("BlockBreakEvent: awarding " + customXp + " XP to " + player.getName() + " for block " + blockType);
        plugin.grantXp(player, customXp);

        // Stop vanilla from dropping XP orbs
        event.setExpToDrop(0);
    }
}
