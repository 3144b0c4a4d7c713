/*
 * Connects the admin stick to player events: typing a chat keyword gives an operator a stick,
 * left-clicking with it cycles the stored ability, and right-clicking runs the selected one.
 * Ability 0 plays a timed fire-circle particle effect driven by a per-tick task, and ability 1
 * asks the dragon manager to spawn a rideable dragon. Dismount and quit events are forwarded to
 * that manager so it can remove a player's dragon. The listener owns one AdmonStick and one
 * DragonRideManager, whose control loop starts as soon as this constructor creates it.
 */
package dev.demora.demoralegendaryweapons.weapons.admonstick;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class AdmonStickListener implements Listener {

    private final DemoraLegendaryWeapons plugin;
    private final AdmonStick admonStick;
    private final DragonRideManager dragonRideManager;

    public AdmonStickListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.admonStick = new AdmonStick(plugin);
        this.dragonRideManager = new DragonRideManager(plugin);
    }

    public AdmonStick getAdmonStick() {
        return admonStick;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        String message = PlainTextComponentSerializer.plainText()
                .serialize(event.message())
                .trim();
        // The match uses the plain text, trimmed and case-insensitive, so colour formatting or
        // surrounding spaces don't prevent it.
        if (!message.equalsIgnoreCase("admr")) return;

        // Cancelled before the op check, so the keyword never shows up in chat, even from
        // non-operators.
        event.setCancelled(true);

        Player player = event.getPlayer();
        // Chat events arrive off the main thread, so the op check and inventory change run in a
        // one-shot task on the server thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOp()) return;

            player.getInventory().addItem(admonStick.createAdmonStick());
        });
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Interact can fire once per hand; keeping only the main hand stops an off-hand event from
        // cycling or casting a second time, and it also drops events that have no hand.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!admonStick.isAdmonStick(item)) return;

        Action action = event.getAction();

        if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            event.setCancelled(true);
            int index = admonStick.cycleAbility(item);
            // cycleAbility has already written the new index into the stick, so the bar names the
            // ability that a later right-click will use.
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize("Прототип: " + admonStick.getAbilityName(index)));
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.4f);
        } else if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            int index = admonStick.getAbilityIndex(item);
            useAbility(player, index);
        }
    }

    private void useAbility(Player player, int index) {
        switch (index) {
            case 0 -> castFireCircle(player);
            case 1 -> dragonRideManager.summon(player);
            default -> {
                // Заглушка — ничего не делаем пока
            }
        }
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        dragonRideManager.handleDismount(event.getEntity(), event.getDismounted());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        dragonRideManager.handleQuit(event.getPlayer());
    }

    /**
     * Каст "огненный круг" в 7 блоках вокруг игрока.
     * Каждые 10 тиков из следующей точки по кругу вырывается пилон огня на ~6 блоков.
     */
    private void castFireCircle(Player player) {
        Location center = player.getLocation().clone();
        World world = center.getWorld();
        if (world == null) return;

        // Eight pillars on a 7-block radius sit 45 degrees apart, about 5.4 blocks between
        // neighbours.
        final int pillarCount = 8;
        final double radius = 7.0;
        final int spawnStaggerTicks = 10; // каждые 10 тиков новая точка
        final int durationTicks = 200; // всего 10 секунд (200 тиков)
        final double eruptHeight = 6.0; // ~6 блоков

        // фиксируем точки по кругу
        final List<Location> pillarBases = new ArrayList<>();
        for (int i = 0; i < pillarCount; i++) {
            // Angle 0 puts pillar 0 on the +X side of the caster; the bases are fixed at cast
            // time, so the circle stays in place if the player moves.
            double angle = (2 * Math.PI / pillarCount) * i;
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            pillarBases.add(new Location(world, x, center.getY(), z));
        }

        world.playSound(center, Sound.ITEM_FIRECHARGE_USE, 1.2f, 0.7f);

        new BukkitRunnable() {
            private int timer = 0;

            // чтобы у каждой точки был один "взрыв"
            private final boolean[] spawnedPillar = new boolean[pillarCount];

            @Override
            public void run() {
                // Timer values 0 to 199 draw pillars; on the run where timer has reached 200,
                // every base gets the final burst and the task cancels itself, so it runs 201
                // times.
                if (timer >= durationTicks) {
                    // финальный взрыв вокруг
                    for (Location base : pillarBases) {
                        Location effectLoc = base.clone().add(0, 1.0, 0);
                        world.spawnParticle(Particle.EXPLOSION, effectLoc, 4, 0.4, 0.6, 0.4, 0.0);
                        world.spawnParticle(Particle.FLAME, base.clone().add(0, eruptHeight / 2, 0), 80, 0.4, eruptHeight / 2, 0.4, 0.12);
                        world.spawnParticle(Particle.LAVA, effectLoc, 25, 0.3, 0.6, 0.3, 0.0);
                        world.spawnParticle(Particle.LARGE_SMOKE, base.clone().add(0, 1.5, 0), 30, 0.3, 0.8, 0.3, 0.05);
                        world.playSound(base, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);
                    }
                    cancel();
                    return;
                }

                // каждые spawnStaggerTicks вырываем следующий пилон
                for (int i = 0; i < pillarCount; i++) {
                    // Pillar i starts at timer i*10, so the last of the eight appears at 70, and
                    // every started pillar is redrawn on each tick until the end.
                    int spawnAt = i * spawnStaggerTicks;
                    if (timer < spawnAt) {
                        continue;
                    }

                    Location base = pillarBases.get(i);

                    // The launch sound plays only on the first tick a pillar is drawn.
                    if (!spawnedPillar[i]) {
                        spawnedPillar[i] = true;
                        world.playSound(base, Sound.ENTITY_BLAZE_SHOOT, 0.9f, 0.8f);
                    }

                    int ticksSinceSpawn = timer - spawnAt;
                    // Height grows linearly over 12 ticks and then holds at 6: pillar 2 starts at
                    // 20, so at timer 26 progress is 0.5 and the column is 3 blocks tall.
                    double progress = Math.min(1.0, ticksSinceSpawn / 12.0);
                    double currentHeight = eruptHeight * progress;

                    // Particles are placed every 0.4 blocks up the column; because h accumulates
                    // floating-point steps, the topmost step can land just above currentHeight and
                    // be skipped.
                    for (double h = 0; h <= currentHeight; h += 0.4) {
                        Location fire = base.clone().add(0, h, 0);
                        world.spawnParticle(Particle.FLAME, fire, 1, 0.12, 0.06, 0.12, 0.01);
                        // Adds a small flame at roughly every third step, where h has just passed
                        // a multiple of 1.2.
                        if (h % 1.2 < 0.4) {
                            world.spawnParticle(Particle.SMALL_FLAME, fire, 1, 0.15, 0.05, 0.15, 0.0);
                        }
                    }

                    Location top = base.clone().add(0, currentHeight, 0);
                    world.spawnParticle(Particle.LAVA, top, 1, 0.1, 0.1, 0.1, 0.0);
                    world.spawnParticle(Particle.SMALL_FLAME, top, 4, 0.15, 0.1, 0.15, 0.02);
                }

                timer++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

}
