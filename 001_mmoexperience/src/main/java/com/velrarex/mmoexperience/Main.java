/*
 * Starts the plugin by loading and validating the YAML configuration through BoostedConfigManager.
 * Only if that succeeds does it enable metrics, register the five event listeners and start the
 * periodic cleanup task. It owns three maps that the listeners share through getters: damage per
 * entity and player, each entity's last-hit time, and fractional XP per player. Listeners read
 * settings from the server's getConfig() copy, while metrics and cleanup read the BoostedYAML
 * document, so the reload command refreshes both. XP grants and debug logging pass through the
 * small wrappers at the end.
 */
package com.velrarex.mmoexperience;

import com.velrarex.mmoexperience.events.BlockEventListener;
import com.velrarex.mmoexperience.events.EntityEventListener;
import com.velrarex.mmoexperience.events.InventoryEventListener;
import com.velrarex.mmoexperience.events.MiscEventListener;
import com.velrarex.mmoexperience.events.PlayerEventListener;
import com.velrarex.mmoexperience.tasks.CleanupTask;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import com.velrarex.mmoexperience.utils.BoostedConfigManager;
import com.velrarex.mmoexperience.utils.DebugUtils;
import com.velrarex.mmoexperience.utils.XPUtils;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    // Map to track damage dealt to entities, grouped by entity UUID
    private final Map<UUID, Map<UUID, Double>> damageTracker = new HashMap<>();
    // Map to track the last damage timestamp for each entity
    private final Map<UUID, Long> lastDamageTimestamps = new HashMap<>();
    // Map to track fractional XP remainders for each player
    private final Map<UUID, Double> fractionalXpTracker = new HashMap<>();

    private Metrics metrics;
    private BoostedConfigManager configManager;

    @Override
    public void onEnable() {
        // Initialize the BoostedYAML-based config manager
        configManager = new BoostedConfigManager(this);

        // Load the config
        try {
            configManager.loadConfig();
            configManager.validateConfig();
        } catch (IOException | IllegalArgumentException e) {
            // A failure in loading or validating ends up here, and validation runs only at
            // startup.
            getLogger().severe("Configuration error: " + e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            // Returning after disablePlugin keeps listeners, metrics and the cleanup task from
            // starting without a valid config.
            return;
        }

        // Initialize bStats metrics
        initializeMetrics();

        // Register event listeners
        Bukkit.getPluginManager().registerEvents(new BlockEventListener(this), this);
        Bukkit.getPluginManager().registerEvents(new EntityEventListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerEventListener(this), this);
        Bukkit.getPluginManager().registerEvents(new InventoryEventListener(this), this);
        Bukkit.getPluginManager().registerEvents(new MiscEventListener(this), this);

        // Schedule cleanup tasks
        scheduleCleanupTask();

        getLogger().info("MMOExperience plugin has been enabled successfully!");
    }

    @Override
    public void onDisable() {
        getLogger().info("MMOExperience plugin has been disabled!");
    }

    private void initializeMetrics() {
        // This is the bStats config shared by all plugins, in the plugins directory (the parent of
        // this plugin's data folder), not inside the data folder.
        File bStatsConfigFile = new File(getDataFolder().getParentFile(), "bStats/config.yml");
        // Metrics stay on when that file is missing or cannot be read; only an explicit false
        // under enabled turns them off.
        boolean isBStatsEnabled = true;

        if (bStatsConfigFile.exists()) {
            try {
                YamlDocument bStatsConfig = YamlDocument.create(bStatsConfigFile);
                isBStatsEnabled = bStatsConfig.getBoolean("enabled", true);
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Failed to read bStats configuration: " + e.getMessage(), e);
            }
        }

        if (!isBStatsEnabled) {
            getLogger().warning("Warning: bStats is disabled in the bStats configuration. Consider enabling it help plugin developers improve their plugins.");
            // In this case the metrics field stays null.
            return;
        }

        metrics = new Metrics(this, 24563);

        // Access the loaded YamlDocument (the BoostedYAML config)
        YamlDocument configDoc = configManager.getConfigDoc();

        // Each chart's supplier runs whenever bStats collects data, reads the document captured
        // above, and reports the flag as the string True or False.
        metrics.addCustomChart(new SimplePie("xp_in_creative", () ->
                configDoc.getBoolean("xp-in-creative", false) ? "True" : "False"));
        metrics.addCustomChart(new SimplePie("enchant_cost_xp", () ->
                configDoc.getBoolean("enchant-cost-xp", true) ? "True" : "False"));
        metrics.addCustomChart(new SimplePie("stop_experience_drop_on_death", () ->
                configDoc.getBoolean("stop-experience-drop-on-death", true) ? "True" : "False"));

        getLogger().info("bStats successfully enabled! Thank you for helping plugin developers improve their plugins.");
    }

    /**
     * Schedules the periodic cleanup task using the configured interval and threshold.
     */
    private void scheduleCleanupTask() {
        YamlDocument configDoc = configManager.getConfigDoc();
        // For example, the default 60 seconds becomes 1200 ticks at 20 ticks per second.
        long cleanupInterval = configDoc.getLong("cleanup.interval", 60L) * 20L; // seconds -> ticks
        // For example, the default 600 seconds becomes 600000 ms.
        long cleanupThreshold = configDoc.getLong("cleanup.threshold", 600L) * 1000L; // seconds -> ms

        // Delay and period are equal, so the first run comes one full interval after enable. The
        // reload command does not reschedule this task, so changes to interval or threshold apply
        // only on the next enable.
        new CleanupTask(this, cleanupThreshold).runTaskTimer(this, cleanupInterval, cleanupInterval);
        getLogger().info("Cleanup task scheduled with interval: " + cleanupInterval + " ticks.");
    }

    // Command handler for /mmoxp reload
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any mmoxp call returns true, even with missing or unknown arguments, so Bukkit never
        // prints its own usage message; other command names return false.
        if (command.getName().equalsIgnoreCase("mmoxp")) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("mmoxp.reload")) {
                    try {
                        // Reload BoostedYAML config, then the server's copy that the listeners read
                        configManager.loadConfig();
                        reloadConfig();
                        sender.sendMessage("§aConfiguration reloaded successfully!");
                        getLogger().info("Configuration reloaded successfully by " + sender.getName());
                    } catch (IOException e) {
                        sender.sendMessage("§cFailed to reload configuration: " + e.getMessage());
                        getLogger().severe("An Error has occurred. Failed to reload configuration: " + e.getMessage());
                    }
                } else {
                    sender.sendMessage("§cYou do not have permission to reload the configuration.");
                }
                return true;
            }
            sender.sendMessage("§eUsage: /mmoxp reload");
            return true;
        }
        return false;
    }

    // Getters for other classes to access shared data/log methods

    public Map<UUID, Map<UUID, Double>> getDamageTracker() {
        // This returns the live map rather than a copy, so listener changes go straight into the
        // plugin's shared state.
        return damageTracker;
    }

    public Map<UUID, Long> getLastDamageTimestamps() {
        return lastDamageTimestamps;
    }

    public Map<UUID, Double> getFractionalXpTracker() {
        return fractionalXpTracker;
    }

    // Utility wrappers (call out to DebugUtils, XPUtils):

    public void logDebug(String message) {
        DebugUtils.logDebug(this, message);
    }

    public void broadcastWarning(String message) {
        DebugUtils.broadcastWarning(this, message);
    }

    public void grantXp(Player player, double xp) {
        XPUtils.grantXp(this, player, xp);
    }
}
