// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player or the console. */
public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    void setOp(boolean value);
}
