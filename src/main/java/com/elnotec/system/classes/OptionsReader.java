package com.elnotec.system.classes;

import java.util.HashMap;

/**
 * Reads engine options, falling back to a default for an option that was not given.
 */
public class OptionsReader {
    private final HashMap<String, Object> options;

    public OptionsReader(HashMap<String, Object> options) {
        this.options = options;
    }

    public Object get(String key, Object defaultValue) {
        if (options == null || options.get(key) == null) {
            return defaultValue;
        }
        return options.get(key);
    }
}
