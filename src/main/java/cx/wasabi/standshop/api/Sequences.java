/*
 * Static, case-insensitive registry of sequences by name, shared across the plugin: every lookup
 * and add lowercases the name, and adding an existing name replaces it. getAll and getNames return
 * copies, while getMappings returns the live map.
 */
package cx.wasabi.standshop.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Sequences {

    private static final HashMap<String, Sequence> sqs = new HashMap<>();

    public static HashMap<String, Sequence> getMappings() {
        return sqs;
    }

    public static List<Sequence> getAll() {
        return new ArrayList<>(sqs.values());
    }

    public static List<String> getNames() {
        return new ArrayList<>(sqs.keySet());
    }

    public static Sequence fromName(String name) {
        name = name.toLowerCase();
        return sqs.get(name);
    }

    public static boolean hasName(String name) {
        name = name.toLowerCase();
        return fromName(name) != null;
    }

    public static void add(String name, Sequence sequence) {
        name = name.toLowerCase();
        sqs.put(name, sequence);
    }

    public static void clear() {
        sqs.clear();
    }

}
