/*
 * Small working replacement for CraftRPGCore's command handler (not served here): a command whose
 * first argument names a leaf; "/rc <leaf> args..." calls that leaf with the arguments after its
 * name.
 */
package com.jalratra.craftrpgcore.Util.CommandHandling;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchingCommandHandler {
    private final String name;
    private final Map<String, LeafExecutor> leaves = new LinkedHashMap<>();

    public BranchingCommandHandler(String name) {
        this.name = name;
    }

    public void createLeaf(String leaf, LeafExecutor executor) {
        leaves.put(leaf.toLowerCase(), executor);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LeafExecutor leaf = args.length == 0 ? null : leaves.get(args[0].toLowerCase());
        if (leaf == null) {
            sender.sendMessage("§cUnknown command. Try /" + name + " " + String.join("|", leaves.keySet()));
            return true;
        }
        return leaf.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));
    }

    public abstract static class LeafExecutor {
        /** The core's leaf options are not needed here. */
        public LeafExecutor(boolean playerOnly, boolean hidden, String description) {
        }

        public abstract BaseComponent[] usage();

        public abstract BaseComponent[] help();

        public abstract String permissionNode();

        public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
    }
}
