package com.example.autobackupmod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Multi-language support system.
 * Language files are stored under assets/autobackupmod/lang/[langCode].json
 * Supported: en_us, ar_sa, fr_fr, zh_cn, de_de
 * Default: auto (English as fallback)
 */
public class ModTranslations {
    /**
     * Filled once in the static block and only read afterwards; a language whose file is missing
     * or fails to parse is simply absent.
     */
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private static final String[] SUPPORTED_LANGUAGES = {"en_us", "ar_sa", "fr_fr", "zh_cn", "de_de"};
    private static String currentLanguage = "auto";

    static {
        // Load all language files
        for (String lang : SUPPORTED_LANGUAGES) {
            loadLanguage(lang);
        }
    }

    private static void loadLanguage(String langCode) {
        String path = "/assets/autobackupmod/lang/" + langCode + ".json";
        try (InputStream is = ModTranslations.class.getResourceAsStream(path)) {
            if (is != null) {
                // Gson returns null for an empty file, which makes translations.size() throw; the
                // catch below logs it and that language stays unloaded.
                Map<String, String> translations = new Gson().fromJson(
                    new InputStreamReader(is, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>(){}.getType()
                );
                LANGUAGES.put(langCode, translations);
                System.out.println("[AutoBackupMod] Loaded language: " + langCode + " (" + translations.size() + " keys)");
            } else {
                System.err.println("[AutoBackupMod] Language file not found: " + path);
            }
        } catch (Exception e) {
            System.err.println("[AutoBackupMod] Error loading language " + langCode + ": " + e.getMessage());
        }
    }

    /**
     * Set the current language. Use "auto" for default English fallback.
     */
    public static void setLanguage(String lang) {
        // Normalised to lower case so "EN_US" finds the "en_us" entry; null falls back to auto
        // mode.
        currentLanguage = lang != null ? lang.toLowerCase().trim() : "auto";
    }

    public static boolean isAutoMode() {
        return "auto".equals(currentLanguage);
    }

    /**
     * Get a translated string by key, with optional format arguments.
     */
    public static String get(String key, Object... args) {
        // In auto mode, use English as the language
        String lang = currentLanguage;
        if ("auto".equals(lang)) {
            lang = "en_us";
        }

        Map<String, String> translations = LANGUAGES.get(lang);
        if (translations == null) {
            translations = LANGUAGES.get("en_us");
        }

        String template = translations != null ? translations.get(key) : null;

        // Fallback to en_us if key not found in selected language
        if (template == null) {
            Map<String, String> enTranslations = LANGUAGES.get("en_us");
            template = enTranslations != null ? enTranslations.get(key) : key;
        }

        if (template == null) return key;

        // With no arguments the template is returned as is, so a literal % in it needs no
        // escaping.
        if (args.length > 0) {
            try {
                // A template whose placeholders do not match the arguments is returned unformatted
                // instead of throwing.
                return String.format(template, args);
            } catch (Exception e) {
                return template;
            }
        }
        return template;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    public static String[] getSupportedLanguages() {
        // Returns the internal array, so a caller changing it changes this list for everyone.
        return SUPPORTED_LANGUAGES;
    }
}
