// Stand-in host: reads the mod metadata each loader reads, fabric.mod.json and
// META-INF/neoforge.mods.toml, from the class path.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads every copy of a metadata resource on the system class path as UTF-8 text. fabric.mod.json
 * gives mixin configs (either plain strings or objects with a config field) and the class names of
 * each entrypoint kind. neoforge.mods.toml gives mixin configs and the URLs where it was found.
 */
public final class ModMetadata {
    private ModMetadata() {}

    private static List<String> read(String resource) {
        List<String> texts = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(resource))) {
                try (InputStream in = url.openStream()) {
                    texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }

    private static List<JsonObject> fabricMods() {
        List<JsonObject> mods = new ArrayList<>();
        for (String text : read("fabric.mod.json")) mods.add(JsonParser.parseString(text).getAsJsonObject());
        return mods;
    }

    public static List<String> fabricMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : fabricMods()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        return configs;
    }

    /** The class names of one kind of entrypoint: main, client or modmenu. */
    public static List<String> fabricEntrypoints(String kind) {
        List<String> classes = new ArrayList<>();
        for (JsonObject mod : fabricMods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) classes.add(entry.getAsString());
        }
        return classes;
    }

    /** The config of every [[mixins]] table. */
    public static List<String> neoForgeMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (String text : read("META-INF/neoforge.mods.toml")) {
            boolean inMixins = false;
            for (String line : text.split("\n")) {
                line = line.strip();
                // Unlike a real TOML parser, this stub only takes config lines under [[mixins]],
                // and only the text between their first and last quote.
                if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                else if (inMixins && line.startsWith("config")) configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        }
        return configs;
    }

    /** Where the NeoForge metadata lies, so the mod's classes beside it can be scanned. */
    public static List<URL> neoForgeMetadataUrls() {
        try {
            return Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
