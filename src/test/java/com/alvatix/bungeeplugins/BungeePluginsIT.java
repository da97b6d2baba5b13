/*
 * Tests the built plugin jar end to end. Each test fills a fresh plugins folder with that jar and
 * two tiny plugins, runs command lines through StandInProxy, and asserts on the printed lines.
 * Both tiny plugins reuse one class, which compileSmallPlugin compiles once into the shared static
 * folder before any smallPlugin call reads it. The listed helper checks the fixed JSON prefix and
 * reduces each entry to "name by author version", so tests compare sets and ignore order.
 */
package com.alvatix.bungeeplugins;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import proxy.StandInProxy;

/** Runs the built jar in the stand-in proxy beside two small plugins, "cmd_list" and "Cmdx". */
class BungeePluginsIT {

    /**
     * The player's reply up to its first entry; listed requires this prefix verbatim.
     */
    private static final String HEAD = "Player: {\"extra\":[{\"color\":\"dark_gray\",\"text\":\"[\"},{\"color\":\"dark_aqua\",\"text\":\"Plugins\"}";
    // One listed plugin: author and version on hover, then its name.
    private static final Pattern ENTRY = Pattern.compile("\"§7Author: §a(\\w+)\\\\n\"},\\{\"text\":\"§7Version: §a([\\w.]+)\"}]},\"text\":\"(?:§7, )?§a(\\w+)\"");

    /**
     * Static, so the compiled class survives across all tests.
     */
    @TempDir
    static Path small;

    /**
     * Per test, so a config written by one test never reaches another.
     */
    @TempDir
    Path plugins;

    @BeforeAll
    static void compileSmallPlugin() throws IOException {
        Files.writeString(small.resolve("Small.java"), "public class Small extends net.md_5.bungee.api.plugin.Plugin {}");
        // Compiles against the test classpath, which holds the proxy API; a result of 0 means
        // success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), small.resolve("Small.java").toString()));
    }

    /**
     * Writes name.jar with Small.class and a bungee.yml whose main is that class.
     */
    private void smallPlugin(String name, String author, String version) throws IOException {
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(this.plugins.resolve(name + ".jar")))) {
            jar.putNextEntry(new JarEntry("Small.class"));
            jar.write(Files.readAllBytes(small.resolve("Small.class")));
            jar.putNextEntry(new JarEntry("bungee.yml"));
            // The version is quoted so YAML reads it as a string, not a number.
            jar.write(("{name: " + name + ", author: " + author + ", version: '" + version + "', main: Small}").getBytes(UTF_8));
        }
    }

    /** Starts the stand-in proxy on the plugins folder and returns what the lines print. */
    private List<String> run(String... lines) throws IOException {
        // Resolved against the working directory, so the jar must already be built.
        Files.copy(Path.of("target/bungeeplugins-1.0.jar"), this.plugins.resolve("bungeeplugins-1.0.jar"));
        this.smallPlugin("cmd_list", "builtin", "1.21");
        this.smallPlugin("Cmdx", "someone", "2.0");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The constructor loads and enables every jar in the folder before any line runs.
        StandInProxy proxy = new StandInProxy(this.plugins.toFile(), new PrintStream(out, true, UTF_8));
        for (String line : lines) {
            proxy.run(line);
        }
        // Yields one element per printed message.
        return out.toString(UTF_8).lines().toList();
    }

    private static Set<String> listed(String line) {
        assertEquals(HEAD, line.substring(0, HEAD.length()));
        // Groups 3, 1 and 2 are name, author and version, so the Cmdx entry becomes "Cmdx by
        // someone 2.0".
        return ENTRY.matcher(line).results().map(entry -> entry.group(3) + " by " + entry.group(1) + " " + entry.group(2)).collect(Collectors.toSet());
    }

    @Test
    void firstRunCopiesTheConfigAndEachAliasListsAllButNamesWithCmd() throws IOException {
        List<String> out = this.run("/bungeeplugins", "/bpl", "/bplugins");
        assertEquals("hide-modules: true\n", Files.readString(this.plugins.resolve("BungeePlugins/config.yml")));
        // All three aliases print exactly the first reply.
        assertEquals(List.of(out.get(0), out.get(0), out.get(0)), out);
        // With the default config, cmd_list is left out while Cmdx stays.
        assertEquals(Set.of("BungeePlugins by alvatix 1.0", "Cmdx by someone 2.0"), listed(out.get(0)));
    }

    @Test
    void existingConfigIsKeptAndHideModulesOffListsAll() throws IOException {
        Path config = Files.createDirectories(this.plugins.resolve("BungeePlugins")).resolve("config.yml");
        Files.writeString(config, "hide-modules: false # mine\n");
        List<String> out = this.run("/bungeeplugins");
        assertEquals("hide-modules: false # mine\n", Files.readString(config));
        assertEquals(Set.of("BungeePlugins by alvatix 1.0", "Cmdx by someone 2.0", "cmd_list by builtin 1.21"), listed(out.get(0)));
    }

    @Test
    void unreadableConfigLeavesTheCommandUnregistered() throws IOException {
        // A directory at the config path cannot be read as a file, so the command never registers.
        Files.createDirectories(this.plugins.resolve("BungeePlugins/config.yml"));
        assertEquals(List.of("Unknown command: /bungeeplugins"), this.run("/bungeeplugins"));
    }

    @Test
    void consoleIsTurnedAwayAndAnyArgumentGetsTheSyntaxLine() throws IOException {
        // A line without "/" runs as the console, and "x" is the argument that triggers the syntax
        // reply.
        assertEquals(List.of("CONSOLE: {\"text\":\"This command cannot executed by a console!\"}", "Player: {\"text\":\"§8[§cServer§8] §cSyntax: /bungeeplugins\"}"), this.run("bungeeplugins", "/bungeeplugins x"));
    }

}
