// Stand-in for Minecraft's LanguageManager: on reload, the selected language, over en_us, from
// each namespace of the resources becomes the language in force.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class LanguageManager {
    private String currentCode;

    public LanguageManager(String code) {
        this.currentCode = code;
    }

    public void setSelected(String code) { currentCode = code; }

    public void onResourceManagerReload(ResourceManager manager) {
        Map<String, String> storage = new HashMap<>();
        for (String code : new String[] {"en_us", currentCode}) for (String namespace : manager.getNamespaces()) {
            Optional<InputStream> in = manager.open(Identifier.fromNamespaceAndPath(namespace, "lang/" + code + ".json"));
            if (in.isEmpty()) continue;
            try (InputStreamReader reader = new InputStreamReader(in.get(), StandardCharsets.UTF_8)) {
                storage.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
            } catch (IOException e) {
                // A language file that fails to read stops the whole reload here, while the game's
                // client language loading logs a warning and skips that file.
                throw new UncheckedIOException(e);
            }
        }
        Language.inject(Language.of(storage));
    }
}
