// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    /** The Minecraft version, e.g. {@code 1.21.4}. */
    String getMinecraftVersion();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Entity getEntity(UUID uuid);

    List<World> getWorlds();

    World getWorld(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ScoreboardManager getScoreboardManager();

    /** Blocks around the world spawn that only operators may change. */
    int getSpawnRadius();

    void setSpawnRadius(int value);

    ConsoleCommandSender getConsoleSender();

    /** Runs a command line ("name args...") as if the sender typed it. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    PluginCommand getPluginCommand(String name);

    Logger getLogger();
}
