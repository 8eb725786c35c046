/*
 * Stand-in for the server program, not the real one. In its working folder it loads each jar in
 * plugins/, then runs 20 ticks a second and dispatches each line of standard input as the console.
 * A line that ends in a Tab prints the command's completions instead. At end of input it disables
 * the plug-ins and exits.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

	private static final List<Plugin> plugins = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars) {
			load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for(String line; (line = in.readLine()) != null;) lines.add(line);
			}catch(IOException e) {
				e.printStackTrace();
			}
		});
		reader.start();
		for(long next = System.currentTimeMillis(); reader.isAlive() || !lines.isEmpty(); next += 50) {
			for(String line; (line = lines.poll()) != null;) console(line);
			Bukkit.getScheduler().tick();
			Thread.sleep(Math.max(0, next + 50 - System.currentTimeMillis()));
		}
		for(Plugin plugin : plugins) plugin.onDisable();
	}

	private static void console(String line) {
		CommandSender console = Bukkit.getConsoleSender();
		try {
			if(line.endsWith("\t")) {
				// The text before the Tab, split at spaces with a trailing empty argument kept.
				String[] words = line.substring(0, line.length() - 1).split(" ", -1);
				PluginCommand command = Bukkit.getPluginCommand(words[0]);
				if(command != null) console.sendMessage(command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length)).toString());
			}else if(!line.isEmpty()) {
				Bukkit.dispatchCommand(console, line);
			}
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a plug-in as the server does: reads the plugin.yml that the loader holds, creates its
	 * main class, registers each declared command with its aliases and enables it.
	 */
	@SuppressWarnings("unchecked")
	public static Plugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try(InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		for(Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			PluginCommand command = new PluginCommand();
			Bukkit.commands.put(entry.getKey().toLowerCase(), command);
			for(Object alias : (List<?>) entry.getValue().getOrDefault("aliases", List.of())) {
				Bukkit.commands.put(alias.toString().toLowerCase(), command);
			}
		}
		plugin.onEnable();
		plugins.add(plugin);
		return plugin;
	}
}
