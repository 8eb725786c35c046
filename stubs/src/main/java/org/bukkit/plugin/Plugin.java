package org.bukkit.plugin;

/**
 * Stand-in for the server's Plugin, not the real API: a loaded plug-in.
 */
public interface Plugin {

	void onEnable();

	void onDisable();
}
