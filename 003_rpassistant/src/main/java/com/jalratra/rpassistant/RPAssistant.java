package com.jalratra.rpassistant;

import com.jalratra.AbstractRPGCore.AbstractCore;
import com.jalratra.craftrpgcore.CraftRPGCore;
import com.jalratra.craftrpgcore.Util.AlignedMessage;
import com.jalratra.craftrpgcore.Util.CommandHandling.BranchingCommandHandler.LeafExecutor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.rayzr522.jsonmessage.JSONMessage;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit plugin that builds one resource pack per subfolder of the working directory and lets
 * players pick one; with more than one pack a joining player cannot move until a selection is
 * made.
 */
public final class RPAssistant extends JavaPlugin implements Listener {
    // all generated resourcepacks we have bound to names
    private Map<String,RPAssistantTool> generatedResourcePacks = new HashMap<>();
    // disable their ability to move when they havent chosen their resourcepack
    private Set<UUID> playerWithoutResourcepack = new HashSet<>();

    @Override
    public void onEnable() {

        // Setup is deferred until the core has initialized and then run on the main thread, so the
        // command root and core queue exist before they are used.
        CraftRPGCore.inst().getInternalCore().addAfterInitializer(() -> Bukkit.getScheduler().runTask(this, () -> {
            System.out.println("Starting RPAssist Initialization");

            // try to lookup the working directory
            File directory = getDataFolder(); if(!directory.exists())
                directory = new File(CraftRPGCore.inst().getDataFolder() + File.separator + "Resourcepack");

            // The plugin's own data folder wins; the core plugin's "Resourcepack" folder is only a
            // fallback when it does not exist.
            System.out.println("|-> Working Directory: " + directory);
            // determine if we valid data to work on
            if(!directory.exists()) {
                this.getLogger().severe("RPAssistant requires configuration files, usually shipped with the relevant plugin!");
                this.getServer().getPluginManager().disablePlugin(this);
                return;
            }

            // open the cfg for options
            File config = new File(directory, "config.yml");
            // A missing or malformed config.yml is only logged, leaving an empty configuration, so
            // the 'selection' check below is what stops startup in that case.
            YamlConfiguration yamlConfiguration = new YamlConfiguration();
            try {
                yamlConfiguration.load(config);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
            }

            // Every subdirectory becomes a pack keyed by its folder name, and building it
            // (including upload) happens synchronously inside the constructor, so this loop can
            // take a while.
            for(File file : directory.listFiles()) {
                System.out.println("|--> Processing: " + file);
                System.out.println("|---> Directory: " + file.isDirectory());
                System.out.println("|---> Identity: " + file.getName());
                System.out.println("|---> Local Copies: " + yamlConfiguration.getInt("maximum-local-copy", 0));
                // only report whether a token is configured, never the token itself
                System.out.println("|---> Access Token: " + ("undefined".equals(yamlConfiguration.getString("dropbox-access-token", "undefined")) ? "undefined" : "<hidden>"));
                // get the files which need operation
                if(file.isDirectory())
                    generatedResourcePacks.put(file.getName(), new RPAssistantTool(file,
                            yamlConfiguration.getInt("maximum-local-copy", 0),
                            yamlConfiguration.getString("dropbox-access-token", "undefined")
                    ));
            }

            // now we get our selection options
            ConfigurationSection selection = yamlConfiguration.getConfigurationSection("selection");
            // Without a selection section no pack would get a display name, so startup aborts
            // here.
            if (selection == null)
                throw new NullPointerException("'selection' was not defined in config.yml!");

            System.out.println("|-> Identified Selection: " + selection.getKeys(false));
            System.out.println("|-> Identified Generated: " + generatedResourcePacks.keySet());

            // give all packs a display name and description
            for(String s : selection.getKeys(false)) {
                // Every selection key must match a generated folder name; a key with no folder
                // makes get return null and the next line throws.
                System.out.println("|--> Working: " + s + " " + generatedResourcePacks.get(s));
                generatedResourcePacks.get(s).displayname = AlignedMessage.makeCenteredLine(selection.getString(s + ".displayname"), 154);
                generatedResourcePacks.get(s).description = selection.getStringList(s + ".description");
            }

            // Listeners are registered only after packs exist, so join events never see a
            // half-filled map.
            this.getServer().getPluginManager().registerEvents(this, this);

            // Subcommand target of the clickable prompt lines, which run "/rc resourcepack <id>".
            CraftRPGCore.getCommandRoot().createLeaf("resourcepack", new LeafExecutor(true,true,null) {
                @Override public BaseComponent[] usage() {
                    return new BaseComponent[0]; }
                @Override public BaseComponent[] help() {
                    return new BaseComponent[0]; }
                @Override public String permissionNode() {
                    return null; }
                // The sender is cast to Player without checks, so console use throws; without a
                // pack name the player stays held.
                @Override public boolean onCommand(CommandSender commandSender, Command command,
                                                   String label, String[] args) {
                    if (args.length == 0) return false;
                    // we allow him to select his pack
                    playerWithoutResourcepack.remove(((Player) commandSender).getUniqueId());

                    // get the resource pack we are selecting
                    String target = args[0];
                    // Movement is unlocked before the lookup, so even an unknown name frees the
                    // player.
                    RPAssistantTool rpAssistantTool = generatedResourcePacks.get(target);
                    if(rpAssistantTool == null) {
                        commandSender.sendMessage("§cCould not discover resourcepack " + target + " among " + generatedResourcePacks.keySet());
                        return true;
                    }

                    ((Player) commandSender).setResourcePack(rpAssistantTool.rpDownloadLink, rpAssistantTool.currentHash);
                    return true;
                }
            });

        }));
    }

    /**
     * Clears the lock on leave so the set does not keep UUIDs of players who quit without
     * choosing.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void on(PlayerQuitEvent e) {
        this.playerWithoutResourcepack.remove(e.getPlayer().getUniqueId());
    }

    /**
     * Runs first so locked players are cancelled before other listeners act on the move.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    void on(PlayerMoveEvent e) {
        if(this.playerWithoutResourcepack.contains(e.getPlayer().getUniqueId()))
            e.setCancelled(true);
    }

    /**
     * With exactly one pack it is sent at once and no lock is applied; with several the player is
     * locked and prompted.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void on(PlayerJoinEvent e) {
        // with no pack there is nothing to choose, so the player is not held
        if(this.generatedResourcePacks.isEmpty()) return;
        // single-choice, set it and move on
        if(this.generatedResourcePacks.size() == 1) {
            // Only reached when the map holds exactly one entry, so next always succeeds.
            RPAssistantTool rpAssistantTool = this.generatedResourcePacks.values().iterator().next();
            e.getPlayer().setResourcePack(rpAssistantTool.rpDownloadLink, rpAssistantTool.currentHash);
            return;
        }
        // prohibit them to move until they select a resource-pack
        this.playerWithoutResourcepack.add(e.getPlayer().getUniqueId());
        // queue the selection prompt for the player
        AbstractCore.inst().queueFutureOperation(e.getPlayer().getUniqueId(), rawInstance -> {
            // send them an header
            AlignedMessage.sendCenteredMessage(e.getPlayer(), ChatColor.GRAY + " " + ChatColor.MAGIC + "= = = = = = = = = = = = = = = = = = = =", 154);
            // 154 is the width passed to the centering helper, the same width used for display
            // names.
            AlignedMessage.sendCenteredMessage(e.getPlayer(), ChatColor.YELLOW + " " + ChatColor.BOLD + "RPAssist (Resourcepack Selector)", 154);
            AlignedMessage.sendCenteredMessage(e.getPlayer(), ChatColor.GRAY + " " + ChatColor.MAGIC + "= = = = = = = = = = = = = = = = = = = =", 154);
            // grab a list of all selections
            this.generatedResourcePacks.forEach((id, pack) -> {
                // create the tooltip
                JSONMessage tooltip = JSONMessage.create("Click to select!").color(ChatColor.AQUA).newline();
                // Each description line becomes its own tooltip line after the "Click to select!"
                // header, with '&' colour codes translated.
                for(String s : pack.description) {
                    tooltip.then(ChatColor.translateAlternateColorCodes('&', s)).newline();
                }
                // send the message after aligning it properly
                JSONMessage.create(ChatColor.translateAlternateColorCodes('&', pack.displayname)).tooltip(tooltip).runCommand("/rc resourcepack " + id).send(e.getPlayer());
            });
            // make the screen a bit better to work with
            AlignedMessage.sendCenteredMessage(e.getPlayer(), ChatColor.GRAY + " " + ChatColor.MAGIC + "= = = = = = = = = = = = = = = = = = = =", 154);
        });
    }
}
