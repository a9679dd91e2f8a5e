// Stand-in for the Bukkit API (not served here): runs tasks on the stand-in server's ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
	private volatile long tick;

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return runTaskTimer(plugin, task, delay, 0);
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		BukkitTask scheduled = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
		tasks.add(scheduled);
		return scheduled;
	}

	public void cancelTasks(Plugin plugin) {
		for(BukkitTask task : tasks) {
			if(task.plugin == plugin) task.cancel();
		}
	}

	/** Called by the stand-in server: runs every tick up to the given one. */
	public void tickUntil(long target) {
		while(tick < target) {
			tick++;
			for(BukkitTask task : tasks) {
				if(task.cancelled || task.nextTick > tick) continue;
				if(task.period > 0) task.nextTick += task.period;
				else task.cancel();
				try {
					task.task.run();
				} catch(RuntimeException e) {
					e.printStackTrace();
				}
			}
			tasks.removeIf(task -> task.cancelled);
		}
	}
}
