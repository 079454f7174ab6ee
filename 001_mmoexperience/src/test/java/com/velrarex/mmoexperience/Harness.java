/*
 * Builds one enabled plug-in for a test and wraps the event, tick and log calls that tests repeat.
 * The constructor writes each config file before the StubServer exists, because loading the
 * plug-in reads them while it enables. Afterwards tests drive the plug-in only through fire,
 * breakBlock and ticks, and inspect the console through logged.
 */
package com.velrarex.mmoexperience;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import stub.StubServer;

/** Enables this module's plug-in from the test class path on the stand-in server, in a fresh plugins folder. */
class Harness {
    final StubServer server;
    final Main plugin;
    final File config;

    Harness(File pluginsFolder, String userConfig, boolean metrics) throws Exception {
        config = new File(pluginsFolder, "MMOExperience/config.yml");
        // A null user config leaves the folder without config.yml, so the plug-in starts from its
        // own defaults.
        if (userConfig != null) {
            write(config, userConfig);
        }
        // bStats' own switch: it refuses to run from the unrelocated classes under test.
        write(new File(pluginsFolder, "bStats/config.yml"), "enabled: " + metrics);
        server = new StubServer(pluginsFolder);
        plugin = (Main) server.loadPlugin(Harness.class.getClassLoader());
    }

    static void write(File file, String text) throws IOException {
        // Creates the MMOExperience or bStats folder on first use; an existing file is
        // overwritten, which is how reload tests change settings.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    <T extends Event> T fire(T event) {
        server.callEvent(event);
        return event;
    }

    BlockBreakEvent breakBlock(Player player, Material type, int vanillaExp) {
        BlockBreakEvent event = new BlockBreakEvent(new Block(type), player);
        // The vanilla amount goes in before firing so listeners see what the game would have
        // dropped.
        event.setExpToDrop(vanillaExp);
        return fire(event);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    boolean logged(String text) {
        // Matches a substring of any line, so a message prefix is enough.
        return server.getLog().stream().anyMatch(line -> line.contains(text));
    }
}
