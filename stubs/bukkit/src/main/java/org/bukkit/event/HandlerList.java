// Stand-in for the Bukkit API (not served here): every registered event handler method.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class HandlerList {
	public record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	public static final List<Handler> handlers = new CopyOnWriteArrayList<>();

	public static void unregisterAll(Plugin plugin) {
		handlers.removeIf(handler -> handler.plugin() == plugin);
	}
}
