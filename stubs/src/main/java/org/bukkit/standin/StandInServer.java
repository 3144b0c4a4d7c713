// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The stand-in server: the world "world" and any added, the players who joined, the scheduler, the
 * plug-ins and their commands. Tests and the example drive it: {@link #start}, {@link #loadPlugin}, {@link #join},
 * {@link #tick}, {@link Bukkit#dispatchCommand}.
 */
public class StandInServer implements Server {
    private final File root;
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInConsoleSender console = new StandInConsoleSender();
    private final ScoreboardManager scoreboardManager = new StandInScoreboardManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<LogRecord> logRecords = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> handlerErrors = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = new Logger("Minecraft", null) { };
    private String minecraftVersion = "1.21.4";
    private int spawnRadius = 16;

    private StandInServer(File root) {
        this.root = root;
        logger.setParent(Logger.getLogger(""));
        logger.addHandler(StandInPluginLoader.recorder(logRecords));
    }

    /** A fresh server with the world "world" and the folder {@code root/plugins}; it becomes Bukkit's server. */
    public static StandInServer start(File root) {
        StandInServer server = new StandInServer(root);
        Bukkit.setServer(server);
        new File(root, "plugins").mkdirs();
        server.worlds.add(new StandInWorld("world"));
        return server;
    }

    /** Loads and enables the plug-in whose main class plugin.yml (on the class path) names. */
    public JavaPlugin loadPlugin() {
        PluginDescriptionFile desc = StandInPluginLoader.readDescription(Thread.currentThread().getContextClassLoader());
        try {
            Class<?> main = Class.forName(desc.getMain(), true, Thread.currentThread().getContextClassLoader());
            return StandInPluginLoader.load(this, desc, main.asSubclass(JavaPlugin.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Main class " + desc.getMain() + " not found", e);
        }
    }

    /** Disables every plug-in, last loaded first. */
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
    }

    /** A player joins at the world's spawn: listed online, then {@code PlayerJoinEvent}. */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(getDefaultWorld(), name);
        player.setOp(op);
        online.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player, "§e" + name + " joined the game"));
        return player;
    }

    /** {@code PlayerQuitEvent}, then the player leaves the online list and its world. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, "§e" + player.getName() + " left the game"));
        online.remove(player.getUniqueId());
        player.remove();
    }

    /** One server tick: the tasks due run in scheduling order, then every world ticks. */
    public void tick() {
        scheduler.tick();
        for (World w : worlds) ((StandInWorld) w).tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public StandInWorld getDefaultWorld() { return (StandInWorld) worlds.get(0); }

    /** Adds another world, such as a nether reached through a portal. */
    public StandInWorld addWorld(String name) {
        StandInWorld world = new StandInWorld(name);
        worlds.add(world);
        return world;
    }

    public File getPluginsFolder() { return new File(root, "plugins"); }

    public void setMinecraftVersion(String version) { this.minecraftVersion = version; }

    /** Every record logged by the plug-ins' loggers and the server's logger. */
    public List<LogRecord> getLogRecords() { return logRecords; }

    /** Exceptions thrown by event handlers, scheduled tasks and command executors. */
    public List<Throwable> getHandlerErrors() { return handlerErrors; }

    void registerCommand(PluginCommand command) {
        commands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
    }

    @Override public String getMinecraftVersion() { return minecraftVersion; }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override public Player getPlayer(UUID id) { return online.get(id); }

    @Override public Entity getEntity(UUID uuid) {
        if (online.containsKey(uuid)) return online.get(uuid);
        for (World w : worlds) {
            for (Entity e : w.getEntities()) if (e.getUniqueId().equals(uuid)) return e;
        }
        return null;
    }

    @Override public List<World> getWorlds() { return List.copyOf(worlds); }

    @Override public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override public StandInPluginManager getPluginManager() { return pluginManager; }

    @Override public StandInScheduler getScheduler() { return scheduler; }

    @Override public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    @Override public int getSpawnRadius() { return spawnRadius; }

    @Override public void setSpawnRadius(int value) { this.spawnRadius = value; }

    @Override public StandInConsoleSender getConsoleSender() { return console; }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    @Override public Logger getLogger() { return logger; }

    /** Splits the line on spaces: the first word picks the command (its label), the rest are its arguments. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
            return true;
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getName(), e);
            handlerErrors.add(e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }
}
