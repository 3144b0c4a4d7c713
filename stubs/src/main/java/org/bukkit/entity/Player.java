// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** A connected player. */
public interface Player extends HumanEntity, CommandSender, Audience {
    boolean isOnline();
    /** The movement keys the client holds this tick. */
    Input getCurrentInput();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    boolean isGliding();
    void setGliding(boolean gliding);
    boolean isFlying();
    void setFlying(boolean flying);
    /** Plays a sound to this player only (does nothing here). */
    void playSound(Location location, Sound sound, float volume, float pitch);
    /** @deprecated use {@link #sendActionBar(net.kyori.adventure.text.Component)} */
    @Deprecated void sendActionBar(String message);
}
