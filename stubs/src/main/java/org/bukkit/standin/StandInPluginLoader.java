// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/** Creates a plug-in from its plugin.yml, as a server's plugin loader does, and enables it. */
public final class StandInPluginLoader {
    /** What a {@link JavaPlugin} being constructed receives. */
    public record Init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) { }

    private static final ThreadLocal<Init> PENDING = new ThreadLocal<>();

    private StandInPluginLoader() { }

    /** For the JavaPlugin constructor: the context of the plug-in being created, once. */
    public static Init takeInit() {
        Init init = PENDING.get();
        PENDING.remove();
        return init;
    }

    static PluginDescriptionFile readDescription(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            return new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
    }

    static <T extends JavaPlugin> T load(StandInServer server, PluginDescriptionFile desc, Class<T> type) {
        Logger logger = new Logger(desc.getName(), null) { };
        logger.setParent(Logger.getLogger(""));
        logger.addHandler(recorder(server.getLogRecords()));
        File dataFolder = new File(server.getPluginsFolder(), desc.getName());
        PENDING.set(new Init(server, desc, dataFolder, logger));
        T plugin;
        try {
            plugin = type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            PENDING.remove();
        }
        server.getPluginManager().addPlugin(plugin);
        for (Map.Entry<String, Map<String, Object>> c : desc.getCommands().entrySet()) {
            Map<String, Object> p = c.getValue();
            List<String> aliases = p.get("aliases") instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : p.get("aliases") != null ? List.of(String.valueOf(p.get("aliases"))) : List.of();
            // Only the bare name and its aliases go into the command map, with no
            // pluginname:command form and no permission read from plugin.yml, as a server would
            // add.
            server.registerCommand(new PluginCommand(c.getKey(), String.valueOf(p.getOrDefault("description", "")),
                    String.valueOf(p.getOrDefault("usage", "/" + c.getKey())), aliases, plugin));
        }
        // onLoad and enabling follow each other at once here, whereas a server calls onLoad for
        // every plug-in first and enables them later.
        plugin.onLoad();
        logger.info("Enabling " + desc.getFullName());
        setEnabled(plugin, true);
        return plugin;
    }

    /** Calls the plug-in's own {@code setEnabled}, so onEnable/onDisable run as on a server; failures are logged and thrown. */
    static void setEnabled(Plugin plugin, boolean enabled) {
        try {
            Method m = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            m.setAccessible(true);
            // Unlike a server, no PluginEnableEvent or PluginDisableEvent follows, and a failure
            // is thrown on instead of only being logged.
            m.invoke(plugin, enabled);
        } catch (InvocationTargetException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ")
                    + plugin.getName(), e.getCause());
            throw new IllegalStateException((enabled ? "Enabling " : "Disabling ") + plugin.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Handler recorder(List<LogRecord> records) {
        return new Handler() {
            @Override public void publish(LogRecord r) { records.add(r); }

            @Override public void flush() { }

            @Override public void close() { }
        };
    }
}
