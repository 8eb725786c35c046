/*
 * Stand-in for the server's Command, not the real API: the command that an executor is handed.
 */
package org.bukkit.command;

public abstract class Command {
}
