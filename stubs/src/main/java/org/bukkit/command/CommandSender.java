/*
 * Stand-in for the server's CommandSender, not the real API: whoever runs a command.
 */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
