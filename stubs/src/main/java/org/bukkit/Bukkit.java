/*
 * Stand-in for the server's Bukkit class, not the real API: the commands that the loaded
 * plug-ins declare, the scheduler and the console.
 */
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	/** Each plug-in command under its name and its aliases, in lower case. */
	static final Map<String, PluginCommand> commands = new HashMap<>();

	private static final BukkitScheduler scheduler = new BukkitScheduler();

	/** The console has every permission and prints each message on its own line. */
	private static final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static CommandSender getConsoleSender() {
		return console;
	}

	public static PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/**
	 * Runs a command line as the sender. "broadcast <message>" is the one built-in command: it
	 * sends the message to everyone online, which here is the console.
	 */
	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if(words[0].equalsIgnoreCase("broadcast")) {
			console.sendMessage(String.join(" ", args));
			return true;
		}
		PluginCommand command = getPluginCommand(words[0]);
		if(command == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		return command.execute(sender, words[0], args);
	}
}
