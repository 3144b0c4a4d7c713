// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What a plug-in's plugin.yml says: name, version, main class, api-version, commands. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final String apiVersion;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) throw new IllegalArgumentException("plugin.yml is not a map");
        name = required(map, "name");
        main = required(map, "main");
        // Paper rejects a plugin.yml with no version; here a missing version becomes the text
        // "null".
        version = String.valueOf(map.get("version"));
        apiVersion = map.get("api-version") == null ? null : String.valueOf(map.get("api-version"));
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new IllegalArgumentException("Invalid plug-in name: " + name);
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(String.valueOf(k),
                    v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object v = map.get(key);
        if (v == null) throw new IllegalArgumentException("plugin.yml has no " + key);
        return v.toString();
    }

    /**
     * Paper turns spaces in the name into underscores; this stub returns the name as written.
     */
    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public String getAPIVersion() { return apiVersion; }

    public String getFullName() { return name + " v" + version; }

    /** Command name to its properties (description, usage, aliases, permission...). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
