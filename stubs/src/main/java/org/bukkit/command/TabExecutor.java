package org.bukkit.command;

/**
 * Stand-in for the server's TabExecutor, not the real API: an executor and tab completer in one.
 */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
