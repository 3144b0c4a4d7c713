/*
 * Handles the language command for operators. With no argument it opens the clickable language
 * menu. With a code it switches the plugin language, clears the player's pending-selection flag
 * and confirms in the newly loaded language. Console senders and non-operators get a localized
 * refusal, and every path returns true so no usage text is shown.
 */
package dev.demora.demoralegendaryweapons.commands;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LanguageCommand implements CommandExecutor {
    
    private final DemoraLegendaryWeapons plugin;
    
    public LanguageCommand(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Players only, because the menu and confirmations go to a Player and the pending flag is
        // keyed by the player's UUID.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessageWithPrefix("commands.language-only-players"));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!player.isOp()) {
            player.sendMessage(plugin.getMessageWithPrefix("commands.language-no-op"));
            return true;
        }
        
        if (args.length == 0) {
            plugin.getLanguageManager().showLanguageSelection(player);
            return true;
        }
        
        // Lowercasing lets "DE" or "De" match; any arguments after the first are ignored.
        String language = args[0].toLowerCase();
        
        switch (language) {
            // Each accepted code matches a file copied by LanguageManager and a button in its
            // menu. The confirmation is read after setLanguage, so its text comes from the new
            // language file.
            case "ru":
                plugin.getLanguageManager().setLanguage("ru");
                plugin.getLanguageManager().removePlayerNeedingSelection(player.getUniqueId());
                // The prefix is the same text that getMessageWithPrefix adds.
                player.sendMessage("§8[§6DemoraLegendary§8] §r" + plugin.getLanguageManager().getMessage("language-selection.selected"));
                break;
            case "en":
                plugin.getLanguageManager().setLanguage("en");
                plugin.getLanguageManager().removePlayerNeedingSelection(player.getUniqueId());
                player.sendMessage("§8[§6DemoraLegendary§8] §r" + plugin.getLanguageManager().getMessage("language-selection.selected"));
                break;
            case "vn":
                plugin.getLanguageManager().setLanguage("vn");
                plugin.getLanguageManager().removePlayerNeedingSelection(player.getUniqueId());
                player.sendMessage("§8[§6DemoraLegendary§8] §r" + plugin.getLanguageManager().getMessage("language-selection.selected"));
                break;
            case "de":
                plugin.getLanguageManager().setLanguage("de");
                plugin.getLanguageManager().removePlayerNeedingSelection(player.getUniqueId());
                player.sendMessage("§8[§6DemoraLegendary§8] §r" + plugin.getLanguageManager().getMessage("language-selection.selected"));
                break;
            // Unknown codes change nothing and list the available codes in the current language.
            default:
                player.sendMessage(plugin.getMessageWithPrefix("commands.language-available"));
                break;
        }
        
        return true;
    }
}
