// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A section held in memory as nested maps. Getters without a default fall back to the defaults
 * section, if one is set, as Bukkit's do.
 */
public class MemorySection implements ConfigurationSection {
    /**
     * Stores values in nested linked maps, one MemorySection per section, so keys keep insertion
     * order. get and set walk the dot-split path, and getters without a default ask the root's
     * defaults section, through fallback, at the same full path.
     */
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    /** The defaults the root falls back to; none here, see {@code FileConfiguration}. */
    protected ConfigurationSection getDefaultSection() { return null; }

    @Override public boolean contains(String path) { return get(path) != null; }

    private Object fallback(String path) {
        ConfigurationSection defaults = root.getDefaultSection();
        if (defaults == null) return null;
        return defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override public Object get(String path) { return get(path, fallback(path)); }

    @Override public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) return def;
            section = next;
        }
        Object v = section.map.get(parts[parts.length - 1]);
        return v != null ? v : def;
    }

    /** Sets a value, making sections on the way; {@code null} removes it. Maps become sections. */
    @Override public void set(String path, Object value) {
        // An empty path is not rejected here, unlike Bukkit, which throws
        // IllegalArgumentException; "" splits to one empty key, so the value is stored under "".
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            MemorySection child = new MemorySection(section, key);
            section.map.put(key, child);
            m.forEach((k, v) -> child.set(String.valueOf(k), v));
        } else {
            section.map.put(key, value);
        }
    }

    @Override public String getString(String path) { return string(get(path), null); }

    @Override public String getString(String path, String def) { return string(get(path, def), def); }

    private static String string(Object v, String def) {
        return v != null && !(v instanceof ConfigurationSection) ? v.toString() : def;
    }

    @Override public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

    @Override public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    @Override public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0L; }

    @Override public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0.0; }

    @Override public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

    @Override public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    /** This section as plain nested maps, for saving. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }

    @Override public String toString() { return getClass().getSimpleName() + toMap(); }
}
