/*
 * Stand-in for the server's PluginCommand, not the real API: a command that a plug-in declares
 * in its plugin.yml, run by the executor and completed by the tab completer that it sets.
 */
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

	private CommandExecutor executor;
	private TabCompleter completer;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor.onCommand(sender, this, label, args);
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return completer.onTabComplete(sender, this, alias, args);
	}
}
