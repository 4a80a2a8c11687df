// Stand-in for the Bukkit API's Player, not the real one: every permission while op, none otherwise.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
  public boolean op;
  public boolean online = true;
  public double health = 20.0;

  public Player(Server server, String name) {
    super(server, name);
  }

  @Override
  public boolean hasPermission(String permission) {
    return op;
  }

  public boolean isOnline() {
    return online;
  }

  public boolean isDead() {
    return health <= 0.0;
  }

  public double getHealth() {
    return health;
  }
}
