// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration kept as YAML, read and written through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    /**
     * Converts between YAML text and section maps through SnakeYAML: loading clears the map and
     * sets each top-level key, so nested maps become sections. YAML comments are dropped here,
     * unlike Bukkit, which keeps them.
     */
    @Override public String saveToString() {
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        return new Yaml(options).dump(toMap());
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        map.clear();
        if (root == null) return;
        if (!(root instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a map");
        m.forEach((k, v) -> set(String.valueOf(k), v));
    }

    /** Loads the file; a missing file gives an empty configuration, an unreadable one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // as on a server: no file, no values
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    /**
     * Unlike Bukkit, which always logs through Bukkit.getLogger(), this falls back to a
     * java.util.logging logger when no server is set.
     */
    private static Logger logger() {
        return Bukkit.getServer() != null ? Bukkit.getLogger() : Logger.getLogger(YamlConfiguration.class.getName());
    }
}
