// Stand-in for the Bukkit API's BukkitTask: a task handed out by the server's scheduler.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
