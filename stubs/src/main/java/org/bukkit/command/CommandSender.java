// Stand-in for the Bukkit API's CommandSender, not the real one: prints and keeps each message it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public abstract class CommandSender {
  /** Every message this sender has received, oldest first. */
  public final List<String> received = new ArrayList<>();
  private final Server server;
  private final String name;

  protected CommandSender(Server server, String name) {
    this.server = server;
    this.name = name;
  }

  public void sendMessage(String message) {
    received.add(message);
    System.out.println(this instanceof Player ? name + ": " + message : message);
  }

  public abstract boolean hasPermission(String permission);

  public String getName() {
    return name;
  }

  public Server getServer() {
    return server;
  }
}
