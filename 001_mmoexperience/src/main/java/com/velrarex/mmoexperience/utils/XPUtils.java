package com.velrarex.mmoexperience.utils;

import com.velrarex.mmoexperience.Main;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class XPUtils {

    // A constant used when rounding fractional XP to avoid floating-point noise.
    private static final double ROUNDING_PRECISION = 1000.0;

    /**
     * Grants a specified fractional amount of XP to the player, while
     * applying global scaling, creative mode checks, and tracking partial fractions.
     */
    public static void grantXp(Main plugin, Player player, double xp) {
        // If XP is globally disabled
        if (plugin.getConfig().getBoolean("xp-global-disable", false)) {
            plugin.logDebug("XP disabled globally, skipping for " + player.getName());
            return;
        }

        // Apply global XP scaling factor
        double scaleFactor = plugin.getConfig().getDouble("xp-scaling-factor", 1.0);
        // Scaling happens before the remainder is added, so carried fractions are never rescaled.
        xp *= scaleFactor;

        // Zero or negative XP returns before the tracker is touched, so a stored remainder is
        // never reduced.
        if (xp <= 0) {
            plugin.logDebug("Non-positive XP after scaling; skipping for " + player.getName());
            return;
        }

        // Check if player is in Creative mode if 'xp-in-creative' is false
        if (!plugin.getConfig().getBoolean("xp-in-creative", false)
                && player.getGameMode() == GameMode.CREATIVE) {
            plugin.logDebug(player.getName() + " is in Creative; xp-in-creative=false. Skipping.");
            return;
        }

        // Retrieve or initialize the player's fractional XP remainder
        double currentFraction = plugin.getFractionalXpTracker().getOrDefault(player.getUniqueId(), 0.0);

        // Accumulate new XP onto the fractional remainder
        double newAmount = currentFraction + xp;

        // Round to avoid floating-point noise
        newAmount = Math.round(newAmount * ROUNDING_PRECISION) / ROUNDING_PRECISION;

        // Truncation: a remainder of 0.7 plus 1.45 gives 2.15, granting 2 and storing 0.15.
        int wholeXp = (int) newAmount;
        // newAmount is positive here, so the leftover stays in [0, 1).
        double leftover = newAmount - wholeXp;

        // Store leftover fraction
        plugin.getFractionalXpTracker().put(player.getUniqueId(), leftover);

        // Grant integer part if > 0
        if (wholeXp > 0) {
            plugin.logDebug("Awarding " + wholeXp + " XP to " + player.getName()
                    + ", leftover=" + leftover);
            player.giveExp(wholeXp);
        }
    }

    /**
     * Calculates the total experience for a player based on their current level and progress.
     *
     * @param player The player to calculate experience for.
     * @return The total experience points.
     */
    public static int calculateTotalExperience(Player player) {
        int level = player.getLevel();
        // Progress is the fraction toward the next level, scaled below by that level's cost.
        float progress = player.getExp();
        int total = 0;

        // XP for fully completed levels
        for (int i = 0; i < level; i++) {
            // Sums the cost of levels 0 through level-1; level 2 gives 7 + 9 = 16.
            total += getXpForLevel(i);
        }

        // XP for the current level progress
        total += Math.round(progress * getXpForLevel(level));

        return total;
    }

    /**
     * Helper method to get XP required for a specific level.
     *
     * @param level The level to calculate XP for.
     * @return The XP required for the level.
     */
    private static int getXpForLevel(int level) {
        // Three bands: level 0 costs 7, level 15 costs 37, level 30 costs 112.
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        } else if (level >= 15) {
            return 37 + (level - 15) * 5;
        } else {
            return 7 + (level * 2);
        }
    }
}
