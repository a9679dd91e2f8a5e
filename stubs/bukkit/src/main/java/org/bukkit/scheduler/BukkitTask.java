// Stand-in for the Bukkit API (not served here): a task on the stand-in server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
	final Plugin plugin;
	final Runnable task;
	final long period;
	long nextTick;
	volatile boolean cancelled;

	BukkitTask(Plugin plugin, Runnable task, long nextTick, long period) {
		this.plugin = plugin;
		this.task = task;
		this.nextTick = nextTick;
		this.period = period;
	}

	public void cancel() {
		cancelled = true;
	}
}
