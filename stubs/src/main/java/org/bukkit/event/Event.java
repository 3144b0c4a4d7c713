// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event;

/** Base of every event; dispatched by {@code PluginManager.callEvent}. */
public abstract class Event {
    private final boolean async;

    public Event() { this(false); }

    public Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }

    public final boolean isAsynchronous() { return async; }
}
