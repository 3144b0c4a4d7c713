// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final String description;
    private final String usageMessage;
    private final List<String> aliases;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = List.copyOf(aliases);
    }

    /** Runs the command; false when it failed and its usage should be shown. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getUsage() { return usageMessage; }

    public List<String> getAliases() { return aliases; }
}
