/*
 * Tests the Sword Asker plug-in by loading it from target/classes into a scripted server and
 * feeding that server text lines such as join, op, kill, quit and "as NAME command". Each test
 * gets a fresh server and a fresh temporary plugins folder from start, and moves time forward only
 * through tick. Assertions read the messages kept by each sender. edit rewrites config.yml as
 * plain text, so a change takes effect only after a reload command or a restart.
 */
package me.torvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives the plug-in as the stand-in server loads it, from target/classes. */
class MainTest {
  static final String PREFIX = "§c[Sword Asker] ";
  static final String NO_ACCESS = "§4You do not have access to that command.";
  /**
   * The request text says five seconds even when the sword name or countdown changes, as the Axe
   * test shows.
   */
  static final String ASKED = PREFIX + "§a--- §9Alice §ahas asked for your §9Sword§a, please hand it over, you have five seconds. ---";
  static final String DEATH = PREFIX + "§a--- §9Bob §ahas resisted arrest. §cReason: §9Death§a, terminating countdown. ---";

  /**
   * JUnit supplies a new empty folder for each test, so a config.yml left by one test never
   * reaches another.
   */
  @TempDir
  File plugins;
  Server server;
  Path config;

  @BeforeEach
  void start() throws Exception {
    server = new Server();
    // Loading also enables the plug-in, which writes config.yml into its data folder under
    // plugins.
    server.getPluginManager().loadPlugin(new File("target/classes"), plugins);
    config = plugins.toPath().resolve("SwordAsker/config.yml");
  }

  void run(String... lines) {
    for (String line : lines) {
      // handle returns false after "stop"; the return value is ignored here, so later lines still
      // run.
      server.handle(line);
    }
  }

  void tick(int ticks) {
    for (int k = 0; k < ticks; k++) {
      // No sleep happens here, so a countdown of many ticks finishes at once.
      server.getScheduler().tick();
    }
  }

  List<String> received(String name) {
    // Any name other than "console" must belong to an online player; an offline or unknown name
    // gives null and a NullPointerException.
    CommandSender sender = name.equals("console") ? server.getConsoleSender() : server.getPlayerExact(name);
    return sender.received;
  }

  String last(String name) {
    List<String> received = received(name);
    // Throws if the sender has received nothing yet.
    return received.get(received.size() - 1);
  }

  void edit(String from, String to) throws Exception {
    // This is a literal text replace, so a "from" that differs from the default text changes
    // nothing and raises no error.
    Files.writeString(config, Files.readString(config).replace(from, to));
  }

  static String counter(int count) {
    // For example, counter(5) gives PREFIX + "§a--- §95 §a---".
    return PREFIX + "§a--- §9" + count + " §a---";
  }

  @Test
  void enableWritesEveryDefaultAndKeepsEditsAndLogs() throws Exception {
    List<String> log = new ArrayList<>();
    Handler handler = new Handler() {
      public void publish(LogRecord record) {
        log.add(record.getMessage());
      }

      public void flush() {}

      public void close() {}
    };
    Logger.getLogger("Minecraft").addHandler(handler);
    Map<String, Map<String, Object>> written = new Yaml().load(Files.readString(config));
    // SnakeYAML keeps the file's key order, so this checks the order of the sections as well as
    // their names.
    assertEquals(List.of("commands", "messages", "permissions", "options"), List.copyOf(written.keySet()));
    assertEquals(List.of(1, 8, 3, 5), written.values().stream().map(Map::size).toList());
    assertEquals(30, written.get("options").get("speed"));
    edit("countdown: 5", "countdown: 3");
    run("stop");
    // Restarting on the same folder reads the edited file back; "countdown: 3" surviving the
    // restart shows that the edit is kept and not overwritten by the defaults.
    start();
    run("stop");
    Logger.getLogger("Minecraft").removeHandler(handler);
    assertTrue(Files.readString(config).contains("countdown: 3"));
    // No first "Enabled" line appears, because the handler is attached only after the first server
    // has already enabled the plug-in.
    assertEquals(List.of("[Sword Asker] has been Disabled", "[Sword Asker] has been Enabled",
        "[Sword Asker] has been Disabled"), log);
  }

  @Test
  void swordCountsDownThenWarnsAndEnds() {
    run("join Alice", "op Alice", "join Bob", "as Alice sword Bob");
    assertEquals(ASKED, last("Bob"));
    assertEquals(PREFIX + "§a--- The §9Sword §awas requested from §9Bob§a, a countdown will now commence. ---",
        received("Alice").get(0));
    // Tasks first run at least one tick after they are scheduled, so counter 5 appears only after
    // this tick.
    tick(1);
    for (int count = 5; count >= 1; count--) {
      assertEquals(counter(count), last("Alice"));
      assertEquals(counter(count), last("Bob"));
      // Each number stays for 30 ticks: after 29 ticks Bob still sees the same count, and the 30th
      // tick shows the next number. Five counts take 150 ticks.
      tick(29);
      assertEquals(counter(count), last("Bob"));
      tick(1);
    }
    assertEquals(PREFIX + "§a--- If you did not hand over the §9Sword §ato §9Alice§a, you will be jailed. ---", last("Bob"));
    assertEquals(PREFIX + "§a--- If you did not receive the sword from §9Bob§a, take action. ---", last("Alice"));
    tick(30);
    // A fresh request succeeding, with no "already in progress" error, shows the first countdown
    // has ended.
    run("as Alice sword Bob");
    assertEquals(ASKED, last("Bob"));
  }

  @Test
  void resistEndsTheCountdown() throws Exception {
    run("join Alice", "op Alice", "join Bob", "join Carol", "as Alice sword Bob");
    tick(1);
    run("kill Bob");
    tick(30);
    assertEquals(DEATH, last("Alice"));
    // Rejoining replaces the dead Bob with a healthy player; 90 further ticks add nothing for
    // Alice, so the countdown really stopped.
    run("join Bob");
    tick(90);
    assertEquals(DEATH, last("Alice"));
    // With the default resistbroadcast of false, the resist message reaches only the requester.
    assertEquals(List.of(), received("Carol"));

    run("as Alice sword Bob", "quit Bob");
    tick(1);
    assertEquals(PREFIX + "§a--- §9Bob §ahas resisted arrest. §cReason: §9Offline§a, terminating countdown. ---", last("Alice"));

    edit("resistbroadcast: false", "resistbroadcast: true");
    // The reload runs as the console, which has every permission.
    run("swordaskerreload", "join Bob", "as Alice sword Bob", "kill Bob");
    tick(1);
    for (String name : List.of("Alice", "Carol", "console")) {
      assertEquals(DEATH, last(name));
    }
  }

  @Test
  void reloadMakesAnEditCount() throws Exception {
    run("join Alice", "op Alice", "join Bob", "join Carol");
    edit("sword: Sword", "sword: Axe");
    // Carol is not op, so she is refused; Alice's later request picks up the edited sword name.
    run("as Alice swordaskerreload", "as Carol swordaskerreload", "as Alice sword Bob");
    assertEquals(PREFIX + "§a--- Configuration File Reloaded. ---", received("Alice").get(0));
    assertEquals(List.of(NO_ACCESS), received("Carol"));
    assertEquals(PREFIX + "§a--- §9Alice §ahas asked for your §9Axe§a, please hand it over, you have five seconds. ---",
        last("Bob"));
  }

  @Test
  void infoIsForTheConsole() {
    run("join Alice", "op Alice", "join Carol", "swordaskerinfo", "as Alice swordaskerinfo", "as Carol swordaskerinfo");
    // The console receives 8 lines; the op player and the non-op player get only refusals.
    assertEquals(8, received("console").size());
    assertEquals("§a ----*- ----*- ** §9Sword Asker v1.7.23§a ** -*---- -*----", received("console").get(0));
    assertEquals(List.of("§cThat command can only be executed by the console."), received("Alice"));
    assertEquals(List.of(NO_ACCESS), received("Carol"));
  }

  @Test
  void swordRefusesBadRequests() throws Exception {
    String error = "§4Error: §c";
    run("join Alice", "op Alice", "join Bob", "join Carol", "sword Bob");
    assertEquals("§cThat command can only be executed by a player.", last("console"));
    run("as Carol sword Bob");
    // The usage line follows NO_ACCESS because the command reported failure.
    assertEquals(List.of(NO_ACCESS, "/sword <player>"), received("Carol"));
    // "alice" shows the self check ignores case, "Bo" shows that only a whole name is found, and
    // the dead Carol is refused as not alive.
    run("as Alice sword", "as Alice sword Bob Carol", "as Alice sword alice", "as Alice sword Bo", "kill Carol",
        "as Alice sword Carol");
    assertEquals(List.of(error + "Very few arguments.", "/sword <player>", error + "Too many arguments.",
        "/sword <player>", error + "You cannot hand over a weapon to yourself.", error + "Player not found.",
        error + "Player must be alive.", "/sword <player>"), received("Alice"));

    edit("askself: false", "askself: true");
    run("swordaskerreload", "as Alice sword Alice", "as Alice sword Bob");
    // Alice already holds eight messages. As both asker and target, the self-request adds indexes
    // 8 and 9, and no tick passes before the second request fails at index 10.
    assertEquals(PREFIX + "§a--- The §9Sword §awas requested from §9Alice§a, a countdown will now commence. ---",
        received("Alice").get(9));
    assertEquals(error + "A countdown is already in progress.", received("Alice").get(10));
  }
}
