/*
 * Stand-in for the server's Plugin, not the real API: a loaded plug-in.
 */
package org.bukkit.plugin;

public interface Plugin {

	void onEnable();

	void onDisable();
}
