// Stand-in for the Paper server: a map of keys to values, where a nested map is a section of its own.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public ConfigurationSection createSection(String key) {
        ConfigurationSection section = new ConfigurationSection();
        values.put(key, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        Object value = values.get(key);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String key, String def) {
        Object value = values.get(key);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public double getDouble(String key, double def) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    // Sections become plain maps for the YAML writer, and plain maps become sections when read.
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection ? ((ConfigurationSection) v).toMap() : v));
        return out;
    }

    protected void fromMap(Map<?, ?> map) {
        map.forEach((k, v) -> {
            if (v instanceof Map) {
                createSection(String.valueOf(k)).fromMap((Map<?, ?>) v);
            } else {
                set(String.valueOf(k), v);
            }
        });
    }
}
