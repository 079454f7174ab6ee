// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
