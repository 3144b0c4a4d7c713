// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.scoreboard;

import java.util.Set;

/** A named group of entries (player names or entity UUID strings). */
public interface Team {
    String getName();
    Scoreboard getScoreboard();
    boolean allowFriendlyFire();
    void setAllowFriendlyFire(boolean enabled);
    void addEntry(String entry);
    boolean removeEntry(String entry);
    boolean hasEntry(String entry);
    Set<String> getEntries();
    int getSize();
    /** @throws IllegalStateException if already unregistered */
    void unregister();
}
