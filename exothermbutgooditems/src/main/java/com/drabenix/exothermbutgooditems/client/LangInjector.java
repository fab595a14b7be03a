package com.drabenix.exothermbutgooditems.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;

/**
 * Puts the mod's own translations over the game's language in force. The en_us file is read first
 * and the file for the selected code on top of it, so keys missing from that file, or a code the
 * mod has no file for, fall back to en_us.
 */
public final class LangInjector {
    private static final Gson GSON = new Gson();

    private LangInjector() {}

    public static void apply(String code) {
        Map<String, String> ours = read("en_us");
        if (code != null && !code.equals("en_us")) ours.putAll(read(code));
        if (ours.isEmpty()) return;
        Language base = Language.getInstance();
        Language.inject(new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                String own = ours.get(key);
                return own != null ? own : base.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return ours.containsKey(key) || base.has(key);
            }
        });
    }

    /** An empty map when the mod has no file for the code. */
    private static Map<String, String> read(String code) {
        String path = "/assets/exothermbutgooditems/lang/" + code + ".json";
        try (InputStream in = LangInjector.class.getResourceAsStream(path)) {
            if (in == null) return new HashMap<>();
            Map<String, String> map = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            return map == null ? new HashMap<>() : new HashMap<>(map);
        } catch (IOException e) {
            return new HashMap<>();
        }
    }
}
