package com.velrarex.mmoexperience.utils;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;
import dev.dejvokep.boostedyaml.settings.updater.UpdaterSettings;

import java.io.File;
import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class BoostedConfigManager {
    private final Plugin plugin;
    private YamlDocument configDoc;
    private static final int LATEST_CONFIG_VERSION = 2; // Adjust to match the latest `config-version` in your config.yml

    public BoostedConfigManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads and updates the configuration using BoostedYAML.
     *
     * @throws IOException if configuration loading fails
     */
    public void loadConfig() throws IOException {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        // Bundled config.yml supplies defaults; auto-update merges new keys into the user's file
        // and auto-save writes them back. Keep-all stops the updater from dropping the user's own
        // keys that the bundled file lacks, such as every xp-overrides entry.
        configDoc = YamlDocument.create(
                configFile,
                plugin.getResource("config.yml"),
                GeneralSettings.DEFAULT,
                LoaderSettings.builder().setAutoUpdate(true).build(),
                UpdaterSettings.builder().setAutoSave(true).setKeepAll(true).build()
        );

        plugin.getLogger().info("Configuration successfully loaded and updated.");
        // This must follow the load because it reads configDoc, which stays null until loadConfig
        // succeeds.
        checkAndUpdateConfigVersion();
    }

    /**
     * Compares the user's config-version with the latest version and updates if necessary.
     */
    private void checkAndUpdateConfigVersion() {
        // A missing key reads as -1, so a file without config-version is always treated as
        // outdated.
        int userVersion = configDoc.getInt("config-version", -1);

        // Versions above LATEST_CONFIG_VERSION are left as they are and never lowered.
        if (userVersion >= LATEST_CONFIG_VERSION) {
            plugin.getLogger().info("Configuration is up to date (version " + userVersion + ").");
            return;
        }

        plugin.getLogger().info("Updating configuration from version " + userVersion + " to " + LATEST_CONFIG_VERSION);

        configDoc.set("config-version", LATEST_CONFIG_VERSION);

        // A failed save is only logged; the in-memory document still holds the new version.
        try {
            configDoc.save();
            plugin.getLogger().info("Configuration updated successfully.");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save updated configuration: " + e.getMessage());
        }
    }

    /**
     * Validates specific configuration values.
     */
    public void validateConfig() {
        // Each check throws IllegalArgumentException, so the first invalid field stops validation
        // and later fields go unchecked.
        validateBooleanField("xp-global-disable");
        validateBooleanField("debug");
        validateBooleanField("xp-in-creative");
        validateBooleanField("enchant-cost-xp");
        validateBooleanField("stop-experience-drop-on-death");
        validateBooleanField("repair-cost-xp");
        validateBooleanField("grindstone-refund-xp");

        // Both keys must be present and at least 1.
        validateLongField("cleanup.interval", 1);
        validateLongField("cleanup.threshold", 1);

        // A missing scaling factor falls back to 1.0 and passes; zero is accepted and makes
        // grantXp skip every award.
        double scalingFactor = configDoc.getDouble("xp-scaling-factor", 1.0);
        if (scalingFactor < 0) {
            throw new IllegalArgumentException("'xp-scaling-factor' must be non-negative.");
        }
    }

    private void validateBooleanField(String field) {
        // A missing key also fails, and a quoted "true" loads as a String and is rejected.
        if (!configDoc.contains(field) || !(configDoc.get(field) instanceof Boolean)) {
            throw new IllegalArgumentException("'" + field + "' must be a boolean.");
        }
    }

    private void validateLongField(String field, long minValue) {
        if (!configDoc.contains(field)) {
            throw new IllegalArgumentException("Missing field: '" + field + "'.");
        }
        // If the value falls back to -1, it fails any minimum of 0 or more.
        long value = configDoc.getLong(field, -1L);
        if (value < minValue) {
            throw new IllegalArgumentException("'" + field + "' must be at least " + minValue + ".");
        }
    }

    /**
     * Saves the configuration to disk.
     */
    public void saveConfig() {
        try {
            configDoc.save();
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save configuration: " + e.getMessage());
        }
    }

    public YamlDocument getConfigDoc() {
        return configDoc;
    }
}
