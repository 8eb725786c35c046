/*
 * Stand-in for the server's TabExecutor, not the real API: an executor and tab completer in one.
 */
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
