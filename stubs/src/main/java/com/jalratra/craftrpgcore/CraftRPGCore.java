/*
 * Small working replacement for the CraftRPGCore plugin (not served here), which RPAssistant
 * depends on: its core, its data folder and its /rc command.
 */
package com.jalratra.craftrpgcore;

import com.jalratra.AbstractRPGCore.AbstractCore;
import com.jalratra.craftrpgcore.Util.CommandHandling.BranchingCommandHandler;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftRPGCore extends JavaPlugin {
    private static CraftRPGCore instance;
    private static final BranchingCommandHandler COMMAND_ROOT = new BranchingCommandHandler("rc");
    private final AbstractCore core = new AbstractCore();

    public CraftRPGCore() {
        instance = this;
    }

    public static CraftRPGCore inst() {
        return instance;
    }

    public AbstractCore getInternalCore() {
        return core;
    }

    /** The /rc command. */
    public static BranchingCommandHandler getCommandRoot() {
        return COMMAND_ROOT;
    }

    @Override
    public void onEnable() {
        getDataFolder().mkdirs();
        core.initialize();
    }
}
