// Stand-in for the Bukkit API's Command, not the real one: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
  private final String name;
  private final String usage;
  private final Plugin owner;

  public Command(String name, String usage, Plugin owner) {
    this.name = name;
    this.usage = usage;
    this.owner = owner;
  }

  public String getName() {
    return name;
  }

  /** Hands the command to its plug-in; where that returns false, the sender gets the usage. */
  public void execute(CommandSender sender, String label, String[] args) {
    if (!owner.onCommand(sender, this, label, args)) {
      sender.sendMessage(usage.replace("<command>", label));
    }
  }
}
