/*
 * Stand-in for the server's chat colours, not the real API: the colours that the plug-in uses,
 * each rendering as its § code.
 */
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), DARK_PURPLE('5'), GRAY('7'), RED('c'), LIGHT_PURPLE('d');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
