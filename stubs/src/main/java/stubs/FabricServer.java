/*
 * Plain stand-in for a Fabric dedicated server (Minecraft and the Fabric loader can't be had here).
 * Run in the server folder with the mod on the class path: it loads the mod from its
 * fabric.mod.json, initializes it, registers its commands, starts, and then reads console lines:
 * "join <name>", "leave <name>", "as <name> <command>" (a player without permissions), "stop", or a command run
 * from the console.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FabricServer {
    final MinecraftServer server = new MinecraftServer();
    final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3222> players = new HashMap<>();

    public static void main(String[] args) throws Exception {
        FabricServer host = new FabricServer();
        host.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && host.console(line.trim())) {
            // next line
        }
        host.stop();
    }

    /** Creates the mods' main entry points and starts the server as Fabric does. */
    public void start() throws Exception {
        for (Object mod : entrypoints("main")) {
            ((ModInitializer) mod).onInitialize();
        }
        // Fabric passes a registry access and an environment; both are null here.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        // Only SERVER_STARTING fires; Fabric also fires SERVER_STARTED once the server runs.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        System.out.println("Done! Type join, leave, as, stop or a command.");
    }

    public void stop() {
        // Fabric follows this with SERVER_STOPPED, which never fires here.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        System.out.println("Stopped.");
    }

    /** Runs one console line; false once the server is to stop. */
    public boolean console(String line) {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "":
                return true;
            case "stop":
                return false;
            case "join":
                players.put(words[1], new class_3222(new GameProfile(UUID.nameUUIDFromBytes(words[1].getBytes()), words[1])));
                // Null stands for the packet sender Fabric passes.
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(players.get(words[1]), null, server);
                return true;
            case "leave":
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(players.remove(words[1]), server);
                return true;
            case "as":
                class_3222 player = players.get(words[1]);
                run(words[2], new class_2168(0, player, server, text -> print("[to " + words[1] + "] ", text)));
                return true;
            default:
                run(line, new class_2168(4, null, server, text -> print("", text)));
                return true;
        }
    }

    /** Prints a message as the console shows it, without its colour codes. */
    private static void print(String prefix, class_2561 text) {
        System.out.println(prefix + text.getString().replaceAll("§.", ""));
    }

    public void run(String command, class_2168 source) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** The entry points of one kind named by the fabric.mod.json files on the class path. */
    static List<Object> entrypoints(String kind) throws Exception {
        List<Object> entrypoints = new ArrayList<>();
        Enumeration<URL> mods = FabricServer.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonNode mod = Services.JSON.readTree(mods.nextElement());
            for (JsonNode name : mod.path("entrypoints").path(kind)) {
                entrypoints.add(Class.forName(name.asText()).getConstructor().newInstance());
            }
        }
        return entrypoints;
    }
}
