/*
 * Runs a Bukkit plugin that lets one player demand a weapon from another named player and then
 * shows a timed countdown, and adds a config reload command and an info banner for the console.
 * onEnable writes default messages, permissions and options to the config file. onCommand reads
 * them again on each call, turns '&' colour codes into real colours, then picks a branch by
 * command name. The sword branch starts a repeating task on the main thread; the command handler
 * and that task share the task id in countdownTaskId and the remaining count in counter. Message
 * templates get their %SENDER%, %TARGET%, %WEAPON% and %COUNTER% placeholders replaced with plain
 * text.
 */
package me.torvotor;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server loads this class as the plugin and calls onEnable, onDisable and onCommand on it. All
 * of its state lives in the fields below and is touched only from those callbacks and the
 * scheduled task.
 */
public class Main extends JavaPlugin {
  /**
   * Set in onEnable from the server's plugin manager.
   */
  public PluginManager pm;
  /**
   * Gets the shared logger named "Minecraft", which the enable and disable notices are written to.
   */
  public final Logger logger = Logger.getLogger("Minecraft");
  /**
   * Keeps the value of int fields until the first countdown is scheduled. Each new countdown
   * overwrites it, and the task uses it to cancel itself.
   */
  public int countdownTaskId;
    
    public void onEnable() {
      // Runs before anything else, so the defaults are written to disk the first time the plugin
      // is enabled.
      initialiseConfig();
      pm = Bukkit.getServer().getPluginManager();
      logger.info("[Sword Asker] has been Enabled");
    }
    
    /**
     * Registers a default for every key that onCommand reads. With copyDefaults(true) and
     * saveConfig, keys missing from the file are added and values already in it are kept.
     */
    private void initialiseConfig(){
      FileConfiguration config = getConfig();
                      // This value is only the weapon name put in place of %WEAPON% in messages;
                      // it is not a command name.
                      config.addDefault("commands.sword", "Sword");
                      // Sent to the target when a request starts. message1b goes to the requester
                      // at the same moment.
                      config
                    .addDefault("messages.message1a",
                                "&a--- &9%SENDER% &ahas asked for your &9%WEAPON%&a, please hand it over, you have five seconds. ---");
                      config
                    .addDefault(
                                "messages.message1b",
                                "&a--- The &9%WEAPON% &awas requested from &9%TARGET%&a, a countdown will now commence. ---");
                      // Sent to the target once the count reaches zero. message2b goes to the
                      // requester on that same run.
                      config
                    .addDefault(
                                "messages.message2a",
                                "&a--- If you did not hand over the &9%WEAPON% &ato &9%SENDER%&a, you will be jailed. ---");
                      config
                    .addDefault("messages.message2b",
                                "&a--- If you did not receive the sword from &9%TARGET%&a, take action. ---");
                      // Used when the target dies during the countdown. logresist is used when the
                      // target goes offline.
                      config
                    .addDefault("messages.deathresist",
                                "&a--- &9%TARGET% &ahas resisted arrest. &cReason: &9Death&a, terminating countdown. ---");
                      config
                    .addDefault("messages.logresist",
                                "&a--- &9%TARGET% &ahas resisted arrest. &cReason: &9Offline&a, terminating countdown. ---");
                      config
                    .addDefault("messages.reloadmessage",
                                "&a--- Configuration File Reloaded. ---");
                      // Sent to both players on each countdown step, with %COUNTER% set to the
                      // current number.
                      config
                    .addDefault("messages.countdownmessage",
                                "&a--- &9%COUNTER% &a---");
                      // Permission node strings are read from the config at each check, so a
                      // server owner can rename them without code changes.
                      config
                    .addDefault("permissions.sword", "swordasker.sword");
                      config
                    .addDefault("permissions.swordaskerreload", "swordasker.reload");
                      config
                    .addDefault("permissions.swordaskerinfo", "swordasker.info");
                      config.addDefault("options.prefix", "&c[Sword Asker] ");
                      config.addDefault("options.resistbroadcast", false);
                      config.addDefault("options.askself", false);
                      // countdown is the first number shown. speed is the task period in server
                      // ticks, at 20 ticks per second. With 5 and 30 the numbers 5 down to 1
                      // appear 1.5 seconds apart.
                      config.addDefault("options.countdown", 5);
                      config.addDefault("options.speed", 30);
                      // copyDefaults(true) makes the defaults part of the saved file, not just
                      // fallbacks kept in memory.
                      getConfig().options().copyDefaults(true);
                      saveConfig();
                        
    }
    public void onDisable() {
      logger.info("[Sword Asker] has been Disabled");
    }
    /**
     * Shared between the command handler and the running task. The sword branch sets it back to
     * options.countdown each time a countdown is scheduled, so its value here only matters until
     * then.
     */
    public int counter = getConfig().getInt("options.countdown");
    
               /**
                * Reads every setting from getConfig on each call, so values changed by a reload
                * apply to the next command. Returning true means the command was handled.
                * Returning false makes Bukkit show the command's usage text.
                */
               public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
                                    Server server = Bukkit.getServer();
                                    
                                    // Boxed here and unboxed when passed as the long period of the
                                    // repeating task.
                                    final Integer speed = getConfig().getInt("options.speed");
                                    final boolean askself = getConfig().getBoolean("options.askself");
                                    final boolean resistbroadcast = getConfig().getBoolean("options.resistbroadcast");
                                    // Each template is colour-translated once per command. The
                                    // Runnable later captures these final locals, so a reload
                                    // during a countdown does not change its text.
                                    final String deathresist =  ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.deathresist"));
                                    final String logresist =  ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.logresist"));
                                    final String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("options.prefix"));
                                    final String countdownmessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.countdownmessage"));
                                    final String sword =  ChatColor.translateAlternateColorCodes('&', getConfig().getString("commands.sword"));
                                    final String message1a = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.message1a"));
                                    final String message1b = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.message1b"));
                                    String reloadmessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.reloadmessage"));
                                    final String message2a = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.message2a"));
                                    final String message2b = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.message2b"));
                                    final ConsoleCommandSender console = server.getConsoleSender();
                                    
                                    // Command names are compared ignoring case, so the branch does
                                    // not depend on how the name is capitalised.
                                    if (cmd.getName().equalsIgnoreCase("swordaskerreload")) {
                                      if (sender.hasPermission(getConfig().getString("permissions.swordaskerreload"))) {
                                        // prefix and reloadmessage were read before this reload,
                                        // so the confirmation uses the text from before the
                                        // reload. The file is written back right after it is read.
                                        reloadConfig();
                                        saveConfig();
                                        sender.sendMessage(prefix + reloadmessage);
                                        return true;
                                      }
                                      else {
                                        sender.sendMessage(ChatColor.DARK_RED + "You do not have access to that command.");
                                      return true;
                                      }
                                    }
                                    else if (cmd.getName().equalsIgnoreCase("swordaskerinfo")) {
                                      // Any sender that is not a player, including a command
                                      // block, causes the banner to be written to the console
                                      // rather than to that sender.
                                      if (!(sender instanceof Player)) {
                                        console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----*- ----*- ** "
                                                   + ChatColor.BLUE
                                                   + "Sword Asker v1.7.23"
                                                   + ChatColor.GREEN
                                                   + " ** -*---- -*----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----**                                         **----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----** "
                                                   + ChatColor.RED
                                                   + "Changelog:                              "
                                                   + ChatColor.GREEN
                                                   + "**----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----**                                         **----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----** "
                                                   + ChatColor.RED
                                                   + "- Added more configurable options.      "
                                                   + ChatColor.GREEN
                                                   + "**----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----** "
                                                   + ChatColor.RED
                                                   + "- Added more error warnings.            "
                                                   + ChatColor.GREEN
                                                   + "**----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----**                                         **----");
                                      console
                                      .sendMessage(ChatColor.GREEN
                                                   + " ----** ----*- ** "
                                                   + ChatColor.BLUE
                                                   + " Made by: Kelvrin "
                                                   +   ChatColor.GREEN
                                                   + " ** -*---- **----");
                                      return true;
                                      }
                                      // A player who has the info permission is told the command
                                      // is console-only. A player without it gets the
                                      // access-denied line. Both cases return true, so no usage
                                      // text follows.
                                      if (sender.hasPermission(getConfig().getString("permissions.swordaskerinfo"))) {
                                        sender.sendMessage(ChatColor.RED + "That command can only be executed by the console.");
                                        return true;
                                      }
                                      else {
                                        sender.sendMessage(ChatColor.DARK_RED + "You do not have access to that command.");
                                      return true;
                                      }
                                    }
                                    
                                    else if (cmd.getName().equalsIgnoreCase("sword")){ 
                                    // Only players can start a request, because the requester must
                                    // receive messages on each countdown step.
                                    if (!(sender instanceof Player)) {
                                      sender.sendMessage(ChatColor.RED + "That command can only be executed by a player.");
                                      return true;
                                    }
                                    // The node comes from permissions.sword on each call. Failing
                                    // the check skips every argument check and goes to the
                                    // access-denied line.
                                    if (sender.hasPermission(getConfig().getString("permissions.sword"))) {
                                    // Only exactly one argument, the target's name, continues.
                                    // Zero arguments, or two or more, return false so the usage
                                    // text is shown as well.
                                    if (args.length == 0) {
                                      sender.sendMessage(ChatColor.DARK_RED + "Error: "
                                                         + ChatColor.RED
                                                         + "Very few arguments.");
                                      return false;
                                    }
                                    else if (args.length >= 2) {
                                      sender.sendMessage(ChatColor.DARK_RED + "Error: "
                                                         + ChatColor.RED
                                                         + "Too many arguments.");
                                      return false;
                                    }
                                    else if (args.length == 1) {
                                      // Only one countdown can exist at a time, server-wide,
                                      // because the single task id in countdownTaskId is checked here. A
                                      // new request is refused while that task is still running or
                                      // queued, so every path that ends a countdown must cancel
                                      // it.
                                      if(!Bukkit.getScheduler().isCurrentlyRunning(countdownTaskId) && !Bukkit.getScheduler().isQueued(countdownTaskId)) {
                                        // Compares the argument with the sender's own name
                                        // ignoring case, and refuses when the askself comparison
                                        // also holds. This check runs before the player lookup, so
                                        // it applies even if the name matches no online player.
                                        if(args[0].equalsIgnoreCase(sender.getName()) && askself == getConfig().contains("false")) {
                                          sender.sendMessage(ChatColor.DARK_RED + "Error: "
                                                             + ChatColor.RED
                                                             + "You cannot hand over a weapon to yourself.");
                                          return true;
                                        }
                                        // Matches only a complete player name, not a prefix. No
                                        // match gives null, which the next check reports.
                                        final Player targetPlayer = Bukkit.getPlayerExact(args[0]);
                                        if (targetPlayer == null) {
                                          sender.sendMessage(ChatColor.DARK_RED + "Error: "
                                                             + ChatColor.RED
                                                             + "Player not found.");
                                          return true;
                                        }
                                        else {
                                          // A request starts only for a target who is online and
                                          // alive. If the target is dead, the else branch below
                                          // reports it.
                                          if (targetPlayer.isOnline() && targetPlayer.isDead() == false) {
                                            // The three replacements run one after another on the
                                            // colour-translated template. A placeholder that the
                                            // template does not contain is left alone.
                                            targetPlayer.sendMessage(prefix
                                                                     + message1a
                                                                     .replace("%SENDER%",sender.getName())
                                                                     .replace("%TARGET%",targetPlayer.getName())
                                                                     .replace("%WEAPON%",sword));
                                            sender.sendMessage(prefix
                                                               + message1b
                                                               .replace("%SENDER%",sender.getName())
                                                               .replace("%TARGET%",targetPlayer.getName())
                                                               .replace("%WEAPON%",sword));
                                            
                                            // Delay 0 and period speed. The task runs on the main
                                            // server thread, so it never runs at the same time as
                                            // onCommand changes counter. The returned id is stored
                                            // so the guard above and the task itself can find and
                                            // cancel it.
                                            countdownTaskId = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
                                              public void run() {
                                                // -1 is the state reached after the final messages.
                                                // On this run the task only cancels itself. With
                                                // countdown 5 the runs show 5, 4, 3, 2, 1, then the
                                                // final messages, then this cancel: seven runs in
                                                // all.
                                                if (counter == -1) {
                                                  getServer().getScheduler().cancelTask(countdownTaskId);
                                                }
                                                else if (counter != 0) {
                                                  // The same step text goes to both players, built
                                                  // with the counter value from before this run's
                                                  // decrement.
                                                  sender.sendMessage(prefix
                                                                     + countdownmessage
                                                                     .replace("%SENDER%",sender.getName())
                                                                     .replace("%TARGET%",targetPlayer.getName())
                                                                     .replace("%COUNTER%",String.valueOf(counter))
                                                                     .replace("%WEAPON%",sword));
                                                  targetPlayer.sendMessage(prefix
                                                                           + countdownmessage
                                                                           .replace("%SENDER%",sender.getName())
                                                                           .replace("%TARGET%",targetPlayer.getName())
                                                                           .replace("%COUNTER%",String.valueOf(counter))
                                                                           .replace("%WEAPON%",sword));
                                                  // The counter drops before the death and offline
                                                  // checks. A countdown that ends early leaves counter
                                                  // partway down until the next request resets it.
                                                  counter--;
                                                  // Health is read after the step messages are sent.
                                                  // Only a health of exactly 0.0 counts as dead here.
                                                  double targetPlayerHealth = targetPlayer.getHealth();
                                                  // Both branches end a countdown early in the same
                                                  // way. They differ only in whether the resist
                                                  // message goes to the requester alone or to every
                                                  // online player.
                                                  if(resistbroadcast == getConfig().contains("false")) {
                                                    if (targetPlayerHealth == 0.0) {
                                                      // Cancelling stops any later runs. The return ends
                                                      // this run, so the offline check is skipped once
                                                      // death has been found.
                                                      getServer()
                                                      .getScheduler()
                                                      .cancelTask(countdownTaskId);
                                                      sender.sendMessage(prefix
                                                                         + deathresist
                                                                         .replace("%SENDER%",sender.getName())
                                                                         .replace("%TARGET%",targetPlayer.getName())
                                                                         .replace("%WEAPON%",sword));
                                                      return;
                                                    }
                                                    
                                                    else if (targetPlayer.isOnline() == false) {
                                                      getServer()
                                                      .getScheduler()
                                                      .cancelTask(countdownTaskId);
                                                      sender.sendMessage(prefix
                                                                         + logresist
                                                                         .replace("%SENDER%",sender.getName())
                                                                         .replace("%TARGET%",targetPlayer.getName())
                                                                         .replace("%WEAPON%",sword));
                                                      return;
                                                    }
                                                  }
                                                  else {
                                                    if (targetPlayerHealth == 0.0) {
                                                      getServer()
                                                      .getScheduler()
                                                      .cancelTask(countdownTaskId);
                                                      // broadcastMessage sends the resist notice to every
                                                      // online player instead of only the requester.
                                                      sender
                                                      .getServer()
                                                      .broadcastMessage(prefix
                                                                        + deathresist
                                                                        .replace("%SENDER%",sender.getName())
                                                                        .replace("%TARGET%",targetPlayer.getName())
                                                                        .replace("%WEAPON%",sword));
                                                      return;
                                                    }
                                                    
                                                    else if (targetPlayer.isOnline() == false) {
                                                      // Same early stop as the death case, but triggered
                                                      // by the target leaving, with the broadcast form of
                                                      // logresist.
                                                      getServer()
                                                      .getScheduler()
                                                      .cancelTask(countdownTaskId);
                                                      sender
                                                      .getServer()
                                                      .broadcastMessage(prefix
                                                                        + logresist
                                                                        .replace("%SENDER%",sender.getName())
                                                                        .replace("%TARGET%",targetPlayer.getName())
                                                                        .replace("%WEAPON%",sword));
                                                      return;
                                                    }
                                                  }
                                                }
                                                else {
                                                  // Runs when counter reaches 0, after the last number has
                                                  // been shown. The decrement takes counter to -1, so the
                                                  // following run cancels the task.
                                                  targetPlayer.sendMessage(prefix
                                                                           + message2a
                                                                           .replace("%SENDER%",sender.getName())
                                                                           .replace("%TARGET%",targetPlayer.getName())
                                                                           .replace("%WEAPON%",sword));
                                                  // The requester's closing message goes out on the
                                                  // same run as message2a to the target. No further
                                                  // step numbers are shown after this.
                                                  sender.sendMessage(prefix
                                                                     + message2b
                                                                     .replace("%SENDER%",sender.getName())
                                                                     .replace("%TARGET%",targetPlayer.getName())
                                                                     .replace("%WEAPON%",sword));
                                                  // Moves counter from 0 to -1, which is the state the
                                                  // first branch of run checks for on the next run.
                                                  counter--;
                                                }
                                              }
                                            }, 0L,speed); 
                                            // The task first runs on the next tick, so the counter is reset before it starts
                                            counter = getConfig().getInt("options.countdown");
                                            // Returning true here keeps the usage text from
                                            // appearing after a countdown starts.
                                            return true;
                                          }
                                          else {
                                            // Only the dead case gets a message. Otherwise nothing
                                            // is sent, and control reaches the final return false.
                                            if (targetPlayer.isDead()) {
                                              sender.sendMessage(ChatColor.DARK_RED + "Error: "
                                                                 + ChatColor.RED
                                                                 + "Player must be alive.");
                                            }
                                          }
                                        }
                                      }
                                      else {
                                        // Sent while a countdown is running or waiting to run
                                        // anywhere on the server. After this message, control also
                                        // reaches the final return false.
                                        sender.sendMessage(ChatColor.DARK_RED + "Error: "
                                                           + ChatColor.RED
                                                           + "A countdown is already in progress.");
                                      }
                                    }
                                  }
                                    else {
                                      // Shown when the sender lacks the node stored under
                                      // permissions.sword. It is followed by the final return
                                      // false.
                                      sender.sendMessage(ChatColor.DARK_RED + "You do not have access to that command.");
                                    }
                                  }
                                // Reached by every path that did not return earlier, including
                                // command names that match no branch above.
                                return false;
                              }
  }
