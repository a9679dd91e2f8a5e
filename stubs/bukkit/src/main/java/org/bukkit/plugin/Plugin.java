// Stand-in for the Bukkit API (not served here).
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	boolean isEnabled();

	Server getServer();

	Logger getLogger();
}
