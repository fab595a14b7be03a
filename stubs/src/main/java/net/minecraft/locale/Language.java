// Stand-in for Minecraft's Language: the translations in force.
package net.minecraft.locale;

import java.util.Map;

public abstract class Language {
    /**
     * Starts empty, so lookups before inject get the key back; Minecraft starts with its bundled
     * English text.
     */
    private static Language instance = of(Map.of());

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    public static Language of(Map<String, String> storage) {
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }

            @Override
            public boolean has(String key) { return storage.containsKey(key); }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }
}
