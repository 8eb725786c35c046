/*
 * Stand-in for the server's YamlConfiguration, not the real API. Keys keep the file's order and
 * are read as text; a path such as "a.b" names key b under key a, unless "a.b" is a key itself.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {

	private Map<String, Object> values = new LinkedHashMap<>();

	/** A missing file gives an empty configuration; one that can't be read is reported. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try(Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Object loaded = new Yaml().load(reader);
			if(loaded instanceof Map) config.values = section((Map<?, ?>) loaded);
		}catch(FileNotFoundException e) {
		}catch(IOException | YAMLException e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<>();
		map.forEach((key, value) -> section.put(String.valueOf(key), value instanceof Map ? section((Map<?, ?>) value) : value));
		return section;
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

	/** The top-level keys, or with deep every path below them too. */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		addKeys(keys, "", values, deep);
		return keys;
	}

	private static void addKeys(Set<String> keys, String prefix, Map<?, ?> section, boolean deep) {
		section.forEach((key, value) -> {
			keys.add(prefix + key);
			if(deep && value instanceof Map) addKeys(keys, prefix + key + ".", (Map<?, ?>) value, true);
		});
	}

	private Object get(String path) {
		if(values.containsKey(path)) return values.get(path);
		Object value = values;
		for(String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	/** The list at the path, or null where there is none. */
	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	/** The list at the path with each item as text, or an empty list where there is none. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		List<?> value = getList(path);
		if(value != null) value.forEach(item -> list.add(String.valueOf(item)));
		return list;
	}
}
