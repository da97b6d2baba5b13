package com.alvatix.bungeeplugins;

import com.alvatix.bungeeplugins.command.BungeePluginsCommand;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Plugin entry point; the proxy loads it and calls onEnable.
 */
public final class BungeePlugins extends Plugin {

    @Override
    public final void onEnable() {
        this.registerCommands();
    }

    private void registerCommands() {
        // Registers the command under the label "bplugins"; players and console invoke it by that
        // name.
        this.getProxy().getPluginManager().registerCommand(this, new BungeePluginsCommand("bplugins"));
    }

}
