/*
 * Handles /demorahop for operators. The constructor fills a table that maps each weapon id to a
 * supplier. Each supplier calls the plug-in getter only when it runs, so it reaches the instance
 * onEnable built or the listener owns. Each give makes a fresh ItemStack named in the language
 * current at that moment. onCommand rejects non-players and non-operators, then switches on the
 * lower-cased first argument; every branch returns true, so Bukkit never falls back to the usage
 * text from plugin.yml.
 */
package dev.demora.demoralegendaryweapons.commands;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Operator-only /demorahop: "lang [code]" hands on to LanguageCommand, "give <weapon_id>" gives
 * the sender a weapon, "reload" re-reads config.yml and rework.yml.
 */
public class DemoraHopCommand implements CommandExecutor {

    private final DemoraLegendaryWeapons plugin;
    /**
     * One LanguageCommand for the executor's lifetime; lang calls go straight to its onCommand.
     */
    private final LanguageCommand languageCommand;
    /**
     * Keyed by the id the language files use, so "give" takes the same ids as weapon-names.
     */
    private final Map<String, Supplier<ItemStack>> weapons = new LinkedHashMap<>();

    /**
     * Created in onEnable after the listeners are registered, so every getter the lambdas call is
     * already set by the time a command runs.
     */
    public DemoraHopCommand(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.languageCommand = new LanguageCommand(plugin);

        weapons.put("war_pick", () -> plugin.getWarPick().createWarPick());
        weapons.put("lich_staff", () -> plugin.getLichStaff().createLichStaff());
        weapons.put("admon_stick", () -> plugin.getAdmonStick().createAdmonStick());
        weapons.put("artemis_bow", () -> plugin.getArtemisBow().createArtemisBow());
        weapons.put("beehive_blaster", () -> plugin.getBeehiveBlaster().createBeehiveBlaster());
        weapons.put("elemental_staff", () -> plugin.getElementalStaff().createElementalStaff());
        weapons.put("freezing_chakram", () -> plugin.getFreezingChakram().createFreezingChakram());
        weapons.put("fugu_cannon", () -> plugin.getFuguCannon().createFuguCannon());
        weapons.put("mjolnir", () -> plugin.getMjolnir().createMjolnir());
        weapons.put("poseidon_trident", () -> plugin.getPoseidonTrident().createPoseidonTrident());
        weapons.put("ravager_horn", () -> plugin.getRavagerHorn().createRavagerHorn());
        weapons.put("reinforced_elytra", () -> plugin.getReinforcedElytra().createReinforcedElytra());
        weapons.put("rework_elytra", () -> plugin.getReworkElytra().createReworkElytra());
        weapons.put("sculkweavers_lantern", () -> plugin.getSculkweaversLantern().createSculkweaversLantern());
        weapons.put("sculk_crossbow", () -> plugin.getSculkCrossbow().createSculkCrossbow());
        weapons.put("shadow_blade", () -> plugin.getShadowBlade().createShadowBlade());
        weapons.put("reaper_scythe", () -> plugin.getReaperScythe().createReaperScythe());
        weapons.put("villager_staff", () -> plugin.getVillagerStaff().createVillagerStaff());
        weapons.put("dragon_katana", () -> plugin.getDragonKatana().createDragonKatana());
        weapons.put("awakened_dragon_katana", () -> plugin.getAwakenedDragonKatana().createAwakenedDragonKatana());
        weapons.put("excalibur", () -> plugin.getExcalibur().createExcalibur());
        weapons.put("void_staff", () -> plugin.getVoidStaff().createVoidStaff());
        weapons.put("magma_club", () -> plugin.getMagmaClub().createMagmaClub());
        weapons.put("shrink_ray", () -> plugin.getShrinkRay().createShrinkRay());
        weapons.put("chainsaw_sword", () -> plugin.getChainsawSword().createChainsawSword());
        weapons.put("wither_sickles", () -> plugin.getWitherSickles().createWitherSickle());
        weapons.put("awakened_wither_sickles", () -> plugin.getAwakenedWitherSickles().createAwakenedWitherSickle());
        weapons.put("cloud_sword", () -> plugin.getCloudSword().createCloudSword());
        weapons.put("hypnosis_staff", () -> plugin.getHypnosisStaff().createHypnosisStaff());
        weapons.put("emerald_blade", () -> plugin.getEmeraldBlade().createEmeraldBlade());
        weapons.put("golem_hammer", () -> plugin.getGolemHammer().createGolemHammer());
        weapons.put("toxic_crossbow", () -> plugin.getToxicCrossbow().createToxicCrossbow());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get only-players for every sub-command, including reload.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessageWithPrefix("commands.only-players"));
            return true;
        }

        Player player = (Player) sender;

        // Access is the op flag alone; no permission node is checked.
        if (!player.isOp()) {
            player.sendMessage(plugin.getMessageWithPrefix("commands.no-permission"));
            return true;
        }

        // Lower-casing makes sub-commands case-insensitive, and no arguments gives the empty
        // string, which falls to usage. Example: /demorahop GIVE Excalibur picks give, and the id
        // is lower-cased below to excalibur.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        switch (sub) {
            case "lang":
                // LanguageCommand reads the code from args[0].
                return languageCommand.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));
            case "give":
                // A missing id and an unknown id both end in unknown-weapon; the lookup is exact
                // after lower-casing, so ids must be typed with their underscores.
                Supplier<ItemStack> weapon = args.length < 2 ? null : weapons.get(args[1].toLowerCase());
                if (weapon == null) {
                    player.sendMessage(plugin.getMessageWithPrefix("commands.unknown-weapon"));
                    return true;
                }
                // Gives exactly one item; there is no amount argument.
                player.getInventory().addItem(weapon.get());
                player.sendMessage(plugin.getMessageWithPrefix("commands.weapon-given"));
                return true;
            case "reload":
                // reloadConfig re-reads config.yml from disk for the plug-in; the rework elytra is
                // reached through its listener's instance, the one used in play.
                plugin.reloadConfig();
                plugin.getReworkElytra().reloadConfig();
                player.sendMessage(plugin.getMessageWithPrefix("commands.reloaded"));
                return true;
            default:
                player.sendMessage(plugin.getMessageWithPrefix("commands.usage"));
                return true;
        }
    }
}
