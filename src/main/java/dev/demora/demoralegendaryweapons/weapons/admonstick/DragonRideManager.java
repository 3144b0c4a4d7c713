/*
 * Spawns one frozen, invulnerable ender dragon per player, seats the player on it, and then steers
 * it each tick from the rider's movement keys and camera. The map from player UUID to dragon UUID
 * is the only state: summon adds entries, and cleanup removes an entry together with its dragon.
 * The listener's dismount and quit calls trigger cleanup. The control loop also cleans up whenever
 * the player is offline, the dragon is invalid, or the player is no longer riding it. The loop
 * starts in the constructor, and nothing in this code cancels it.
 */
package dev.demora.demoralegendaryweapons.weapons.admonstick;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DragonRideManager {

    private final DemoraLegendaryWeapons plugin;
    /**
     * Keyed by rider; while a key is present, further summons for that player return early until
     * cleanup removes it.
     */
    private final Map<UUID, UUID> dragonByPlayer = new HashMap<>();

    public DragonRideManager(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        startControlLoop();
    }

    public void summon(Player player) {
        // если сидишь в чем-то — не спорим. всё. дракон тебя уважает.
        if (player.getVehicle() != null) {
            return;
        }

        // если дракон у игрока уже есть — ещё один не спавним.
        if (dragonByPlayer.containsKey(player.getUniqueId())) {
            return;
        }

        Location spawnLoc = player.getLocation().clone().add(0.0D, 0.5D, 0.0D);

        // The spawn callback configures the dragon before it enters the world; with AI and gravity
        // off, it moves only when the control loop teleports it.
        EnderDragon dragon = player.getWorld().spawn(spawnLoc, EnderDragon.class, spawned -> {
            spawned.setPhase(EnderDragon.Phase.HOVER);
            spawned.setAI(false);
            spawned.setGravity(false);
            spawned.setInvulnerable(true);
            spawned.setPersistent(false);
            spawned.setRemoveWhenFarAway(false);
        });

        // Recorded before mounting, so if the mount doesn't take, the loop's vehicle check removes
        // this dragon on the next tick.
        dragonByPlayer.put(player.getUniqueId(), dragon.getUniqueId());

        dragon.addPassenger(player);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.2F, 1.0F);
    }

    public void handleDismount(Entity passenger, Entity dismounted) {
        if (!(passenger instanceof Player player)) return;

        UUID dragonId = dragonByPlayer.get(player.getUniqueId());
        if (dragonId == null) return;

        // если слез — прощаемся
        if (dismounted != null && dismounted.getUniqueId().equals(dragonId)) {
            cleanup(player.getUniqueId());
        }
    }

    public void handleQuit(Player player) {
        cleanup(player.getUniqueId());
    }

    private void cleanup(UUID playerId) {
        // Removing the entry first means a repeated call, such as a dismount followed by a quit,
        // finds nothing and returns early.
        UUID dragonId = dragonByPlayer.remove(playerId);
        if (dragonId == null) return;

        Entity dragonEntity = Bukkit.getEntity(dragonId);
        // If the entity can't be found, only the map entry is dropped.
        if (dragonEntity == null) return;

        dragonEntity.getWorld().playSound(dragonEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_DEATH, 0.7F, 1.4F);
        dragonEntity.remove();
    }

    /**
     * Каждый тик двигает драконов по вводу наездника (WASD, прыжок, бег) относительно камеры.
     */
    private void startControlLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (dragonByPlayer.isEmpty()) return;

                // через копию иначе cleanup ломает цикл
                for (UUID playerId : new ArrayList<>(dragonByPlayer.keySet())) {
                    Player player = Bukkit.getPlayer(playerId);
                    if (player == null || !player.isOnline()) {
                        cleanup(playerId);
                        continue;
                    }

                    UUID dragonId = dragonByPlayer.get(playerId);
                    Entity dragonEntity = dragonId == null ? null : Bukkit.getEntity(dragonId);
                    if (!(dragonEntity instanceof EnderDragon dragon) || dragon.isDead() || !dragon.isValid()) {
                        cleanup(playerId);
                        continue;
                    }

                    // спешился — значит прощай, дракон.
                    if (player.getVehicle() != dragon) {
                        cleanup(playerId);
                        continue;
                    }

                    controlDragon(player, dragon);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void controlDragon(Player player, EnderDragon dragon) {
        Input input = player.getCurrentInput();

        // если инпут пустой — всё равно выравниваем поворот под камеру
        Location base = dragon.getLocation();
        float yaw = player.getLocation().getYaw();
        float pitch = player.getLocation().getPitch();

        // forward follows the camera, including its pitch (climb/dive)

        Vector move = new Vector(0, 0, 0);

        if (input != null) {
            // Forward uses the full look vector, so pressing forward while looking up climbs and
            // looking down dives.
            Vector look = player.getLocation().getDirection();

            // горизонталь
            Vector horizontal = new Vector(look.getX(), 0.0D, look.getZ());
            // Looking straight up or down leaves no horizontal component, so a fixed +Z direction
            // stands in for the strafe basis.
            if (horizontal.lengthSquared() < 1.0E-6D) {
                horizontal = new Vector(0, 0, 1);
            } else {
                horizontal.normalize();
            }

            // Rotating the horizontal direction a quarter turn gives the strafe axis; for a look
            // along +Z it is -X.
            Vector right = new Vector(-horizontal.getZ(), 0.0D, horizontal.getX());

            double forward = (input.isForward() ? 1.0D : 0.0D) - (input.isBackward() ? 1.0D : 0.0D);
            double strafe  = (input.isRight() ? 1.0D : 0.0D) - (input.isLeft() ? 1.0D : 0.0D);

            if (forward != 0.0D) move.add(look.clone().multiply(forward));
            if (strafe != 0.0D) move.add(right.clone().multiply(strafe));

            // up separate
            if (input.isJump()) {
                move.add(new Vector(0.0D, 1.0D, 0.0D));
            }

            // Скорость
            double speed = input.isSprint() ? 1.30D : 0.75D;

            if (move.lengthSquared() > 1.0E-6D) {
                move.normalize().multiply(speed);
            } else {
                move = new Vector(0, 0, 0);
            }
        }

        // Применяем как постоянный сдвиг каждый тик
        Location target = base.clone().add(move);

        // поворот дракона по камере игрока
        target.setYaw(yaw);
        target.setPitch(pitch);

        // With no input, the move is zero but the teleport still runs and turns the dragon to
        // match the camera; retaining passengers keeps the rider seated through each teleport.
        dragon.teleport(target, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }
}
