// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player standing at the world's spawn. It records what it is sent (chat lines as legacy § text
 * and as components, action bars, boss bars shown) and lets tests set its op flag, held keys and
 * sneaking, gliding, flying and on-ground state. It is online while the server lists it.
 */
public class StandInPlayer extends StandInLivingEntity implements Player {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private final String name;
    private final PlayerInventory inventory = new StandInPlayerInventory(this);
    private final List<String> sentMessages = new ArrayList<>();
    private final List<Component> sentComponents = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private Input input = StandInInput.NONE;
    private boolean op, sneaking, gliding, flying;

    public StandInPlayer(StandInWorld world, String name) {
        super(world, world.getSpawnLocation(), EntityType.PLAYER, 0.6, 1.8, 20, 1);
        this.name = name;
        world.addEntity(this);
    }

    public List<String> getSentMessages() { return sentMessages; }
    public List<Component> getSentComponents() { return sentComponents; }
    public List<String> getActionBars() { return actionBars; }
    public Collection<BossBar> getShownBossBars() { return bossBars; }
    public void setInput(Input input) { this.input = input; }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    /**
     * Only a flag here; on a server, op status also changes the server's operator list and the
     * player's permissions.
     */
    @Override public void setOp(boolean value) { op = value; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public boolean isOnline() { return Bukkit.getServer() != null && Bukkit.getOnlinePlayers().contains(this); }
    @Override public boolean isValid() { return super.isValid() && isOnline(); }
    @Override public Input getCurrentInput() { return input; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public boolean isGliding() { return gliding; }
    @Override public void setGliding(boolean gliding) { this.gliding = gliding; }
    @Override public boolean isFlying() { return flying; }
    /**
     * There is no allow-flight check here, while Bukkit throws IllegalArgumentException when
     * flying is turned on for a player who may not fly.
     */
    @Override public void setFlying(boolean flying) { this.flying = flying; }
    @Override public double getEyeHeight() { return sneaking ? 1.27 : 1.62; }
    /**
     * Plays nothing and records nothing, unlike sent messages and bars.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { }

    @Override public void sendMessage(String message) {
        sentMessages.add(message);
        sentComponents.add(LEGACY.deserialize(message));
    }

    @Override public void sendMessage(Component message) {
        sentMessages.add(LEGACY.serialize(message));
        sentComponents.add(message);
    }

    @Override public void sendActionBar(String message) { actionBars.add(message); }
    @Override public void sendActionBar(Component message) { actionBars.add(LEGACY.serialize(message)); }
    @Override public void showBossBar(BossBar bar) { bossBars.add(bar); }
    @Override public void hideBossBar(BossBar bar) { bossBars.remove(bar); }
}
