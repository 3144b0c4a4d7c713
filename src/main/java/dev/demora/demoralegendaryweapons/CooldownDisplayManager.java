/*
 * Shows each online player a once-per-second action bar listing the remaining cooldowns of the
 * legendary weapons they hold or, for the elytras, wear. The constructor fills an
 * insertion-ordered map from weapon id to a checker lambda, then schedules a repeating task. Each
 * run walks the map, keeps the weapons that isWeapon finds in the relevant slots, asks each one's
 * checker for the remaining value, and joins the positive values with their translated names. When
 * a Lich Staff is in the main hand, its ammo icons are drawn ahead of those entries, and the staff
 * may be reloaded as a side effect.
 */
package dev.demora.demoralegendaryweapons;

import dev.demora.demoralegendaryweapons.weapons.freezingchakram.FreezingChakramListener;
import dev.demora.demoralegendaryweapons.weapons.sculkweaverslantern.SculkweaversLanternListener;
import dev.demora.demoralegendaryweapons.weapons.warpick.WarPickListener;
import dev.demora.demoralegendaryweapons.weapons.withersickles.SickleCooldownManager;
import dev.demora.demoralegendaryweapons.weapons.withersickles.rework.AwakenedSickleCooldownManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class CooldownDisplayManager {

    private final DemoraLegendaryWeapons plugin;
    /**
     * Keyed by weapon id. Every key must match a case label in isWeapon, or that weapon is never
     * detected and its checker never runs.
     */
    private final Map<String, WeaponCooldownChecker> weaponCheckers;

    @FunctionalInterface
    private interface WeaponCooldownChecker {
        /**
         * Any result of zero or less means the weapon is left off the display for that run.
         */
        long getRemainingCooldown(Player player);
    }

    /**
     * Fills the checker map before starting the repeating task, so every run of the task reads a
     * complete map.
     */
    public CooldownDisplayManager(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.weaponCheckers = new LinkedHashMap<>();
        initializeWeaponCheckers();
        startUpdateTask();
    }

    /**
     * Registers one checker per weapon. Most follow one pattern: ask the weapon or its listener
     * whether the player is on cooldown and, if so, return the remaining time, otherwise 0.
     * Checkers that go through a listener getter test it for null first and report 0 when it is
     * absent, so such a weapon then shows no cooldown instead of failing the update.
     */
    private void initializeWeaponCheckers() {
        // Sculk Crossbow
        weaponCheckers.put(getWeaponName(() -> plugin.getSculkCrossbow().createSculkCrossbow(), "sculk_crossbow"), 
            player -> {
                if (plugin.getSculkCrossbow().isOnCooldown(player)) {
                    return plugin.getSculkCrossbow().getRemainingCooldown(player);
                }
                return 0;
            });

        // Mjolnir
        weaponCheckers.put(getWeaponName(() -> plugin.getMjolnir().createMjolnir(), "mjolnir"), 
            player -> {
                // Only the throw cooldown is reported for this weapon.
                if (plugin.getMjolnir().isOnThrowCooldown(player)) {
                    return plugin.getMjolnir().getRemainingThrowCooldown(player);
                }
                return 0;
            });

        // Shadow Blade
        weaponCheckers.put(getWeaponName(() -> plugin.getShadowBlade().createShadowBlade(), "shadow_blade"), 
            player -> {
                if (plugin.getShadowBlade().isOnCooldown(player)) {
                    return plugin.getShadowBlade().getRemainingCooldown(player);
                }
                return 0;
            });

        // Reaper Scythe
        weaponCheckers.put(getWeaponName(() -> plugin.getReaperScythe().createReaperScythe(), "reaper_scythe"), 
            player -> {
                if (plugin.getReaperScythe().isOnCooldown(player)) {
                    return plugin.getReaperScythe().getRemainingCooldown(player);
                }
                return 0;
            });

        // Villager Staff
        weaponCheckers.put(getWeaponName(() -> plugin.getVillagerStaff().createVillagerStaff(), "villager_staff"), 
            player -> {
                if (plugin.getVillagerStaff().isOnCooldown(player)) {
                    return plugin.getVillagerStaff().getRemainingCooldown(player);
                }
                return 0;
            });

        // Dragon Katana
        weaponCheckers.put(getWeaponName(() -> plugin.getDragonKatana().createDragonKatana(), "dragon_katana"), 
            player -> {
                if (plugin.getDragonKatana().isOnCooldown(player)) {
                    return plugin.getDragonKatana().getRemainingCooldown(player);
                }
                return 0;
            });

        // Awakened Dragon Katana
        weaponCheckers.put(getWeaponName(() -> plugin.getAwakenedDragonKatana().createAwakenedDragonKatana(), "awakened_dragon_katana"),
            player -> {
                if (plugin.getAwakenedDragonKatana().isOnCooldown(player)) {
                    return plugin.getAwakenedDragonKatana().getRemainingCooldown(player);
                }
                return 0;
            });

        // Excalibur
        weaponCheckers.put(getWeaponName(() -> plugin.getExcalibur().createExcalibur(), "excalibur"), 
            player -> {
                if (plugin.getExcalibur().isOnCooldown(player)) {
                    return plugin.getExcalibur().getRemainingCooldown(player);
                }
                return 0;
            });

        // Void Staff
        weaponCheckers.put(getWeaponName(() -> plugin.getVoidStaff().createVoidStaff(), "void_staff"), 
            player -> {
                // The portal cooldown is registered here, but updateCooldownDisplay skips
                // void_staff before calling its checker, so this value never reaches the action
                // bar.
                if (plugin.getVoidStaff().isOnPortalCooldown(player)) {
                    return plugin.getVoidStaff().getRemainingPortalCooldown(player);
                }
                return 0;
            });

        // Magma Club
        weaponCheckers.put(getWeaponName(() -> plugin.getMagmaClub().createMagmaClub(), "magma_club"), 
            player -> {
                if (plugin.getMagmaClub().isOnCooldown(player)) {
                    return plugin.getMagmaClub().getRemainingCooldown(player);
                }
                return 0;
            });

        // Shrink Ray
        weaponCheckers.put(getWeaponName(() -> plugin.getShrinkRay().createShrinkRay(), "shrink_ray"), 
            player -> {
                if (plugin.getShrinkRay().isOnCooldown(player)) {
                    return plugin.getShrinkRay().getRemainingCooldown(player);
                }
                return 0;
            });

        // Chainsaw Sword
        weaponCheckers.put(getWeaponName(() -> plugin.getChainsawSword().createChainsawSword(), "chainsaw_sword"), 
            player -> {
                // The value shown is the listener's curse cooldown, guarded against a missing
                // listener.
                if (plugin.getChainsawSwordListener() != null && plugin.getChainsawSwordListener().isOnCurseCooldown(player)) {
                    return plugin.getChainsawSwordListener().getRemainingCurseCooldown(player);
                }
                return 0;
            });

        // Wither Sickles
        weaponCheckers.put(getWeaponName(() -> plugin.getWitherSickles().createWitherSickle(), "wither_sickles"), 
            player -> {
                // Two-level null check: the listener and its cooldown manager may each be absent,
                // and either case yields 0.
                if (plugin.getWitherSicklesListener() != null) {
                    SickleCooldownManager cooldownManager = plugin.getWitherSicklesListener().getCooldownManager();
                    if (cooldownManager != null && cooldownManager.isOnCooldown(player)) {
                        return cooldownManager.getRemainingCooldown(player);
                    }
                }
                return 0;
            });

        // Awakened Wither Sickles
        weaponCheckers.put(getWeaponName(() -> plugin.getAwakenedWitherSickles().createAwakenedWitherSickle(), "awakened_wither_sickles"),
            player -> {
                if (plugin.getAwakenedWitherSicklesListener() != null) {
                    AwakenedSickleCooldownManager cooldownManager = plugin.getAwakenedWitherSicklesListener().getCooldownManager();
                    if (cooldownManager != null && cooldownManager.isOnCooldown(player)) {
                        return cooldownManager.getRemainingCooldown(player);
                    }
                }
                return 0;
            });

        // Cloud Sword
        weaponCheckers.put(getWeaponName(() -> plugin.getCloudSword().createCloudSword(), "cloud_sword"), 
            player -> {
                // Cloud sword state lives on its listener, so a null listener reports no cooldown.
                if (plugin.getCloudSwordListener() != null && plugin.getCloudSwordListener().isOnCooldown(player)) {
                    return plugin.getCloudSwordListener().getRemainingCooldown(player);
                }
                return 0;
            });

        // Hypnosis Staff
        weaponCheckers.put(getWeaponName(() -> plugin.getHypnosisStaff().createHypnosisStaff(), "hypnosis_staff"), 
            player -> {
                if (plugin.getHypnosisStaffListener() != null && plugin.getHypnosisStaffListener().isOnCooldown(player)) {
                    return plugin.getHypnosisStaffListener().getRemainingCooldown(player);
                }
                return 0;
            });

        // Emerald Blade (pas de cooldown)
        weaponCheckers.put(getWeaponName(() -> plugin.getEmeraldBlade().createEmeraldBlade(), "emerald_blade"), 
            player -> 0);

        // Golem Hammer
        weaponCheckers.put(getWeaponName(() -> plugin.getGolemHammer().createGolemHammer(), "golem_hammer"), 
            player -> {
                if (plugin.getGolemHammerListener() != null && plugin.getGolemHammerListener().isOnCooldown(player)) {
                    return plugin.getGolemHammerListener().getRemainingCooldown(player);
                }
                return 0;
            });

        // Toxic Crossbow
        weaponCheckers.put(getWeaponName(() -> plugin.getToxicCrossbow().createToxicCrossbow(), "toxic_crossbow"), 
            player -> {
                if (plugin.getToxicCrossbowListener() != null && plugin.getToxicCrossbowListener().isOnCooldown(player)) {
                    return plugin.getToxicCrossbowListener().getRemainingCooldown(player);
                }
                return 0;
            });

        // Lich Staff
        weaponCheckers.put(getWeaponName(() -> plugin.getLichStaff().createLichStaff(), "lich_staff"),
            player -> {
                if (plugin.getLichStaff().isOnCooldown(player)) {
                    return plugin.getLichStaff().getRemainingCooldown(player);
                }
                return 0;
            });

        // Poseidon Trident
        weaponCheckers.put(getWeaponName(() -> plugin.getPoseidonTrident().createPoseidonTrident(), "poseidon_trident"), 
            player -> {
                // Reports whichever of the throw and riptide cooldowns is longer; for example,
                // throw 3 and riptide 7 shows 7. Both are read without an is-on-cooldown guard,
                // and any non-positive result is filtered later by the remaining > 0 test.
                long throwCd = plugin.getPoseidonTrident().getRemainingThrowCooldown(player.getUniqueId());
                long riptideCd = plugin.getPoseidonTrident().getRemainingRiptideCooldown(player.getUniqueId());
                return Math.max(throwCd, riptideCd);
            });

        // Reinforced Elytra
        weaponCheckers.put(getWeaponName(() -> plugin.getReinforcedElytra().createReinforcedElytra(), "reinforced_elytra"), 
            player -> {
                // The boost value is read only while its cooldown is active, and the landing
                // cooldown is read unconditionally. The larger of the two is shown; for example,
                // boost 0 and landing 4 shows 4.
                long boostCd = plugin.getReinforcedElytra().isOnBoostCooldown(player.getUniqueId())
                    ? plugin.getReinforcedElytra().getRemainingBoostCooldownSeconds(player.getUniqueId())
                    : 0L;
                long landingCd = plugin.getReinforcedElytra().getRemainingExplosionLandingCooldownSeconds(player.getUniqueId());
                return Math.max(boostCd, landingCd);
            });

        // Rework Elytra
        weaponCheckers.put(getWeaponName(() -> plugin.getReworkElytra().createReworkElytra(), "rework_elytra"),
            player -> {
                // Same combination as the reinforced elytra, read from the rework elytra's own
                // cooldown state.
                long boostCd = plugin.getReworkElytra().isOnBoostCooldown(player.getUniqueId())
                    ? plugin.getReworkElytra().getRemainingBoostCooldownSeconds(player.getUniqueId())
                    : 0L;
                long landingCd = plugin.getReworkElytra().getRemainingExplosionLandingCooldownSeconds(player.getUniqueId());
                return Math.max(boostCd, landingCd);
            });

        // Ravager Horn
        weaponCheckers.put(getWeaponName(() -> plugin.getRavagerHorn().createRavagerHorn(), "ravager_horn"),
            player -> {
                // Without a listener there is no cooldown state to read, so 0 keeps the horn off
                // the bar.
                if (plugin.getRavagerHornListener() == null) {
                    return 0;
                }

                return plugin.getRavagerHornListener().getRemainingCooldownSeconds(player.getUniqueId());
            });

        // Freezing Chakram
        weaponCheckers.put(getWeaponName(() -> plugin.getFreezingChakram().createFreezingChakram(), "freezing_chakram"),
            player -> {
                // Reads the listener once into a local, so the null check and the call use the
                // same instance.
                FreezingChakramListener chakramListener = plugin.getFreezingChakramListener();
                if (chakramListener != null) {
                    return chakramListener.getRemainingCooldownSeconds(player.getUniqueId());
                }
                return 0;
            });

        // Sculkweaver's Lantern
        weaponCheckers.put(getWeaponName(() -> plugin.getSculkweaversLantern().createSculkweaversLantern(), "sculkweavers_lantern"),
            player -> {
                SculkweaversLanternListener lanternListener = plugin.getSculkweaversLanternListener();
                if (lanternListener != null) {
                    return lanternListener.getRemainingCooldownSeconds(player.getUniqueId());
                }
                return 0;
            });

        // War Pick
        weaponCheckers.put(getWeaponName(() -> plugin.getWarPick().createWarPick(), "war_pick"),
            player -> {
                WarPickListener warPickListener = plugin.getWarPickListener();
                if (warPickListener != null) {
                    return warPickListener.getRemainingCooldownSeconds(player.getUniqueId());
                }
                return 0;
            });

        // Beehive Blaster
        weaponCheckers.put(getWeaponName(() -> plugin.getBeehiveBlaster().createBeehiveBlaster(), "beehive_blaster"),
            player -> {
                // The listener's remaining seconds are returned as-is, and non-positive values are
                // dropped by updateCooldownDisplay.
                if (plugin.getBeehiveBlasterListener() != null) {
                    return plugin.getBeehiveBlasterListener().getRemainingCooldownSeconds(player.getUniqueId());
                }
                return 0;
            });
    }

    /**
     * Synchronous repeating task that first runs on the next tick and then every 20 ticks (one
     * second at the normal 20 ticks per second). Each run refreshes the action bar of every online
     * player.
     */
    private void startUpdateTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateCooldownDisplay(player);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Update every 1 second
    }

    /**
     * Builds the bar from two parts: optional Lich Staff ammo icons, then cooldown entries
     * separated by " §f| ". A player with neither a held weapon on cooldown nor a Lich Staff in
     * the main hand is sent nothing, so any earlier action bar is left to fade on its own.
     */
    private void updateCooldownDisplay(Player player) {
        List<String> cooldownEntries = new ArrayList<>();

        // Iterates in registration order, so a weapon put into the map earlier appears further
        // left on the bar.
        for (Map.Entry<String, WeaponCooldownChecker> entry : weaponCheckers.entrySet()) {
            String weaponId = entry.getKey();

            // Check if player has this weapon
            if (!playerHasWeapon(player, weaponId)) {
                continue;
            }

            // Void staff is excluded even when held, so its portal checker is never called from
            // here.
            if ("void_staff".equals(weaponId)) {
                continue;
            }

            // Only strictly positive values are listed.
            long remaining = entry.getValue().getRemainingCooldown(player);
            if (remaining > 0) {
                String weaponName = getTranslatedWeaponName(weaponId);
                // Each entry is the translated name, a white dash, then the value in red, using
                // legacy § colour codes; for example, an untranslated mjolnir at 5 becomes
                // "mjolnir §f- §c5".
                cooldownEntries.add(weaponName + " §f- §c" + remaining);
            }
        }

        StringBuilder actionBar = new StringBuilder();
        
        // Display Lich Staff ammo icons first
        if (plugin.getLichStaff() != null) {
            // Only the main hand counts for the ammo icons, unlike playerHasWeapon, which also
            // checks the off hand.
            ItemStack heldItem = player.getInventory().getItemInMainHand();
            if (plugin.getLichStaff().isLichStaff(heldItem)) {
                // Check if ammo needs reload
                int currentAmmo = plugin.getLichStaff().getAmmo(player);
                // Reloads an empty staff whose cooldown has ended, then re-reads the ammo so the
                // icons show the refill in the same update. Here this happens only while the staff
                // is in the main hand during a display run.
                if (currentAmmo == 0 && !plugin.getLichStaff().isOnCooldown(player)) {
                    plugin.getLichStaff().reloadAmmo(player);
                    currentAmmo = plugin.getLichStaff().getAmmo(player);
                }
                
                int maxAmmo = plugin.getLichStaff().getMaxAmmo();
                
                // Draws maxAmmo icons, with the first currentAmmo drawn as loaded; for example,
                // max 5 and current 2 gives two loaded icons followed by three empty ones.
                for (int i = 0; i < maxAmmo; i++) {
                    if (i < currentAmmo) {
                        actionBar.append("\ue033");  // Loaded ammo icon
                    } else {
                        actionBar.append("\ue034");  // Empty ammo icon
                    }
                }
                
                // The separator is added only when cooldown entries follow, so the icons never end
                // with a dangling bar.
                if (!cooldownEntries.isEmpty()) {
                    actionBar.append(" §f| ");
                }
            }
        }
        
        // Then add cooldown entries
        if (!cooldownEntries.isEmpty()) {
            // Joins entries in map order; for example, two entries become "A §f- §c3 §f| B §f-
            // §c8".
            actionBar.append(String.join(" §f| ", cooldownEntries));
        }

        // An empty builder means nothing to show, so no packet is sent.
        if (actionBar.length() > 0) {
            // The legacy-section serializer turns the § colour codes in the built string into an
            // Adventure component before sending.
            player.sendActionBar(LegacyComponentSerializer.legacySection()
                .deserialize(actionBar.toString()));
        }
    }

    /**
     * Returns the id unchanged without calling the supplier. That id is the map key, which both
     * isWeapon's switch and the language lookup match on.
     */
    private String getWeaponName(Supplier<ItemStack> itemSupplier, String weaponId) {
        // Retourner simplement l'identifiant anglais pour la recherche
        // Le nom traduit sera récupéré au moment de l'affichage
        return weaponId;
    }
    
    /**
     * Falls back to the raw id when the language manager returns an empty name; for example, an
     * untranslated war_pick is shown as "war_pick".
     */
    private String getTranslatedWeaponName(String weaponId) {
        String weaponName = plugin.getLanguageManager().getWeaponName(weaponId);
        if (weaponName.isEmpty()) {
            return weaponId;
        }
        return weaponName;
    }

    /**
     * Elytras count only when worn in the chestplate slot. Every other weapon counts in either
     * hand, so one held in the off hand also shows its cooldown.
     */
    private boolean playerHasWeapon(Player player, String weaponId) {
        // Elytra weapons are checked in the chestplate slot
        if ("reinforced_elytra".equals(weaponId) || "rework_elytra".equals(weaponId)) {
            ItemStack chestplate = player.getInventory().getChestplate();
            return isWeapon(chestplate, weaponId);
        }
        
        // Check main hand and off hand for other weapons
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        return isWeapon(mainHand, weaponId) || isWeapon(offHand, weaponId);
    }

    private boolean isWeapon(ItemStack item, String weaponId) {
        // Empty slots and items without meta are rejected before any per-weapon check runs.
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        // Maps each id to its weapon's own item test. An id with no case returns false, which
        // hides that weapon from the display entirely.
        return switch (weaponId) {
            case "sculk_crossbow" -> plugin.getSculkCrossbow().isSculkCrossbow(item);
            case "mjolnir" -> plugin.getMjolnir().isMjolnir(item);
            case "shadow_blade" -> plugin.getShadowBlade().isShadowBlade(item);
            case "reaper_scythe" -> plugin.getReaperScythe().isReaperScythe(item);
            case "villager_staff" -> plugin.getVillagerStaff().isVillagerStaff(item);
            case "dragon_katana" -> plugin.getDragonKatana().isDragonKatana(item);
            case "awakened_dragon_katana" -> plugin.getAwakenedDragonKatana().isAwakenedDragonKatana(item);
            case "excalibur" -> plugin.getExcalibur().isExcalibur(item);
            case "void_staff" -> plugin.getVoidStaff().isVoidStaff(item);
            case "magma_club" -> plugin.getMagmaClub().isMagmaClub(item);
            case "shrink_ray" -> plugin.getShrinkRay().isShrinkRay(item);
            case "chainsaw_sword" -> plugin.getChainsawSword().isChainsawSword(item);
            case "wither_sickles" -> plugin.getWitherSickles().isWitherSickle(item);
            case "awakened_wither_sickles" -> plugin.getAwakenedWitherSickles().isAwakenedWitherSickle(item);
            case "cloud_sword" -> plugin.getCloudSword().isCloudSword(item);
            case "hypnosis_staff" -> plugin.getHypnosisStaff().isHypnosisStaff(item);
            case "emerald_blade" -> plugin.getEmeraldBlade().isEmeraldBlade(item);
            case "golem_hammer" -> plugin.getGolemHammer().isGolemHammer(item);
            case "toxic_crossbow" -> plugin.getToxicCrossbow().isToxicCrossbow(item);
            case "lich_staff" -> plugin.getLichStaff().isLichStaff(item);
            case "poseidon_trident" -> plugin.getPoseidonTrident().isPoseidonTrident(item);
            case "reinforced_elytra" -> plugin.getReinforcedElytra().isReinforcedElytra(item);
            case "rework_elytra" -> plugin.getReworkElytra().isReworkElytra(item);
            case "ravager_horn" -> plugin.getRavagerHorn().isRavagerHorn(item);
            case "freezing_chakram" -> plugin.getFreezingChakram().isFreezingChakram(item);
            case "sculkweavers_lantern" -> plugin.getSculkweaversLantern().isSculkweaversLantern(item);
            case "war_pick" -> plugin.getWarPick().isWarPick(item);
            case "beehive_blaster" -> plugin.getBeehiveBlaster().isBeehiveBlaster(item);
            default -> false;
        };
    }
}
