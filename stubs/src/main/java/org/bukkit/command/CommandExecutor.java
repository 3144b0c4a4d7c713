// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.command;

public interface CommandExecutor {
    /** @return false to have the command's usage sent to the sender */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
