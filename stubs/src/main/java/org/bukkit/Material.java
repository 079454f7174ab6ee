// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit;

public enum Material {
    AIR, STONE, COAL_ORE, IRON_INGOT, EXPERIENCE_BOTTLE
}
