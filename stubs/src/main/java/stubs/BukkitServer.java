/*
 * Plain stand-in for a Bukkit server (a host that can't be had here). Run in the server folder with
 * the plugins on the class path: it loads CraftRPGCore's replacement and each plugin named by a
 * plugin.yml, enables them as Bukkit does, and then reads console lines: "join <player>",
 * "move <player>", "quit <player>", "as <player> <command>" (such as "as Alex rc resourcepack
 * fancy") and "stop". What a player receives is printed.
 */
package stubs;

import com.jalratra.craftrpgcore.CraftRPGCore;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BukkitServer {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Consumer<String> output;

    public BukkitServer(Consumer<String> output) {
        this.output = output;
    }

    public static void main(String[] args) throws Exception {
        BukkitServer server = new BukkitServer(System.out::println);
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && server.console(line.trim())) {
            // next line
        }
        server.stop();
    }

    /** Loads CraftRPGCore, then the plugins of the plugin.yml files, and enables them in that order. */
    public void start() throws Exception {
        // CraftRPGCore is always enabled first; Bukkit orders plugins by their depend and
        // softdepend lists instead.
        CraftRPGCore core = new CraftRPGCore();
        core.initialize("CraftRPGCore");
        plugins.add(core);
        Enumeration<URL> descriptions = getClass().getClassLoader().getResources("plugin.yml");
        while (descriptions.hasMoreElements()) {
            try (InputStream in = descriptions.nextElement().openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
                plugin.initialize((String) description.get("name"));
                plugins.add(plugin);
            }
        }
        for (JavaPlugin plugin : plugins) {
            System.out.println("[" + plugin.getName() + "] Enabling " + plugin.getName());
            plugin.onEnable();
        }
        Bukkit.getScheduler().runPendingTasks();
        System.out.println("Done! Type join, move, quit, as or stop.");
    }

    public void stop() {
        // Plugins are disabled in the order they were enabled; Bukkit disables them in reverse, so
        // CraftRPGCore goes first here.
        for (JavaPlugin plugin : plugins) {
            Bukkit.getServer().getPluginManager().disablePlugin(plugin);
        }
    }

    /** Runs one console line, then the tasks it queued; false once the server is to stop. */
    public boolean console(String line) {
        String[] words = line.split("\\s+", 3);
        if (words[0].equals("stop")) {
            return false;
        }
        Player player = words.length < 2 ? null : Bukkit.getServer().getOnlinePlayers().values().stream()
                .filter(p -> p.getName().equals(words[1])).findFirst().orElse(null);
        switch (words[0]) {
            case "join":
                player = new Player(words[1], text -> output.accept("[to " + words[1] + "] " + text));
                Bukkit.getServer().getOnlinePlayers().put(player.getUniqueId(), player);
                Bukkit.getServer().getPluginManager().callEvent(new PlayerJoinEvent(player));
                break;
            case "move":
            case "quit":
            case "as":
                if (player == null) {
                    output.accept(words[1] + " is not online");
                } else if (words[0].equals("move")) {
                    PlayerMoveEvent move = new PlayerMoveEvent(player);
                    Bukkit.getServer().getPluginManager().callEvent(move);
                    output.accept("move of " + player.getName() + (move.isCancelled() ? " cancelled" : " allowed"));
                } else if (words[0].equals("quit")) {
                    Bukkit.getServer().getPluginManager().callEvent(new PlayerQuitEvent(player));
                    Bukkit.getServer().getOnlinePlayers().remove(player.getUniqueId());
                } else {
                    command(player, words.length > 2 ? words[2] : "");
                }
                break;
            case "":
                break;
            default:
                output.accept("Unknown console line: " + line);
        }
        Bukkit.getScheduler().runPendingTasks();
        return true;
    }

    private void command(Player player, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        if (words[0].equals("rc")) {
            CraftRPGCore.getCommandRoot().onCommand(player, new Command("rc"), "rc", Arrays.copyOfRange(words, 1, words.length));
        } else {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }
}
