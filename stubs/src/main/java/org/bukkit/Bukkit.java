// Stand-in for the Bukkit API's Bukkit class, not the real one: static access to the running Server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  private static Server server;

  public static Server getServer() {
    return server;
  }

  public static void setServer(Server server) {
    Bukkit.server = server;
  }

  public static BukkitScheduler getScheduler() {
    return server.getScheduler();
  }

  public static Player getPlayerExact(String name) {
    return server.getPlayerExact(name);
  }
}
