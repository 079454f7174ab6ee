/*
 * Each run purges entities whose last damage timestamp is older than the threshold, removing each
 * from both the timestamp map and the damage tracker.
 */
package com.velrarex.mmoexperience.tasks;

import com.velrarex.mmoexperience.Main;

import java.util.UUID;

import org.bukkit.scheduler.BukkitRunnable;

public class CleanupTask extends BukkitRunnable {
    private final Main plugin;
    private final long cleanupThreshold;

    public CleanupTask(Main plugin, long cleanupThreshold) {
        this.plugin = plugin;
        this.cleanupThreshold = cleanupThreshold;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        plugin.getLastDamageTimestamps().entrySet().removeIf(entry -> {
            UUID entityId = entry.getKey();
            long lastDamage = entry.getValue();
            // The check is strictly greater, in milliseconds: with a threshold of 60000, a hit
            // 60000 ms ago is kept and one 60001 ms ago is purged.
            if (now - lastDamage > cleanupThreshold) {
                plugin.logDebug("Cleaning up stale damage for entity: " + entityId);
                plugin.getDamageTracker().remove(entityId);
                return true;
            }
            return false;
        });
    }
}
