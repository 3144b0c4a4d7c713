// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Holds the loaded plug-ins and their event handlers. A handler that throws is logged to its
 * plug-in's logger and kept in {@link StandInServer#getHandlerErrors()}; the other handlers still run.
 */
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Registration> handlers = new ArrayList<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    private record Registration(Plugin plugin, Listener listener, Method method, Class<?> type,
                                EventPriority priority, boolean ignoreCancelled) { }

    void addPlugin(Plugin plugin) { plugins.add(plugin); }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // A server throws IllegalPluginAccessException here, not IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        List<Registration> found = new ArrayList<>();
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + m.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            // The event class is not checked for a static getHandlerList, which a server requires
            // and fails without.
            found.add(new Registration(plugin, listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled()));
        }
        // Handlers of one listener at one priority run in method-name order here, while a server
        // gives them no set order.
        found.sort(Comparator.comparing((Registration r) -> r.method.getName()));
        handlers.addAll(found);
    }

    /**
     * No check is made that a synchronous event runs on the main thread or an asynchronous one off
     * it, as a server does.
     */
    @Override public void callEvent(Event event) {
        List<Registration> snapshot = new ArrayList<>(handlers);
        snapshot.sort(Comparator.comparing(Registration::priority));
        for (Registration r : snapshot) {
            if (!r.type.isInstance(event) || !r.plugin.isEnabled()) continue;
            if (r.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                fail(r, event, e.getCause());
            } catch (IllegalAccessException e) {
                fail(r, event, e);
            }
        }
    }

    private void fail(Registration r, Event event, Throwable t) {
        r.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                + r.plugin.getName() + " (" + r.method + ")", t);
        server.getHandlerErrors().add(t);
    }

    @Override public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    @Override public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    @Override public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        StandInPluginLoader.setEnabled(plugin, false);
        server.getScheduler().cancelTasks(plugin);
        unregister(plugin);
    }

    public void unregister(Listener listener) { handlers.removeIf(r -> r.listener == listener); }

    public void unregister(Plugin plugin) { handlers.removeIf(r -> r.plugin == plugin); }
}
