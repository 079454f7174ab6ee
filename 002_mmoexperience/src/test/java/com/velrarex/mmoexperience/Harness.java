/*
 * Loads one plug-in per test after writing any given config.yml, then adds player Alex. Tests send
 * events through fire and search the console through logged.
 */
package com.velrarex.mmoexperience;

import java.io.File;
import java.nio.file.Files;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import stub.StubServer;

/** Enables this module's plug-in from the test class path on the stand-in server, in a fresh plugins folder. */
class Harness {
    final StubServer server;
    final Main plugin;
    final File config;
    final Player player;

    Harness(File pluginsFolder, String userConfig) throws Exception {
        config = new File(pluginsFolder, "MMOExperience/config.yml");
        if (userConfig != null) {
            // Written before the server exists, because the plug-in reads the file while enabling;
            // null leaves its defaults.
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), userConfig);
        }
        server = new StubServer(pluginsFolder);
        plugin = (Main) server.loadPlugin(Harness.class.getClassLoader());
        // Joined after enable, so Alex is online for each event the tests fire.
        player = server.addPlayer("Alex");
    }

    <T extends Event> T fire(T event) {
        server.callEvent(event);
        return event;
    }

    boolean logged(String text) {
        return server.getLog().stream().anyMatch(line -> line.contains(text));
    }
}
