// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/** Holds the main scoreboard; what {@code Bukkit.getScoreboardManager()} returns. */
public class StandInScoreboardManager implements ScoreboardManager {
    private final Scoreboard main = new StandInScoreboard();

    @Override public Scoreboard getMainScoreboard() { return main; }
    @Override public Scoreboard getNewScoreboard() { return new StandInScoreboard(); }
}
