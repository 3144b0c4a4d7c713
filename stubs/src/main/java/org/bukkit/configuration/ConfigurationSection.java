// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.configuration;

import java.util.List;

/** Values by dotted path ({@code "a.b.c"}); a getter with a default returns it when the path is not set. */
public interface ConfigurationSection {
    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);
}
