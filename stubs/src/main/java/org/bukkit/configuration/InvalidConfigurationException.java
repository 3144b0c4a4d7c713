// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }

    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
