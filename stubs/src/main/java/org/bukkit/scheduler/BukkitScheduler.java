// Stand-in for the Bukkit API's BukkitScheduler, not the real one: runs tasks on the ticks the server calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
  private final Map<Integer, Task> tasks = new LinkedHashMap<>();
  private long currentTick;
  private int lastId;
  private int running;

  private static class Task {
    final Runnable runnable;
    final long period;
    long nextTick;

    Task(Runnable runnable, long nextTick, long period) {
      this.runnable = runnable;
      this.nextTick = nextTick;
      this.period = period;
    }
  }

  /** First runs delay ticks on, and never on this tick; then every period ticks. Ids start at 1. */
  public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
    tasks.put(++lastId, new Task(runnable, currentTick + Math.max(delay, 1), period));
    return lastId;
  }

  public void cancelTask(int id) {
    tasks.remove(id);
  }

  public boolean isQueued(int id) {
    return tasks.containsKey(id);
  }

  public boolean isCurrentlyRunning(int id) {
    return id != 0 && id == running;
  }

  /** One server tick: runs each task that is due and not cancelled meanwhile. */
  public void tick() {
    currentTick++;
    for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
      Task task = entry.getValue();
      if (task.nextTick <= currentTick && tasks.containsKey(entry.getKey())) {
        running = entry.getKey();
        task.runnable.run();
        running = 0;
        task.nextTick += task.period;
      }
    }
  }
}
