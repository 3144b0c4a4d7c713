/*
 * Loads one server-wide YAML translation file and serves messages, weapon names and weapon lore
 * from it, with colour codes converted. Construction creates the lang folder, copies any bundled
 * language files that are missing, then loads the language named in the plugin config, falling
 * back to en. setLanguage reloads the file and saves the choice to config. A set of player UUIDs
 * records which operators are still being prompted to choose. Every lookup reads the single shared
 * languageConfig, so switching language changes all later messages.
 */
package dev.demora.demoralegendaryweapons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LanguageManager {
    
    private final DemoraLegendaryWeapons plugin;
    /**
     * Null until a language file has loaded; each lookup checks it and returns a placeholder or an
     * empty result while it is null.
     */
    private FileConfiguration languageConfig;
    private String currentLanguage;
    /**
     * Held in memory only; entries are added and removed by callers and are never cleared inside
     * this class.
     */
    private final Set<UUID> playersNeedingLanguageSelection;
    
    public LanguageManager(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.playersNeedingLanguageSelection = new HashSet<>();
        
        initializeLanguageSystem();
    }
    
    private void initializeLanguageSystem() {
        // The folder and default files must exist before loading, so that a fresh install finds
        // lang/<code>.yml on disk.
        createLanguageFolder();
        
        copyLanguageFiles();
        
        // A missing key yields en, and an empty value is caught below. The config itself is not
        // written here, so isLanguageNotSet stays true until setLanguage saves a choice.
        currentLanguage = plugin.getConfig().getString("language", "en");
        if (currentLanguage.isEmpty()) {
            currentLanguage = "en";
        }
        
        loadLanguageFile(currentLanguage);
    }
    
    private void createLanguageFolder() {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }
    }
    
    /**
     * Only files absent on disk are copied, so edited files survive restarts. A language with no
     * bundled resource is skipped without a warning.
     */
    private void copyLanguageFiles() {
        String[] languages = {"ru.yml", "en.yml", "vn.yml", "de.yml"};
        
        for (String lang : languages) {
            File langFile = new File(plugin.getDataFolder(), "lang/" + lang);
            if (!langFile.exists()) {
                try (InputStream inputStream = plugin.getResource("lang/" + lang)) {
                    if (inputStream != null) {
                        Files.copy(inputStream, langFile.toPath());
                    }
                } catch (IOException e) {
                    plugin.getLogger().warning("Could not copy language file: " + lang);
                }
            }
        }
    }
    
    /**
     * If neither the requested file nor en.yml exists, languageConfig and currentLanguage keep
     * their previous values, which on first load means no config at all. For example, a request
     * for fr with no fr.yml loads en.yml and sets currentLanguage to en.
     */
    private void loadLanguageFile(String language) {
        File langFile = new File(plugin.getDataFolder(), "lang/" + language + ".yml");
        if (langFile.exists()) {
            languageConfig = YamlConfiguration.loadConfiguration(langFile);
            currentLanguage = language;
        } else {
            plugin.getLogger().warning("Language file not found: " + language + ".yml, using default (en)");
            langFile = new File(plugin.getDataFolder(), "lang/en.yml");
            if (langFile.exists()) {
                languageConfig = YamlConfiguration.loadConfiguration(langFile);
                currentLanguage = "en";
            }
        }
    }
    
    public String getMessage(String path) {
        if (languageConfig == null) {
            return "Language not loaded";
        }
        
        // Keys live under messages. A missing key gives an empty string, and every & becomes the §
        // legacy colour marker, so "&aHi" returns "§aHi".
        String message = languageConfig.getString("messages." + path, "");
        return message.replace('&', '§');
    }
    
    public String getMessageWithPrefix(String path) {
        return "§8[§6DemoraLegendary§8] §r" + getMessage(path);
    }
    
    /**
     * The requested code is saved to config even when loadLanguageFile fell back to en.
     */
    public void setLanguage(String language) {
        loadLanguageFile(language);
        plugin.getConfig().set("language", language);
        plugin.saveConfig();
    }
    
    public void showLanguageSelection(Player player) {
        // Only operators see the menu. Each button runs the lang subcommand with one of the four
        // codes LanguageCommand accepts.
        if (!player.isOp()) {
            return;
        }
        
        LegacyComponentSerializer serializer = LegacyComponentSerializer.legacySection();
        
        player.sendMessage("");
        player.sendMessage(serializer.deserialize("§aSelect plugin language:"));
        player.sendMessage("");
        
        Component russian = serializer.deserialize("§a[Русский]")
            .hoverEvent(HoverEvent.showText(serializer.deserialize("§7Click to select Russian language")))
            .clickEvent(ClickEvent.runCommand("/demorahop lang ru"));
        
        Component english = serializer.deserialize("§b[English]")
            .hoverEvent(HoverEvent.showText(serializer.deserialize("§7Click to select English language")))
            .clickEvent(ClickEvent.runCommand("/demorahop lang en"));
            
        Component vietnamese = serializer.deserialize("§e[Tiếng Việt]")
            .hoverEvent(HoverEvent.showText(serializer.deserialize("§7Click to select Vietnamese language")))
            .clickEvent(ClickEvent.runCommand("/demorahop lang vn"));

        Component german = serializer.deserialize("§c[Deutsch]")
            .hoverEvent(HoverEvent.showText(serializer.deserialize("§7Click to select German language")))
            .clickEvent(ClickEvent.runCommand("/demorahop lang de"));

        player.sendMessage(russian.append(Component.text("  ")).append(english).append(Component.text("  ")).append(vietnamese).append(Component.text("  ")).append(german));
        player.sendMessage("");
    }
    
    public void addPlayerNeedingSelection(UUID playerId) {
        playersNeedingLanguageSelection.add(playerId);
    }
    
    public void removePlayerNeedingSelection(UUID playerId) {
        playersNeedingLanguageSelection.remove(playerId);
    }
    
    public boolean needsLanguageSelection(UUID playerId) {
        return playersNeedingLanguageSelection.contains(playerId);
    }
    
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    
    public boolean isLanguageNotSet() {
        // True when the language key is missing or empty in the plugin config, whatever language
        // is actually loaded.
        return plugin.getConfig().getString("language", "").isEmpty();
    }
    
    public FileConfiguration getLanguageConfig() {
        return languageConfig;
    }
    
    /**
     * Reads a string list under messages.weapon-lore.<id>. A missing id or an unloaded config
     * gives an empty list, never null.
     */
    public List<String> getWeaponLore(String weaponId) {
        List<String> result = new ArrayList<>();
        if (languageConfig == null) return result;
        List<String> raw = languageConfig.getStringList("messages.weapon-lore." + weaponId);
        for (String line : raw) {
            result.add(line.replace('&', '§'));
        }
        return result;
    }
    
    public String getWeaponName(String weaponId) {
        String translated = getMessage("weapon-names." + weaponId);
        // The "Language not loaded" placeholder is excluded, so an unloaded config is never shown
        // as a weapon name.
        if (translated != null && !translated.isEmpty() && !translated.equals("Language not loaded")) {
            return translated;
        }

        if (languageConfig != null) {
            String directValue = languageConfig.getString("messages.weapon-names." + weaponId, "");
            if (!directValue.isEmpty()) {
                return directValue.replace('&', '§');
            }
        }
        // An empty result means no translation was found or no language is loaded.
        return "";
    }
}
