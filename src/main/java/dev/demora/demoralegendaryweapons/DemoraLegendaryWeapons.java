/*
 * Plug-in entry point that wires everything up in onEnable: it writes the default config, creates
 * the language manager, runs version module setup, constructs each weapon, registers the event
 * listeners, starts a per-tick ride timer, binds /demorahop and finally starts the cooldown
 * display. Weapons and listeners sit in fields for the plug-in's lifetime, and other classes reach
 * them through the getters here. Those fields stay null until onEnable assigns them. Nine weapons
 * are owned by their listener, so their getters ask the listener instead of reading a field. The
 * message, lore and spawn-protection helpers give every weapon one shared path to the language
 * files and to the server's spawn radius.
 */
package dev.demora.demoralegendaryweapons;

import dev.demora.demoralegendaryweapons.commands.DemoraHopCommand;
import dev.demora.demoralegendaryweapons.listeners.LanguageSelectionListener;
import dev.demora.demoralegendaryweapons.version.VersionManager;
import dev.demora.demoralegendaryweapons.weapons.admonstick.AdmonStick;
import dev.demora.demoralegendaryweapons.weapons.admonstick.AdmonStickListener;
import dev.demora.demoralegendaryweapons.weapons.artemisbow.ArtemisBow;
import dev.demora.demoralegendaryweapons.weapons.artemisbow.ArtemisBowListener;
import dev.demora.demoralegendaryweapons.weapons.awakeneddragonkatana.AwakenedDragonKatana;
import dev.demora.demoralegendaryweapons.weapons.beehiveblaster.BeehiveBlaster;
import dev.demora.demoralegendaryweapons.weapons.beehiveblaster.BeehiveBlasterListener;
import dev.demora.demoralegendaryweapons.weapons.chainsawsword.ChainsawSword;
import dev.demora.demoralegendaryweapons.weapons.chainsawsword.ChainsawSwordListener;
import dev.demora.demoralegendaryweapons.weapons.cloudsword.CloudSword;
import dev.demora.demoralegendaryweapons.weapons.cloudsword.CloudSwordListener;
import dev.demora.demoralegendaryweapons.weapons.dragonkatana.DragonKatana;
import dev.demora.demoralegendaryweapons.weapons.elementalstaff.ElementalStaff;
import dev.demora.demoralegendaryweapons.weapons.elementalstaff.ElementalStaffListener;
import dev.demora.demoralegendaryweapons.weapons.emeraldblade.EmeraldBlade;
import dev.demora.demoralegendaryweapons.weapons.excalibur.Excalibur;
import dev.demora.demoralegendaryweapons.weapons.freezingchakram.FreezingChakram;
import dev.demora.demoralegendaryweapons.weapons.freezingchakram.FreezingChakramListener;
import dev.demora.demoralegendaryweapons.weapons.fugucannon.FuguCannon;
import dev.demora.demoralegendaryweapons.weapons.fugucannon.FuguCannonListener;
import dev.demora.demoralegendaryweapons.weapons.golemhammer.GolemHammer;
import dev.demora.demoralegendaryweapons.weapons.golemhammer.GolemHammerListener;
import dev.demora.demoralegendaryweapons.weapons.hypnosisstaff.HypnosisStaff;
import dev.demora.demoralegendaryweapons.weapons.hypnosisstaff.HypnosisStaffListener;
import dev.demora.demoralegendaryweapons.weapons.lichstaff.LichStaff;
import dev.demora.demoralegendaryweapons.weapons.lichstaff.LichStaffListener;
import dev.demora.demoralegendaryweapons.weapons.magmaclub.MagmaClub;
import dev.demora.demoralegendaryweapons.weapons.mjolnir.Mjolnir;
import dev.demora.demoralegendaryweapons.weapons.mjolnir.MjolnirInputListener;
import dev.demora.demoralegendaryweapons.weapons.poseidontrident.PoseidonTrident;
import dev.demora.demoralegendaryweapons.weapons.poseidontrident.PoseidonTridentListener;
import dev.demora.demoralegendaryweapons.weapons.ravagerhorn.RavagerHorn;
import dev.demora.demoralegendaryweapons.weapons.ravagerhorn.RavagerHornListener;
import dev.demora.demoralegendaryweapons.weapons.reaperscythe.ReaperScythe;
import dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.ReinforcedElytra;
import dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.ReinforcedElytraListener;
import dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework.ReworkElytra;
import dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework.ReworkElytraListener;
import dev.demora.demoralegendaryweapons.weapons.sculkcrossbow.SculkCrossbow;
import dev.demora.demoralegendaryweapons.weapons.sculkweaverslantern.SculkweaversLantern;
import dev.demora.demoralegendaryweapons.weapons.sculkweaverslantern.SculkweaversLanternListener;
import dev.demora.demoralegendaryweapons.weapons.shadowblade.ShadowBlade;
import dev.demora.demoralegendaryweapons.weapons.shrinkray.ShrinkRay;
import dev.demora.demoralegendaryweapons.weapons.toxiccrossbow.ToxicCrossbow;
import dev.demora.demoralegendaryweapons.weapons.toxiccrossbow.ToxicCrossbowListener;
import dev.demora.demoralegendaryweapons.weapons.villagerstaff.VillagerStaff;
import dev.demora.demoralegendaryweapons.weapons.voidstaff.VoidStaff;
import dev.demora.demoralegendaryweapons.weapons.warpick.WarPick;
import dev.demora.demoralegendaryweapons.weapons.warpick.WarPickListener;
import dev.demora.demoralegendaryweapons.weapons.withersickles.WitherSickles;
import dev.demora.demoralegendaryweapons.weapons.withersickles.WitherSicklesListener;
import dev.demora.demoralegendaryweapons.weapons.withersickles.rework.AwakenedWitherSickles;
import dev.demora.demoralegendaryweapons.weapons.withersickles.rework.AwakenedWitherSicklesListener;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.Listener;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Main class: builds every weapon and listener once and hands them to the rest of the plug-in.
 */
public class DemoraLegendaryWeapons extends JavaPlugin {

    /**
     * Set once in onEnable; getMessage, getMessageWithPrefix and applyWeaponLore dereference it
     * unchecked, so they must not be called before onEnable has run.
     */
    private LanguageManager languageManager;

    /**
     * Weapons constructed directly by the plug-in. Those handed to a listener in onEnable are the
     * very object the listener was given, so the getter and the listener refer to one shared
     * instance.
     */
    private WarPick warPick;
    private Mjolnir mjolnir;
    private FreezingChakram freezingChakram;
    private SculkweaversLantern sculkweaversLantern;
    private RavagerHorn ravagerHorn;
    private SculkCrossbow sculkCrossbow;
    private ShadowBlade shadowBlade;
    private ReaperScythe reaperScythe;
    private VillagerStaff villagerStaff;
    private DragonKatana dragonKatana;
    private AwakenedDragonKatana awakenedDragonKatana;
    private Excalibur excalibur;
    private VoidStaff voidStaff;
    private MagmaClub magmaClub;
    private ShrinkRay shrinkRay;
    private ChainsawSword chainsawSword;
    private WitherSickles witherSickles;
    private AwakenedWitherSickles awakenedWitherSickles;
    private CloudSword cloudSword;
    private HypnosisStaff hypnosisStaff;
    private EmeraldBlade emeraldBlade;
    private GolemHammer golemHammer;
    private ToxicCrossbow toxicCrossbow;

    /**
     * Registered listeners, kept so the getters can return them and, for the nine listeners built
     * from the plug-in alone, reach the weapon each one holds.
     */
    private LichStaffListener lichStaffListener;
    private PoseidonTridentListener poseidonTridentListener;
    private ReworkElytraListener reworkElytraListener;
    private ReinforcedElytraListener reinforcedElytraListener;
    private BeehiveBlasterListener beehiveBlasterListener;
    private AdmonStickListener admonStickListener;
    private ArtemisBowListener artemisBowListener;
    private ElementalStaffListener elementalStaffListener;
    private FuguCannonListener fuguCannonListener;
    private FreezingChakramListener freezingChakramListener;
    private SculkweaversLanternListener sculkweaversLanternListener;
    private RavagerHornListener ravagerHornListener;
    private MjolnirInputListener mjolnirInputListener;
    private WarPickListener warPickListener;
    private ChainsawSwordListener chainsawSwordListener;
    private WitherSicklesListener witherSicklesListener;
    private AwakenedWitherSicklesListener awakenedWitherSicklesListener;
    private CloudSwordListener cloudSwordListener;
    private HypnosisStaffListener hypnosisStaffListener;
    private GolemHammerListener golemHammerListener;
    private ToxicCrossbowListener toxicCrossbowListener;

    /**
     * Each step depends on the one before: the weapons need the language manager for names, the
     * listeners take the weapons, the timer and command read listener fields, and the display goes
     * last.
     */
    @Override
    public void onEnable() {
        // The config must exist before LanguageManager reads "language" from it.
        saveDefaultConfig();
        languageManager = new LanguageManager(this);

        // Called before any weapon or listener is created.
        new VersionManager(this).enableModules();

        // Every weapon here is built before the listeners below, which receive these instances as
        // constructor arguments; moving this block after them would pass null.
        warPick = new WarPick(this);
        mjolnir = new Mjolnir(this);
        freezingChakram = new FreezingChakram(this);
        sculkweaversLantern = new SculkweaversLantern(this);
        ravagerHorn = new RavagerHorn(this);
        sculkCrossbow = new SculkCrossbow(this);
        shadowBlade = new ShadowBlade(this);
        reaperScythe = new ReaperScythe(this);
        villagerStaff = new VillagerStaff(this);
        dragonKatana = new DragonKatana(this);
        awakenedDragonKatana = new AwakenedDragonKatana(this);
        excalibur = new Excalibur(this);
        voidStaff = new VoidStaff(this);
        magmaClub = new MagmaClub(this);
        shrinkRay = new ShrinkRay(this);
        chainsawSword = new ChainsawSword(this);
        witherSickles = new WitherSickles(this);
        awakenedWitherSickles = new AwakenedWitherSickles(this);
        cloudSword = new CloudSword(this);
        hypnosisStaff = new HypnosisStaff(this);
        emeraldBlade = new EmeraldBlade(this);
        golemHammer = new GolemHammer(this);
        toxicCrossbow = new ToxicCrossbow(this);

        // Several listeners build the weapon whose state (cooldowns, ammo) the rest reads, so the
        // getters below return the listener's instance.
        lichStaffListener = register(new LichStaffListener(this));
        poseidonTridentListener = register(new PoseidonTridentListener(this));
        reworkElytraListener = register(new ReworkElytraListener(this));
        reinforcedElytraListener = register(new ReinforcedElytraListener(this));
        beehiveBlasterListener = register(new BeehiveBlasterListener(this));
        admonStickListener = register(new AdmonStickListener(this));
        artemisBowListener = register(new ArtemisBowListener(this));
        elementalStaffListener = register(new ElementalStaffListener(this));
        fuguCannonListener = register(new FuguCannonListener(this));
        // From here on each listener is given the weapon field built above, so it and the matching
        // getter share one instance.
        freezingChakramListener = register(new FreezingChakramListener(this, freezingChakram));
        sculkweaversLanternListener = register(new SculkweaversLanternListener(this, sculkweaversLantern));
        ravagerHornListener = register(new RavagerHornListener(this, ravagerHorn));
        // MjolnirInputListener takes the weapon first and the plug-in second, unlike its
        // neighbours.
        mjolnirInputListener = register(new MjolnirInputListener(mjolnir, this));
        warPickListener = register(new WarPickListener(this, warPick));
        chainsawSwordListener = register(new ChainsawSwordListener(this, chainsawSword));
        witherSicklesListener = register(new WitherSicklesListener(this, witherSickles));
        awakenedWitherSicklesListener = register(new AwakenedWitherSicklesListener(this, awakenedWitherSickles));
        cloudSwordListener = register(new CloudSwordListener(this, cloudSword));
        hypnosisStaffListener = register(new HypnosisStaffListener(this, hypnosisStaff));
        golemHammerListener = register(new GolemHammerListener(this, golemHammer));
        toxicCrossbowListener = register(new ToxicCrossbowListener(this, toxicCrossbow));
        // Not stored in a field, so no getter exposes it; it is reached only through Bukkit's
        // event dispatch.
        register(new LanguageSelectionListener(this));

        // Riding, ride time-out and auto-attack advance only when this is called.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Reads the field assigned when the ravager horn listener was registered above, so
                // the timer must stay after that line. runTaskTimer with delay 1 and period 1
                // first runs one tick after enable, then every server tick on the main thread.
                ravagerHornListener.tickRides();
            }
        }.runTaskTimer(this, 1L, 1L);

        // getCommand returns null when demorahop is not declared in plugin.yml, which would throw
        // a NullPointerException here before the cooldown display is started.
        getCommand("demorahop").setExecutor(new DemoraHopCommand(this));

        // Last: its timer reads every weapon getter without a null check.
        new CooldownDisplayManager(this);
    }

    /**
     * Registers the listener with Bukkit for this plug-in and returns the same object with its
     * concrete type, so each field can be assigned and registered in one expression without a
     * cast.
     */
    private <T extends Listener> T register(T listener) {
        getServer().getPluginManager().registerEvents(listener, this);
        return listener;
    }

    /**
     * Exposes the manager to callers such as LegendaryItem.buildItem, which looks up weapon names
     * through it.
     */
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /**
     * Plain message for a language path; getMessageWithPrefix below is the variant the command
     * sends to players.
     */
    public String getMessage(String path) {
        return languageManager.getMessage(path);
    }

    public String getMessageWithPrefix(String path) {
        return languageManager.getMessageWithPrefix(path);
    }

    /**
     * An empty lore list from the language file leaves the item's lore untouched.
     */
    public void applyWeaponLore(ItemMeta meta, String weaponId) {
        // Non-empty lore replaces whatever lore the meta already had; the caller must still set
        // the meta back on the item, as buildItem does.
        List<String> lore = languageManager.getWeaponLore(weaponId);
        if (!lore.isEmpty()) {
            meta.setLore(lore);
        }
    }

    /**
     * The server's own protected area: spawn protection, spawn-radius blocks around the world's
     * spawn on x and z. A radius of 0 or less protects nothing.
     */
    public boolean isRegionProtected(Location location) {
        // Only x and z are compared, as a square around the spawn of the location's own world;
        // height is ignored. Example: radius 16 with spawn at block x 0, z 0 protects x and z from
        // -16 to 16, so block (16, y, -16) is protected and (17, y, 0) is not.
        int radius = Bukkit.getSpawnRadius();
        // A null location, or one without a world, also counts as unprotected instead of raising
        // an error.
        if (radius <= 0 || location == null || location.getWorld() == null) {
            return false;
        }
        // getBlockX and getBlockZ floor the coordinates, so x 16.9 counts as block 16 and x -0.5
        // as block -1.
        Location spawn = location.getWorld().getSpawnLocation();
        return Math.abs(location.getBlockX() - spawn.getBlockX()) <= radius
            && Math.abs(location.getBlockZ() - spawn.getBlockZ()) <= radius;
    }

    /**
     * Direct getters return the fields set in onEnable and give null before it; DemoraHopCommand's
     * suppliers call them at give time.
     */
    public WarPick getWarPick() { return warPick; }
    /**
     * Listener getters return the registered instance, the same one Bukkit sends events to.
     */
    public WarPickListener getWarPickListener() { return warPickListener; }
    public Mjolnir getMjolnir() { return mjolnir; }
    public MjolnirInputListener getMjolnirInputListener() { return mjolnirInputListener; }
    public FreezingChakram getFreezingChakram() { return freezingChakram; }
    public FreezingChakramListener getFreezingChakramListener() { return freezingChakramListener; }
    public SculkweaversLantern getSculkweaversLantern() { return sculkweaversLantern; }
    public SculkweaversLanternListener getSculkweaversLanternListener() { return sculkweaversLanternListener; }
    public RavagerHorn getRavagerHorn() { return ravagerHorn; }
    public RavagerHornListener getRavagerHornListener() { return ravagerHornListener; }
    /**
     * These nine getters ask the listener for its weapon on each call, so they throw a
     * NullPointerException, rather than return null, if used before the listeners exist.
     */
    public LichStaff getLichStaff() { return lichStaffListener.getLichStaff(); }
    public PoseidonTrident getPoseidonTrident() { return poseidonTridentListener.getPoseidonTrident(); }
    public ReworkElytra getReworkElytra() { return reworkElytraListener.getReworkElytra(); }
    public ReinforcedElytra getReinforcedElytra() { return reinforcedElytraListener.getReinforcedElytra(); }
    public BeehiveBlaster getBeehiveBlaster() { return beehiveBlasterListener.getBeehiveBlaster(); }
    public BeehiveBlasterListener getBeehiveBlasterListener() { return beehiveBlasterListener; }
    public AdmonStick getAdmonStick() { return admonStickListener.getAdmonStick(); }
    public ArtemisBow getArtemisBow() { return artemisBowListener.getArtemisBow(); }
    public ElementalStaff getElementalStaff() { return elementalStaffListener.getElementalStaff(); }
    public FuguCannon getFuguCannon() { return fuguCannonListener.getFuguCannon(); }
    public SculkCrossbow getSculkCrossbow() { return sculkCrossbow; }
    public ShadowBlade getShadowBlade() { return shadowBlade; }
    public ReaperScythe getReaperScythe() { return reaperScythe; }
    public VillagerStaff getVillagerStaff() { return villagerStaff; }
    public DragonKatana getDragonKatana() { return dragonKatana; }
    public AwakenedDragonKatana getAwakenedDragonKatana() { return awakenedDragonKatana; }
    public Excalibur getExcalibur() { return excalibur; }
    public VoidStaff getVoidStaff() { return voidStaff; }
    public MagmaClub getMagmaClub() { return magmaClub; }
    public ShrinkRay getShrinkRay() { return shrinkRay; }
    public ChainsawSword getChainsawSword() { return chainsawSword; }
    public ChainsawSwordListener getChainsawSwordListener() { return chainsawSwordListener; }
    public WitherSickles getWitherSickles() { return witherSickles; }
    public WitherSicklesListener getWitherSicklesListener() { return witherSicklesListener; }
    public AwakenedWitherSickles getAwakenedWitherSickles() { return awakenedWitherSickles; }
    public AwakenedWitherSicklesListener getAwakenedWitherSicklesListener() { return awakenedWitherSicklesListener; }
    public CloudSword getCloudSword() { return cloudSword; }
    public CloudSwordListener getCloudSwordListener() { return cloudSwordListener; }
    public HypnosisStaff getHypnosisStaff() { return hypnosisStaff; }
    public HypnosisStaffListener getHypnosisStaffListener() { return hypnosisStaffListener; }
    public EmeraldBlade getEmeraldBlade() { return emeraldBlade; }
    public GolemHammer getGolemHammer() { return golemHammer; }
    public GolemHammerListener getGolemHammerListener() { return golemHammerListener; }
    public ToxicCrossbow getToxicCrossbow() { return toxicCrossbow; }
    public ToxicCrossbowListener getToxicCrossbowListener() { return toxicCrossbowListener; }
}
