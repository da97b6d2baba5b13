/*
 * Sends the requesting player one chat line listing the names of the plugins in the list given to
 * the constructor, each name showing its author and version on hover. The list reference is kept
 * and read on every run.
 */
package com.alvatix.bungeeplugins.command;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

public final class PluginsCommand extends Command {

    private final List<Plugin> plugins;

    public PluginsCommand(List<Plugin> plugins) {
        // Arguments are the label, the permission node the sender needs, then the aliases "bpl"
        // and "bplugins".
        super("bungeeplugins", "bungeeplugins.command.plugins", "bpl", "bplugins");
        this.plugins = plugins;
    }

    @Override
    public final void execute(CommandSender commandSender, String[] arguments) {
        // Only players get the list; any other sender gets a plain refusal.
        if (!(commandSender instanceof ProxiedPlayer)) {
            commandSender.sendMessage(new TextComponent("This command cannot executed by a console!"));
            return;
        }
        ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;
        // Any argument, e.g. "/bpl x", sends only the syntax hint.
        if (arguments.length != 0) {
            proxiedPlayer.sendMessage(new TextComponent("§8[§cServer§8] §cSyntax: /bungeeplugins"));
            return;
        }
        ComponentBuilder pluginList = new ComponentBuilder().appendLegacy("§8[§3Plugins§8] ");

        // The flag drops the gray ", " before the first name, giving "A, B, C"; an empty list
        // sends only the prefix.
        boolean firstPlugin = true;
        for (Plugin plugin : this.plugins) {
            PluginDescription pluginDescription = plugin.getDescription();
            TextComponent pluginTextComponent = new TextComponent(firstPlugin ? (ChatColor.GREEN + pluginDescription.getName()) : (ChatColor.GRAY + ", " + ChatColor.GREEN + pluginDescription.getName()));
            // The hover text puts author and version on two lines.
            pluginTextComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§7Author: §a" + pluginDescription.getAuthor() + "\n").append("§7Version: §a" + pluginDescription.getVersion()).create()));
            pluginList.append(pluginTextComponent);
            firstPlugin = false;
        }
        proxiedPlayer.sendMessage(pluginList.create());
    }

}
