/*
 * Stand-in for the BungeeCord proxy, which no registry serves: a Mockito mock of ProxyServer around
 * the API's own PluginManager, which loads a folder's plugin jars as the proxy does at start. Each
 * line runs as a command, one that starts with "/" as a player's, any other as the console's; every
 * message a sender gets prints as "NAME: " and its chat JSON.
 */
package proxy;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.chat.ComponentSerializer;
import org.mockito.Mockito;

public final class StandInProxy {

    private final PluginManager pluginManager;
    private final PrintStream out;
    private final CommandSender player;
    private final CommandSender console;

    public StandInProxy(File pluginsFolder, PrintStream out) {
        ProxyServer proxy = mock(ProxyServer.class);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("StandInProxy"));
        when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
        ProxyConfig config = mock(ProxyConfig.class);
        when(proxy.getConfig()).thenReturn(config);
        this.pluginManager = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(this.pluginManager);
        // The instance can be set once per JVM; the API logs through it.
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(proxy);
        }
        this.out = out;
        this.player = this.sender(ProxiedPlayer.class, "Player");
        this.console = this.sender(CommandSender.class, "CONSOLE");
        this.pluginManager.detectPlugins(pluginsFolder);
        this.pluginManager.loadPlugins();
        this.pluginManager.enablePlugins();
    }

    /** A sender that holds every permission; Mockito expands varargs, so one answer serves every sendMessage. */
    private CommandSender sender(Class<? extends CommandSender> type, String name) {
        return mock(type, invocation -> switch (invocation.getMethod().getName()) {
            case "getName" -> name;
            // Both senders pass every permission check here, whereas the proxy asks a player's
            // granted permissions, so the command's permission node is never exercised.
            case "hasPermission" -> true;
            case "sendMessage" -> {
                Object[] message = invocation.getArguments();
                this.out.println(name + ": " + (message[0] instanceof String ? message[0] : ComponentSerializer.toString(Arrays.copyOf(message, message.length, BaseComponent[].class))));
                yield null;
            }
            default -> Mockito.RETURNS_DEFAULTS.answer(invocation);
        });
    }

    public void run(String line) {
        boolean chat = line.startsWith("/");
        if (!this.pluginManager.dispatchCommand(chat ? this.player : this.console, chat ? line.substring(1) : line)) {
            this.out.println("Unknown command: " + line);
        }
    }

    /** The plugins folder is args[0], by default "plugins"; commands come from standard input. */
    public static void main(String[] args) {
        StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "plugins"), System.out);
        for (Scanner input = new Scanner(System.in); input.hasNextLine(); ) {
            proxy.run(input.nextLine());
        }
    }

}
