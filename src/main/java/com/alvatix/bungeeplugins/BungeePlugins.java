package com.alvatix.bungeeplugins;

import com.alvatix.bungeeplugins.command.PluginsCommand;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Plugin entry point; the proxy loads it and calls onEnable.
 * <p>
 * Builds a filtered snapshot of the proxy's plugins once at enable and hands it to the plugins
 * command; plugins loaded later are not listed.
 */
public final class BungeePlugins extends Plugin {

    private final List<Plugin> plugins = Lists.newArrayList();
    private Configuration pluginConfig;

    @Override
    public final void onEnable() {
        // If the config cannot be read, the list stays empty and no command is registered.
        try {
            this.loadConfig();
        } catch (IOException exception) {
            this.onDisable();
            exception.printStackTrace();
            return;
        }
        // With hide-modules on, any plugin whose name contains "cmd" is left out; the match is
        // case-sensitive, so "Cmd" stays listed.
        if (this.pluginConfig.getBoolean("hide-modules")) {
            super.getProxy().getPluginManager().getPlugins().stream().filter(plugin -> !plugin.getDescription().getName().contains("cmd")).forEach(this.plugins::add);
        } else {
            this.plugins.addAll(super.getProxy().getPluginManager().getPlugins());
        }
        // The command keeps this same list object, so it shows whatever was collected above.
        this.registerCommands();
    }

    private void registerCommands() {
        // Registers the command under the label "bungeeplugins" with the aliases "bpl" and
        // "bplugins"; players and console invoke it by those names.
        super.getProxy().getPluginManager().registerCommand(this, new PluginsCommand(this.plugins));
    }

    @SuppressWarnings("all")
    public final void loadConfig() throws IOException {
        if (!this.getDataFolder().exists()) {
            this.getDataFolder().mkdir(); // creates the plugin folder if it does not exist
        }

        File configFile = new File(this.getDataFolder(), "config.yml");
        // An existing config.yml is never overwritten; the bundled default is only copied on first
        // run.
        if (!configFile.exists()) {
            configFile.createNewFile(); // creates a config file if it does not exists
            try (InputStream inputStream = BungeePlugins.class.getResourceAsStream("/config.yml"); // gets the source of the config.yml file from the resources folder
                 OutputStream outputStream = new FileOutputStream(configFile)) {
                ByteStreams.copy(inputStream, outputStream); // copies the config.yml file from the resources folder the created config.yml file
            }
        }
        // Must run after the copy so a fresh file holds the default keys rather than being empty.
        this.pluginConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile); // defines the plugin config / loads the config from file

    }

}
