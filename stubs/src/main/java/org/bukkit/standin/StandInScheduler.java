// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks on {@link #tick()}: every task due this tick, in the order they were scheduled. A delay
 * below 1 means the next tick; a timer's period below 1 means every tick. A task that throws is
 * logged to its plug-in's logger and kept in the server's handler errors.
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    StandInScheduler(StandInServer server) { this.server = server; }

    /** Ticks run so far. */
    public long getCurrentTick() { return currentTick; }

    /** Runs what is due at the next tick. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) if (!t.cancelled && t.nextRun <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.nextRun = currentTick + t.period; else t.cancelled = true;
            try {
                t.body.accept(t);
            } catch (Throwable e) {
                t.owner.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
                server.getHandlerErrors().add(e);
            }
        }
        tasks.values().removeIf(t -> t.cancelled);
    }

    private Task schedule(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
        Objects.requireNonNull(plugin, "Plugin cannot be null");
        Objects.requireNonNull(body, "Task cannot be null");
        // A server throws IllegalPluginAccessException here rather than IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(nextId++, plugin, body, currentTick + Math.max(1, delay), period);
        tasks.put(t.id, t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    @Override public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) { runTaskLater(plugin, task, 0); }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, -1);
    }

    @Override public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        schedule(plugin, task, delay, -1);
    }

    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Every period below 1 repeats each tick here, whereas on a server only 0 becomes 1 and a
        // negative period runs the task once.
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    @Override public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override public void cancelTask(int taskId) {
        Task t = tasks.get(taskId);
        if (t != null) t.cancel();
    }

    @Override public void cancelTasks(Plugin plugin) {
        tasks.values().forEach(t -> { if (t.owner == plugin) t.cancel(); });
    }

    @Override public boolean isQueued(int taskId) {
        Task t = tasks.get(taskId);
        return t != null && !t.cancelled;
    }

    private static final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Consumer<? super BukkitTask> body;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(int id, Plugin owner, Consumer<? super BukkitTask> body, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }

        @Override public Plugin getOwner() { return owner; }

        @Override public boolean isSync() { return true; }

        @Override public boolean isCancelled() { return cancelled; }

        @Override public void cancel() { cancelled = true; }
    }
}
