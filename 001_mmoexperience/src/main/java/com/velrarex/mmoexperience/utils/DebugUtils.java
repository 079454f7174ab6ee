package com.velrarex.mmoexperience.utils;

import com.velrarex.mmoexperience.Main;

import org.bukkit.Bukkit;

public class DebugUtils {

    /**
     * Logs debug messages if `debug` is enabled in config.
     */
    public static void logDebug(Main plugin, String message) {
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getLogger().info("[DEBUG] " + message);
        }
    }

    /**
     * Broadcasts configuration warnings to debug console and players with `mmoxp.warnings`.
     */
    public static void broadcastWarning(Main plugin, String message) {
        // Warnings go out only while debug is on; otherwise neither the console nor players with
        // mmoxp.warnings see them.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getLogger().warning(message);
            Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.hasPermission("mmoxp.warnings"))
                    .forEach(p -> p.sendMessage("§c[MMOExperience Warning] " + message));
        }
    }
}
