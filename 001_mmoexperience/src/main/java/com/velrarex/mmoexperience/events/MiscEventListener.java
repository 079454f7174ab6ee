package com.velrarex.mmoexperience.events;

import com.velrarex.mmoexperience.Main;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("deprecation")
public class MiscEventListener implements Listener {

    private final Main plugin;

    public MiscEventListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerUseBottle(PlayerInteractEvent event) {
        // A right-click fires once per hand; only the main-hand event may use the main-hand bottle.
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Only consider right-click in the air or on a block
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Player player = event.getPlayer();
            ItemStack item = player.getInventory().getItemInMainHand();

            // Check if the player is holding a Bottle o' Enchanting
            if (item.getType() == Material.EXPERIENCE_BOTTLE) {
                // Cancelling the interaction stops the throw, so no ExpBottleEvent fires for these
                // bottles.
                event.setCancelled(true); // Prevent the vanilla bottle throw

                // Get custom XP value or default
                double defaultXp = 10.0;
                // Uses the same key as the bottle handler in EntityEventListener, but the fallback
                // here is a fixed 10.
                double bottleXp = plugin.getConfig().getDouble("xp-overrides.miscellaneous.BOTTLE_O_ENCHANTING", defaultXp);

                plugin.logDebug("PlayerUseExpBottle: awarding " + bottleXp + " XP to " + player.getName());
                // The stack is then reduced by one, in creative mode too; a stack of 1 drops to 0.
                plugin.grantXp(player, bottleXp);

                // Consume the bottle
                item.setAmount(item.getAmount() - 1);

                // Notify the player
                player.sendMessage("§aUsed a Bottle o' Enchanting and gained " + bottleXp + " XP!");
            }
        }
    }

    @EventHandler
    public void onAdvancementDone(PlayerAdvancementDoneEvent event) {
        // Retrieve the advancement key as a string (namespace:path)
        String key = event.getAdvancement().getKey().toString();

        // Get the player instance
        Player player = event.getPlayer();

        // Log the event for debugging
        plugin.logDebug("AdvancementDoneEvent: " + player.getName() + " finished " + key);

        // Check if the advancement is a Minecraft-specific challenge
        if (key.startsWith("minecraft:challenges/")) {
            // Retrieve custom XP for challenges from the config or use a default value of 50.0
            double defaultXp = 50.0;
            // Only vanilla challenge advancements pay out, matched by the minecraft:challenges/
            // prefix; all other advancements give nothing.
            double customXp = plugin.getConfig().getDouble("xp-overrides.miscellaneous.CHALLENGE_ADVANCEMENT", defaultXp);

            // Award XP to the player
            plugin.grantXp(player, customXp);
        }
    }

    @EventHandler
    public void onRaidFinish(RaidFinishEvent event) {
        // For each winning player, give them some custom XP
        event.getWinners().forEach(player -> {
            // Every winner gets the full amount; it is not split between them.
            double defaultXp = 100.0;
            double customXp = plugin.getConfig().getDouble("xp-overrides.raids.COMPLETION", defaultXp);
            plugin.grantXp(player, customXp);

            plugin.logDebug("RaidFinishEvent: awarding " + customXp + " XP to " + player.getName());
        });
    }
}
