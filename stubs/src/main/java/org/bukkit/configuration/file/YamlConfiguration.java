/*
 * Stand-in for the server's YamlConfiguration, not the real API. Keys keep the file's order and
 * are read as text. A nested map stays the value of its key: the plug-in's files are flat.
 * SnakeYAML reads and writes the YAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();

	/** A missing file gives an empty configuration; one that can't be read is reported. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try(Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Object loaded = new Yaml().load(reader);
			if(loaded instanceof Map) ((Map<?, ?>) loaded).forEach((key, value) -> config.values.put(String.valueOf(key), value));
		}catch(FileNotFoundException e) {
		}catch(IOException | YAMLException e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	/** Writes the file, creating its missing parent folders. */
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}

	/** The keys in the file's order; with no sections below them, deep gives the same keys. */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	/** The list at the path with each item as text, or an empty list where there is none. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if(values.get(path) instanceof List<?> value) value.forEach(item -> list.add(String.valueOf(item)));
		return list;
	}
}
