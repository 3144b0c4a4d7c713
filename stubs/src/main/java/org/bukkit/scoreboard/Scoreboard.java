// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.scoreboard;

import java.util.Set;

/** Holds teams. */
public interface Scoreboard {
    Team getTeam(String name);
    /** @throws IllegalArgumentException if a team of that name exists */
    Team registerNewTeam(String name);
    Set<Team> getTeams();
    Team getEntryTeam(String entry);
}
