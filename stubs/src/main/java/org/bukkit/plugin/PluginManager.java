// Stand-in for the Bukkit API's PluginManager, not the real one: loads plug-ins and holds their commands.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
  /** The data folder of the plug-in being created; JavaPlugin's constructor takes it. */
  public static File loadingDataFolder;
  private final List<Plugin> plugins = new ArrayList<>();
  private final Map<String, Command> commands = new HashMap<>();

  /**
   * Reads plugin.yml from a jar or class folder, creates its main class in the data folder
   * pluginsFolder/name, registers its commands and enables it.
   */
  @SuppressWarnings("unchecked")
  public Plugin loadPlugin(File file, File pluginsFolder) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
    Map<String, Object> description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new Yaml().load(in);
    }
    loadingDataFolder = new File(pluginsFolder, (String) description.get("name"));
    loadingDataFolder.mkdirs();
    Plugin plugin = (Plugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
    Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
    declared.forEach((name, entry) -> commands.put(name.toLowerCase(), new Command(name, entry.get("usage"), plugin)));
    plugins.add(plugin);
    plugin.onEnable();
    return plugin;
  }

  public Command getCommand(String label) {
    return commands.get(label.toLowerCase());
  }

  public void disablePlugins() {
    plugins.forEach(Plugin::onDisable);
  }
}
