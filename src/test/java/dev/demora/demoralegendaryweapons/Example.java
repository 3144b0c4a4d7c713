package dev.demora.demoralegendaryweapons;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;

/**
 * Runs the plug-in in the Paper API stand-in the way a server would: enables it, lets an operator
 * join, pick a language, take a weapon and use it, then prints what the player saw and holds.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File root = Files.createTempDirectory("demora-example").toFile();
        StandInServer server = StandInServer.start(root);
        server.loadPlugin();

        StandInPlayer player = server.join("Steve", true);
        server.tick(40);
        Bukkit.dispatchCommand(player, "demorahop lang de");
        Bukkit.dispatchCommand(player, "demorahop give lich_staff");

        // A ravager in front of the player, then a right click with the staff.
        var target = (org.bukkit.entity.LivingEntity) player.getWorld().spawnEntity(
            player.getLocation().add(player.getLocation().getDirection().multiply(4)), EntityType.RAVAGER);
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
            player.getInventory().getItemInMainHand(), null, null, EquipmentSlot.HAND));
        server.tick(40);

        System.out.println("== Chat ==");
        player.getSentMessages().forEach(System.out::println);
        System.out.println("== Action bar ==");
        // The Lich Staff's ammo icons are resource-pack glyphs: shown here as # (loaded) and - (empty).
        player.getActionBars().forEach(bar -> System.out.println(bar.replace('\ue033', '#').replace('\ue034', '-')));
        System.out.println("== Ravager hit by the shot ==");
        System.out.println("health " + target.getHealth());
        System.out.println("== Main hand ==");
        var meta = player.getInventory().getItemInMainHand().getItemMeta();
        System.out.println(player.getInventory().getItemInMainHand().getType() + " " + meta.getDisplayName());
        meta.getLore().forEach(System.out::println);
        System.out.println("language in config.yml: " + Bukkit.getPluginManager().getPlugin("DemoraLegendaryWeapons").getConfig().getString("language"));
    }
}
