// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInPluginManager;

/** Only the static unregistering of the real handler list; dispatch lives in the plugin manager. */
public class HandlerList {
    public static void unregisterAll(Listener listener) {
        ((StandInPluginManager) Bukkit.getPluginManager()).unregister(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        ((StandInPluginManager) Bukkit.getPluginManager()).unregister(plugin);
    }
}
