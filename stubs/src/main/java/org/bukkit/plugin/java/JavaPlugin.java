/*
 * Stand-in for the server's JavaPlugin, not the real API: the base of a plug-in's main class.
 */
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	public PluginCommand getCommand(String name) {
		return Bukkit.getPluginCommand(name);
	}
}
