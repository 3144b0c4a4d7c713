// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** A scoreboard holding teams by name. */
public class StandInScoreboard implements Scoreboard {
    private final Map<String, TeamImpl> teams = new LinkedHashMap<>();

    @Override public Team getTeam(String name) { return teams.get(name); }
    /**
     * The copy returned here can be changed by the caller, unlike Bukkit, which returns an
     * immutable set.
     */
    @Override public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }

    @Override public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        TeamImpl t = new TeamImpl(name);
        teams.put(name, t);
        return t;
    }

    /**
     * A null entry just gives null in this stub, unlike Bukkit, which rejects it with an
     * IllegalArgumentException.
     */
    @Override public Team getEntryTeam(String entry) {
        for (TeamImpl t : teams.values()) if (t.entries.contains(entry)) return t;
        return null;
    }

    private final class TeamImpl implements Team {
        private final String name;
        private final Set<String> entries = new LinkedHashSet<>();
        private boolean friendlyFire = true, registered = true;

        TeamImpl(String name) { this.name = name; }

        private void check() { if (!registered) throw new IllegalStateException("Unregistered scoreboard component"); }

        @Override public String getName() { check(); return name; }
        @Override public Scoreboard getScoreboard() { return registered ? StandInScoreboard.this : null; }
        @Override public boolean allowFriendlyFire() { check(); return friendlyFire; }
        @Override public void setAllowFriendlyFire(boolean enabled) { check(); friendlyFire = enabled; }
        @Override public boolean hasEntry(String entry) { check(); return entries.contains(entry); }
        @Override public Set<String> getEntries() { check(); return Set.copyOf(entries); }
        @Override public int getSize() { check(); return entries.size(); }
        @Override public boolean removeEntry(String entry) { check(); return entries.remove(entry); }

        /** An entry belongs to one team at a time, so it leaves any other first. */
        @Override public void addEntry(String entry) {
            check();
            for (TeamImpl t : teams.values()) t.entries.remove(entry);
            entries.add(entry);
        }

        @Override public void unregister() { check(); teams.remove(name); registered = false; }
    }
}
