// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
