// Stand-in for the Bukkit API's Plugin, not the real one: what the server calls on a plug-in.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
  void onEnable();

  void onDisable();

  boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
