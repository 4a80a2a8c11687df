// Stand-in for a Bukkit server and the API's Server, not the real one. It loads the plug-in jars named
// on its command line from plugins/, ticks every 50 ms, and takes these lines on standard input:
// join NAME, op NAME, kill NAME, quit NAME, as NAME <command line>, stop; any other line is a console
// command. It prints what the console and each player (behind the name) receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
  private final Map<String, Player> players = new LinkedHashMap<>();
  private final ConsoleCommandSender console = new ConsoleCommandSender(this);
  private final PluginManager pluginManager = new PluginManager();
  private final BukkitScheduler scheduler = new BukkitScheduler();

  public Server() {
    Bukkit.setServer(this);
  }

  public static void main(String[] jars) throws Exception {
    System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
    Server server = new Server();
    for (String jar : jars) {
      server.pluginManager.loadPlugin(new File(jar), new File("plugins"));
    }
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
        for (String line; (line = in.readLine()) != null; ) {
          lines.add(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      lines.add("stop");
    });
    reader.setDaemon(true);
    reader.start();
    while (true) {
      for (String line; (line = lines.poll()) != null; ) {
        try {
          if (!server.handle(line)) {
            return;
          }
        } catch (RuntimeException e) {
          System.out.println("Could not run \"" + line + "\": " + e);
        }
      }
      server.scheduler.tick();
      Thread.sleep(50);
    }
  }

  /** Takes one line of standard input; false once it is "stop", after disabling the plug-ins. */
  public boolean handle(String line) {
    String[] words = line.trim().split(" ", 3);
    Player player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
    switch (words[0]) {
      case "join" -> players.put(words[1].toLowerCase(), new Player(this, words[1]));
      case "op" -> player.op = true;
      case "kill" -> player.health = 0.0;
      case "quit" -> player.online = false;
      case "as" -> dispatchCommand(player, words[2]);
      case "stop" -> {
        pluginManager.disablePlugins();
        return false;
      }
      default -> dispatchCommand(console, line);
    }
    return true;
  }

  /** Runs a command line for sender: a leading '/' is dropped, the first word names the command. */
  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
    Command command = pluginManager.getCommand(words[0]);
    if (command == null) {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
      return false;
    }
    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    return true;
  }

  /** The online player of that whole name, ignoring case, or null. */
  public Player getPlayerExact(String name) {
    Player player = players.get(name.toLowerCase());
    return player != null && player.isOnline() ? player : null;
  }

  /** Sends the message to every online player and to the console. */
  public void broadcastMessage(String message) {
    players.values().stream().filter(Player::isOnline).forEach(player -> player.sendMessage(message));
    console.sendMessage(message);
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public ConsoleCommandSender getConsoleSender() {
    return console;
  }
}
