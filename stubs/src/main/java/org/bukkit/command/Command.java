package org.bukkit.command;

/**
 * Stand-in for the server's Command, not the real API: the command that an executor is handed.
 */
public abstract class Command {
}
