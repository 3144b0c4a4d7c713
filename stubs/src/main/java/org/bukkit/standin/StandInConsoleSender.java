// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.ConsoleCommandSender;

/** The server console; it keeps what it was sent (components as legacy § text). */
public class StandInConsoleSender implements ConsoleCommandSender {
    private final List<String> sentMessages = new ArrayList<>();

    public List<String> getSentMessages() { return sentMessages; }

    @Override public void sendMessage(String message) { sentMessages.add(message); }

    @Override public void sendMessage(Component message) {
        sentMessages.add(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override public String getName() { return "CONSOLE"; }

    @Override public boolean isOp() { return true; }

    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
