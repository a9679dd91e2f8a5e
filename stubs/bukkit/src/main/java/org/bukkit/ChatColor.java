// Stand-in for the Bukkit API (not served here): the chat colour codes the plug-in uses.
package org.bukkit;

public enum ChatColor {
	RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
