// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.enchantments;

/** Only used as a map key by the plug-ins, so it holds nothing. */
public abstract class Enchantment {
}
