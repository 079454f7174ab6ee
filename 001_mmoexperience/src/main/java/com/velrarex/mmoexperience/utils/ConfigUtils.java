/*
 * Reads a double from the plugin config, warning when the path is missing and then returning the
 * given default.
 */
package com.velrarex.mmoexperience.utils;

import com.velrarex.mmoexperience.Main;

public class ConfigUtils {

    public static double getCustomXpDouble(Main plugin, String path, double defaultValue, String warningMsg) {
        if (!plugin.getConfig().contains(path)) {
            plugin.broadcastWarning(warningMsg + " Using default: " + defaultValue);
        }
        // The default also applies when the path is present but its value is not numeric.
        double val = plugin.getConfig().getDouble(path, defaultValue);
        plugin.logDebug("getCustomXpDouble: " + path + " = " + val);
        return val;
    }
}
