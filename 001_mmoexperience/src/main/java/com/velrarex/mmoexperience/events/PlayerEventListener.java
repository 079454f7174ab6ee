/*
 * Redirects vanilla XP into the plugin's grant path. Positive XP pickups and fish catches are
 * replaced by configured amounts with the vanilla amount zeroed. Quitting players lose their
 * fractional XP entry. On death, the stop flag can keep the victim's experience, and any player
 * killer receives the configured PLAYER bounty.
 */
package com.velrarex.mmoexperience.events;

import com.velrarex.mmoexperience.Main;
import com.velrarex.mmoexperience.utils.XPUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@SuppressWarnings("deprecation")
public class PlayerEventListener implements Listener {

    private final Main plugin;

    public PlayerEventListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.logDebug("PlayerQuitEvent: removing fractional XP for " + player.getName());
        plugin.getFractionalXpTracker().remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        double vanillaXp = event.getAmount();

        if (vanillaXp > 0) {
            // A single override replaces every pickup whatever its size. For example, with
            // EXPERIENCE_CHANGE set to 2, both a 1-point and a 7-point orb give 2.
            double customXp = plugin.getConfig().getDouble("xp-overrides.miscellaneous.EXPERIENCE_CHANGE", vanillaXp);
            plugin.logDebug("PlayerExpChangeEvent: awarding " + customXp + " to " + player.getName()
                    + " (vanilla: " + vanillaXp + ")");
            plugin.grantXp(player, customXp);
            event.setAmount(0);
        }
    }

    @EventHandler
    public void onPlayerFish(PlayerFishEvent event) {
        // Other states, such as casting or reeling in nothing, pay nothing.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            Player player = event.getPlayer();
            double vanillaXp = event.getExpToDrop();
            double customXp = plugin.getConfig().getDouble("xp-overrides.skills.FISHING", vanillaXp);

            plugin.grantXp(player, customXp);
            event.setExpToDrop(0);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player dead = event.getEntity();
        // The total is read before any death changes apply.
        int totalXp = XPUtils.calculateTotalExperience(dead);

        if (plugin.getConfig().getBoolean("stop-experience-drop-on-death", true)) {
            event.setShouldDropExperience(false);
            event.setKeepLevel(true);
            // Dropping nothing, keeping the level and setting the new total to the pre-death total
            // together let the player respawn with all XP. For example, 550 points stay 550.
            event.setNewTotalExp(totalXp);
        }

        Player killer = dead.getKiller();
        if (killer != null) {
            // The default is 0, so killing a player pays nothing unless the PLAYER override is
            // set. The payment happens whether or not the stop flag is on.
            double customXp = plugin.getConfig().getDouble("xp-overrides.mobs.PLAYER", 0.0);
            plugin.grantXp(killer, customXp);
        }
    }
}
