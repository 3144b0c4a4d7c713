/*
 * Checks every weapon item in each of the four bundled languages. For each language the player's
 * language is switched by command, then each weapon is given in turn. Its display name is compared
 * with the language file and its lore presence checked, and every weapon's check is run against it
 * so that only its own check accepts it.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class WeaponItemsTest extends PluginTest {

    @Test
    void eachWeaponIsGivenWithItsNameAndRecognisedOnlyByItsOwnCheck() {
        DemoraLegendaryWeapons p = plugin;
        // Keys are the ids used both by give and in the language files; LinkedHashMap keeps them
        // in insertion order, so runs and failures come in a fixed order.
        Map<String, Predicate<ItemStack>> checks = new LinkedHashMap<>();
        checks.put("war_pick", p.getWarPick()::isWarPick);
        checks.put("sculk_crossbow", p.getSculkCrossbow()::isSculkCrossbow);
        checks.put("shadow_blade", p.getShadowBlade()::isShadowBlade);
        checks.put("reaper_scythe", p.getReaperScythe()::isReaperScythe);
        checks.put("villager_staff", p.getVillagerStaff()::isVillagerStaff);
        checks.put("dragon_katana", p.getDragonKatana()::isDragonKatana);
        checks.put("awakened_dragon_katana", p.getAwakenedDragonKatana()::isAwakenedDragonKatana);
        checks.put("excalibur", p.getExcalibur()::isExcalibur);
        checks.put("void_staff", p.getVoidStaff()::isVoidStaff);
        checks.put("magma_club", p.getMagmaClub()::isMagmaClub);
        checks.put("shrink_ray", p.getShrinkRay()::isShrinkRay);
        checks.put("chainsaw_sword", p.getChainsawSword()::isChainsawSword);
        checks.put("wither_sickles", p.getWitherSickles()::isWitherSickle);
        checks.put("awakened_wither_sickles", p.getAwakenedWitherSickles()::isAwakenedWitherSickle);
        checks.put("cloud_sword", p.getCloudSword()::isCloudSword);
        checks.put("hypnosis_staff", p.getHypnosisStaff()::isHypnosisStaff);
        checks.put("emerald_blade", p.getEmeraldBlade()::isEmeraldBlade);
        checks.put("golem_hammer", p.getGolemHammer()::isGolemHammer);
        checks.put("toxic_crossbow", p.getToxicCrossbow()::isToxicCrossbow);
        checks.put("mjolnir", p.getMjolnir()::isMjolnir);
        checks.put("sculkweavers_lantern", p.getSculkweaversLantern()::isSculkweaversLantern);
        // Joined with true, as for an operator, so the language command below can be run.
        StandInPlayer player = join(true);
        for (String language : List.of("en", "ru", "vn", "de")) {
            // The language is switched before any item is given, so each name below comes out in
            // that language.
            command(player, "demorahop lang " + language);
            // The same language file is read straight from the classpath as UTF-8, so names with
            // non-ASCII letters compare as written.
            YamlConfiguration file = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getResourceAsStream("/lang/" + language + ".yml"), StandardCharsets.UTF_8));
            for (String id : checks.keySet()) {
                // Clearing first means each give starts from an empty inventory.
                player.getInventory().clear();
                ItemStack item = give(player, id);
                // Language files write colours with &, while the item name holds §, so a name such
                // as "&6X" is compared as "§6X".
                assertEquals(file.getString("messages.weapon-names." + id).replace('&', '§'), item.getItemMeta().getDisplayName(), id);
                // Lore only for what this code does: of these, the war pick and the lantern.
                assertEquals(id.equals("war_pick") || id.equals("sculkweavers_lantern"), item.getItemMeta().hasLore(), language + " " + id);
                // 21 checks per item, 441 per language: a check must be true only for its own id,
                // so the mjolnir item must fail isExcalibur and pass isMjolnir.
                checks.forEach((other, check) -> assertEquals(other.equals(id), check.test(item), id + " as " + other));
            }
        }
    }
}
