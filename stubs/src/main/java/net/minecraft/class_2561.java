/*
 * Plain stand-in for Minecraft's text component (Minecraft can't be had here): a literal text, or
 * a translation key with arguments that getString() resolves from the assets/<mod id>/lang/en_us.json
 * files of the mods on the class path, as a server does.
 */
package net.minecraft;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    private static Map<String, String> language;
    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Text.literal */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, new Object[0]);
    }

    /** Text.translatable */
    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    /** Text.translatable with arguments */
    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    public String getString() {
        if (key == null) {
            return literal;
        }
        String template = language().getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof class_2561 ? ((class_2561) args[i]).getString() : args[i];
        }
        try {
            return String.format(template, values);
        } catch (RuntimeException e) {
            return template;
        }
    }

    /**
     * Here toString gives the resolved string. Minecraft's text gives a debug form of its content
     * and style instead, and startSelector relies on this when it matches options by their
     * toString.
     */
    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            ObjectMapper json = new ObjectMapper();
            ClassLoader loader = class_2561.class.getClassLoader();
            try {
                Enumeration<URL> mods = loader.getResources("fabric.mod.json");
                while (mods.hasMoreElements()) {
                    String id = json.readTree(mods.nextElement()).path("id").asText();
                    try (InputStream in = loader.getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
                        if (in != null) {
                            language.putAll(json.readValue(in, new TypeReference<Map<String, String>>() { }));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return language;
    }
}
