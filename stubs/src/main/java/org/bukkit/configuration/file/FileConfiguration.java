// Stand-in for the Bukkit API's FileConfiguration, not the real one: YAML values by dotted path, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
  private final Map<String, Object> values;
  private final Map<String, Object> defaults = new LinkedHashMap<>();
  private boolean copyDefaults;

  private FileConfiguration(Map<String, Object> values) {
    this.values = values;
  }

  /** The file's values, or none where there is no file. */
  public static FileConfiguration load(File file) {
    try {
      Map<String, Object> values = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
      return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Writes the values, and with copyDefaults the defaults beneath them, creating the folder. */
  public void save(File file) {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    try {
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), new Yaml(options).dump(copyDefaults ? merge(defaults, values) : values));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Options options() {
    return new Options();
  }

  public class Options {
    public Options copyDefaults(boolean value) {
      copyDefaults = value;
      return this;
    }
  }

  @SuppressWarnings("unchecked")
  public void addDefault(String path, Object value) {
    Map<String, Object> map = defaults;
    String[] keys = path.split("\\.");
    for (int k = 0; k < keys.length - 1; k++) {
      map = (Map<String, Object>) map.computeIfAbsent(keys[k], key -> new LinkedHashMap<>());
    }
    map.put(keys[keys.length - 1], value);
  }

  public Object get(String path) {
    Object value = find(values, path);
    return value != null ? value : find(defaults, path);
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  /**
   * A value of another type gives 0 here even where a default exists; Bukkit's getInt falls back
   * to the numeric default in that case.
   */
  public int getInt(String path) {
    return get(path) instanceof Number number ? number.intValue() : 0;
  }

  /**
   * A value that is not a Boolean gives false here; Bukkit's getBoolean returns the Boolean
   * default when there is one.
   */
  public boolean getBoolean(String path) {
    return get(path) instanceof Boolean bool && bool;
  }

  public boolean contains(String path) {
    return get(path) != null;
  }

  private static Object find(Object map, String path) {
    for (String key : path.split("\\.")) {
      map = map instanceof Map<?, ?> section ? section.get(key) : null;
    }
    return map;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> merge(Map<String, Object> under, Map<String, Object> over) {
    Map<String, Object> merged = new LinkedHashMap<>(under);
    over.forEach((key, value) -> merged.merge(key, value, (low, high) -> low instanceof Map && high instanceof Map
        ? merge((Map<String, Object>) low, (Map<String, Object>) high) : high));
    return merged;
  }
}
