/*
 * Holds the mod's settings as public static fields and stores them as pretty-printed JSON through
 * a private mirror class that Gson reads and writes. The config folder comes from the override
 * given to init, else from whichever mod loader is found by reflection, else a relative config
 * folder, and it is worked out again on every call. load first moves a file from the folder root
 * into the exotherm subfolder. It then either writes the current values when no file exists, or
 * copies clamped values from the file into the static fields. save clamps again and writes the
 * fields back, logging instead of throwing when that fails.
 */
package com.drabenix.exothermbutgooditems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoodItemsConfig {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by example-author CC-BY-ND-4.0";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "exothermbutgooditems.json";
    /**
     * Set by init; when non-null it takes precedence over loader detection in baseDir.
     */
    private static Path configDirOverride = null;

    /**
     * Live settings that other code reads and writes directly; changes reach disk only when save
     * runs, and load overwrites them from the file.
     */
    public static boolean vertical = false;
    public static boolean autoRefill = true;
    public static boolean autoSwap = true;
    /**
     * Kept within 1 to 10 by load and save, e.g. a stored 0 becomes 1 and 15 becomes 10.
     */
    public static int autoSwapAt = 1;
    public static boolean mendingMostDamaged = true;
    public static boolean elytraAutoLand = true;
    public static boolean smarterElytra = true;
    /**
     * Kept within 0 to 100 by load and save.
     */
    public static int smarterElytraSensitivity = 50;
    /**
     * The three mode fields are each kept within 0 to 2, and load also keeps autoSwitchMode in
     * step with the other two.
     */
    public static int autoSwitchMode = 0;
    public static int autoToolMode = 0;
    public static int autoWeaponMode = 0;
    public static boolean autoAttack = false;
    public static boolean pickupBlocker = false;
    /**
     * Insertion order is kept, so the JSON array lists entries in the order they were added.
     */
    public static Set<String> blockedItems = new LinkedHashSet<>();

    private GoodItemsConfig() {}

    /**
     * Applies to every later path lookup, so it must run before load or save to steer where they
     * read and write.
     */
    public static void init(Path configDir) {
        configDirOverride = configDir;
    }

    /**
     * Each loader class is looked up by name, so none has to be present. A missing class or member
     * throws a ReflectiveOperationException and control falls to the next choice, ending at the
     * relative path config.
     */
    private static Path baseDir() {
        if (configDirOverride != null) return configDirOverride;
        try {
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = fabricLoader.getMethod("getInstance").invoke(null);
            return (Path) instance.getClass().getMethod("getConfigDir").invoke(instance);
        } catch (ReflectiveOperationException ignored) {
            try {
                Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
                Object path = fmlPaths.getField("CONFIGDIR").get(null);
                return (Path) path.getClass().getMethod("get").invoke(path);
            } catch (ReflectiveOperationException ignored2) {
                return Path.of("config");
            }
        }
    }

    private static Path configPath() {
        // Gives <config>/exotherm/exothermbutgooditems.json, while oldPath is the same name
        // directly in <config>.
        return baseDir().resolve("exotherm").resolve(FILE_NAME);
    }

    private static Path oldPath() {
        return baseDir().resolve(FILE_NAME);
    }

    private static void migrateIfNeeded() {
        Path old = oldPath();
        Path newPath = configPath();
        // Moves only when the new file is absent, so an existing file is never overwritten; a
        // failed move is ignored and load then treats the new file as missing.
        if (Files.exists(old) && !Files.exists(newPath)) {
            try {
                Files.createDirectories(newPath.getParent());
                Files.move(old, newPath);
            } catch (IOException ignored) {}
        }
    }

    public static void load() {
        migrateIfNeeded();
        Path path = configPath();
        // With no file, the current field values are written as a fresh file; on first start these
        // are the field initializers.
        if (!Files.exists(path)) { save(); return; }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Keys missing from the JSON keep the defaults set in Data. An empty file yields null,
            // which leaves every field untouched.
            Data data = GSON.fromJson(reader, Data.class);
            if (data != null) {
                vertical = data.vertical;
                autoRefill = data.autoRefill;
                autoSwap = data.autoSwap;
                autoSwapAt = Math.clamp(data.autoSwapAt, 1, 10);
                mendingMostDamaged = data.mendingMostDamaged;
                elytraAutoLand = data.elytraAutoLand;
                smarterElytra = data.smarterElytra;
                smarterElytraSensitivity = Math.clamp(data.smarterElytraSensitivity, 0, 100);
                autoSwitchMode = Math.clamp(data.autoSwitchMode, 0, 2);
                autoToolMode = Math.clamp(data.autoToolMode, 0, 2);
                autoWeaponMode = Math.clamp(data.autoWeaponMode, 0, 2);
                autoAttack = data.autoAttack;
                pickupBlocker = data.pickupBlocker;
                // The set is replaced, not merged, and a JSON null for the list leaves it empty.
                blockedItems.clear();
                if (data.blockedItems != null) blockedItems.addAll(data.blockedItems);
                // A file with only autoSwitchMode set spreads it to both sub-modes, e.g. switch 2,
                // tool 0, weapon 0 becomes 2, 2, 2.
                if (autoSwitchMode != 0 && autoToolMode == 0 && autoWeaponMode == 0) {
                    autoToolMode = autoSwitchMode;
                    autoWeaponMode = autoSwitchMode;
                }
                // The reverse case: sub-modes set while the switch is off turns the switch on at
                // the larger sub-mode, e.g. tool 1 and weapon 2 give autoSwitchMode 2. The two
                // checks need opposite autoSwitchMode values, so they never both fire, and healed
                // values stay in memory until the next save.
                if (autoSwitchMode == 0 && (autoToolMode != 0 || autoWeaponMode != 0)) {
                    autoSwitchMode = Math.clamp(Math.max(autoToolMode, autoWeaponMode), 0, 2);
                    GoodItemsShared.LOGGER.info(
                        "[EXOTHERM-BUT-GOODITEMS] healed autoswitch gate flag to {}", autoSwitchMode
                    );
                }
            }
        } catch (IOException | JsonSyntaxException exception) {
            // A read or parse failure happens before any field is assigned, so the previous values
            // stay in place.
            GoodItemsShared.LOGGER.warn(
                "[EXOTHERM-BUT-GOODITEMS] could not read config/{}, using defaults",
                FILE_NAME,
                exception
            );
        }
    }

    public static void save() {
        Data data = new Data();
        data.vertical = vertical;
        data.autoRefill = autoRefill;
        data.autoSwap = autoSwap;
        // Clamping here stops out-of-range values set in memory from reaching the file.
        data.autoSwapAt = Math.clamp(autoSwapAt, 1, 10);
        data.mendingMostDamaged = mendingMostDamaged;
        data.elytraAutoLand = elytraAutoLand;
        data.smarterElytra = smarterElytra;
        data.smarterElytraSensitivity = Math.clamp(smarterElytraSensitivity, 0, 100);
        data.autoSwitchMode = Math.clamp(autoSwitchMode, 0, 2);
        data.autoToolMode = Math.clamp(autoToolMode, 0, 2);
        data.autoWeaponMode = Math.clamp(autoWeaponMode, 0, 2);
        data.autoAttack = autoAttack;
        data.pickupBlocker = pickupBlocker;
        // A new set, so the written data does not change with later edits to blockedItems.
        data.blockedItems = new LinkedHashSet<>(blockedItems);
        try {
            // Creates the exotherm folder first, because opening the writer fails when the parent
            // folder does not exist.
            Files.createDirectories(configPath().getParent());
            try (Writer writer = Files.newBufferedWriter(configPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException exception) {
            GoodItemsShared.LOGGER.warn(
                "[EXOTHERM-BUT-GOODITEMS] could not write config/{}",
                FILE_NAME,
                exception
            );
        }
    }

    /**
     * Field names are the JSON keys and the initializers are the defaults for absent keys; each
     * static setting has one matching field here.
     */
    private static final class Data {
        boolean vertical = false;
        boolean autoRefill = true;
        boolean autoSwap = true;
        int autoSwapAt = 1;
        boolean mendingMostDamaged = true;
        boolean elytraAutoLand = true;
        boolean smarterElytra = true;
        int smarterElytraSensitivity = 50;
        int autoSwitchMode = 0;
        int autoToolMode = 0;
        int autoWeaponMode = 0;
        boolean autoAttack = false;
        boolean pickupBlocker = false;
        Set<String> blockedItems = new LinkedHashSet<>();
    }
}
