/*
 * Stand-in for the server's scheduler, not the real API. Tasks run on the main thread, in the
 * tick that they are due; the stand-in server calls tick() 20 times a second.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private record Task(long due, Runnable runnable) {
	}

	/** Pending tasks by id, in the order they were scheduled. */
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private long currentTick;
	private int lastId;

	/** Runs the task delay ticks from now, and never in the tick that scheduled it. */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable runnable, long delay) {
		tasks.put(++lastId, new Task(currentTick + Math.max(1, delay), runnable));
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	/** Runs the tasks due in the next tick. A task that throws prints its error. */
	public void tick() {
		currentTick++;
		List<Integer> due = new ArrayList<>();
		tasks.forEach((id, task) -> {
			if(task.due() <= currentTick) due.add(id);
		});
		for(int id : due) {
			// A task cancelled by another task of this tick is gone.
			Task task = tasks.remove(id);
			if(task == null) continue;
			try {
				task.runnable().run();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
