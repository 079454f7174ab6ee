package com.velrarex.mmoexperience.events;

import com.velrarex.mmoexperience.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

public class InventoryEventListener implements Listener {

    private final Main plugin;

    public InventoryEventListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        String itemType = event.getItemType().toString();
        int amount = event.getItemAmount();

        // Default XP is 0 unless an override is configured
        double perItemXp = plugin.getConfig().getDouble("xp-overrides.crafting.FURNACE." + itemType, 0.0);
        // Per-item override from xp-overrides.crafting.FURNACE.<material>, e.g. 0.7 × 8 items =
        // 5.6. With no override this is 0 and the vanilla orbs are still removed, so smelting
        // gives nothing.
        double totalXp = perItemXp * amount;

        plugin.logDebug("FurnaceExtractEvent: awarding " + totalXp + " XP to " + player.getName()
                + " for smelting " + amount + " of " + itemType);

        plugin.grantXp(player, totalXp);

        // Prevent vanilla from dropping XP orbs
        event.setExpToDrop(0);
    }

    /**
     * Raw slot 2 is the anvil's output slot, because raw slots number the top inventory first. The
     * handler runs on any click there, whether or not an item is taken.
     */
    @EventHandler
    public void onAnvilRepair(InventoryClickEvent event) {
        // Check if the clicked inventory is an Anvil
        if (event.getInventory().getType() != InventoryType.ANVIL) return;

        // Ensure the player clicked on the Result Slot (Slot 2)
        if (event.getRawSlot() != 2) return;

        // Check if the player is a valid Player
        if (!(event.getWhoClicked() instanceof Player player)) return;

        boolean repairCostXp = plugin.getConfig().getBoolean("repair-cost-xp", true);
        plugin.logDebug("AnvilRepairEvent: triggered by " + player.getName()
                + ", repair-cost-xp=" + repairCostXp);

        // The snapshot is taken before vanilla charges the repair cost; restoring it one tick
        // later cancels that charge.
        if (!repairCostXp) {
            // Store the player's exact level and exp **before** the repair happens
            final int oldLevel = player.getLevel();
            final float oldExp = player.getExp();

            // Schedule a task to **revert** XP changes immediately after repair is applied
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.setLevel(oldLevel);
                player.setExp(oldExp);
                plugin.logDebug("AnvilRepairEvent: XP cost bypassed for " + player.getName());
            });
        }
    }

    /**
     * Uses the same slot rule as the anvil handler, with raw slot 2 as the grindstone output.
     */
    @EventHandler
    public void onGrindstoneUse(InventoryClickEvent event) {
        // Check if the clicked inventory is a Grindstone
        if (event.getInventory().getType() != InventoryType.GRINDSTONE) return;

        // Ensure the player clicked on the Result Slot (Slot 2)
        if (event.getRawSlot() != 2) return;

        // Ensure the clicker is a player
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Retrieve the refund setting from the config
        boolean grindstoneRefundXp = plugin.getConfig().getBoolean("grindstone-refund-xp", true);
        double grindstoneXp = plugin.getConfig().getDouble("xp-overrides.miscellaneous.GRINDSTONE", 5.0);

        plugin.logDebug("GrindstoneUseEvent: " + player.getName()
                + ", grindstone-refund-xp=" + grindstoneRefundXp
                + ", awarding XP=" + grindstoneXp);

        // Snapshot the player's XP before the vanilla refund, as the anvil handler does
        final int oldTotal = player.getTotalExperience();
        final int oldLevel = player.getLevel();
        final float oldExp = player.getExp();

        // Schedule a task to run **after** the vanilla XP logic so we can preserve current XP if needed
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!grindstoneRefundXp) {
                player.setTotalExperience(oldTotal);
                player.setLevel(oldLevel);
                player.setExp(oldExp);
                plugin.logDebug("GrindstoneUseEvent: prevented vanilla XP refund for " + player.getName());
            }
            // Runs one tick later, after the vanilla click has been processed, and grants
            // grindstoneXp regardless of the refund setting.
            plugin.grantXp(player, grindstoneXp);
        });
    }
}
