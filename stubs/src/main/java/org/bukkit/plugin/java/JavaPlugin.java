// Stand-in for the Bukkit API's JavaPlugin, not the real one: a plug-in's config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public abstract class JavaPlugin implements Plugin {
  private final File configFile = new File(PluginManager.loadingDataFolder, "config.yml");
  private FileConfiguration config;

  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    config = FileConfiguration.load(configFile);
  }

  public void saveConfig() {
    getConfig().save(configFile);
  }

  public Server getServer() {
    return Bukkit.getServer();
  }
}
