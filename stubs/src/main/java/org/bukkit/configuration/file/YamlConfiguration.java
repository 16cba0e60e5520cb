// Stand-in for the Paper server: a configuration read from and written to a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class YamlConfiguration extends ConfigurationSection {
    public void load(File file) throws IOException, InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(Files.readString(file.toPath()));
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException(file + " does not hold a map of keys");
        }
        values.clear();
        if (root != null) {
            fromMap((Map<?, ?>) root);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // An empty configuration is written as {} here, where Bukkit writes an empty file.
        Files.writeString(file.toPath(), values.isEmpty() ? "{}\n" : new Yaml(options).dump(toMap()),
                StandardCharsets.UTF_8);
    }
}
