// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, COW, EXPERIENCE_BOTTLE
}
