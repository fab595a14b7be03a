/*
 * Checks GoodItemsConfig's file handling against a temporary directory: writing defaults, a save
 * and load round trip, moving a file from the directory root into the exotherm folder, clamping
 * out-of-range numbers, syncing the shared and per-kind switch modes, and ignoring broken JSON.
 * Each test resets the static values and points the config at its own directory. The load helper
 * writes the given JSON to the config path, then calls GoodItemsConfig.load.
 */
package com.drabenix.exothermbutgooditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path dir;
    Path file;

    @BeforeEach
    void pointAtTempDir() {
        // The fields are static, so values left by other tests are reset before each one.
        GameFixture.resetConfig();
        GoodItemsConfig.init(dir);
        file = dir.resolve("exotherm/exothermbutgooditems.json");
    }

    private void load(String json) throws IOException {
        // The exotherm folder may not exist yet, so it is created before the file is written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        GoodItemsConfig.load();
    }

    @Test
    void firstLoadWritesDefaultsAndSaveReadsBack() throws IOException {
        // With no file present, loading writes the defaults: autoSwapAt 1, sensitivity 50,
        // autoRefill on.
        GoodItemsConfig.load();
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(1, written.get("autoSwapAt").getAsInt());
        assertEquals(50, written.get("smarterElytraSensitivity").getAsInt());
        assertTrue(written.get("autoRefill").getAsBoolean());

        GoodItemsConfig.vertical = true;
        GoodItemsConfig.blockedItems.add("minecraft:dirt");
        GoodItemsConfig.save();
        // Resetting between save and load proves the values came from the file, not from memory.
        GameFixture.resetConfig();
        GoodItemsConfig.load();
        assertTrue(GoodItemsConfig.vertical);
        assertTrue(GoodItemsConfig.blockedItems.contains("minecraft:dirt"));
    }

    @Test
    void oldFileMovesIntoExothermFolderUnlessANewOneExists() throws IOException {
        Files.writeString(dir.resolve("exothermbutgooditems.json"), "{\"vertical\": true}");
        GoodItemsConfig.load();
        assertTrue(GoodItemsConfig.vertical);
        // An old file in the root is read and moved into the exotherm folder.
        assertFalse(Files.exists(dir.resolve("exothermbutgooditems.json")));

        Files.writeString(dir.resolve("exothermbutgooditems.json"), "{\"vertical\": false}");
        GoodItemsConfig.load();
        // Once the new file exists, a root file is left in place and not read: vertical stays
        // true.
        assertTrue(GoodItemsConfig.vertical);
        assertTrue(Files.exists(dir.resolve("exothermbutgooditems.json")));
    }

    @Test
    void outOfRangeValuesAreClamped() throws IOException {
        load("{\"autoSwapAt\": 25, \"smarterElytraSensitivity\": 150, \"autoToolMode\": 7}");
        // 25 becomes 10, 150 becomes 100, 7 becomes 2, and -3 becomes 1.
        assertEquals(10, GoodItemsConfig.autoSwapAt);
        assertEquals(100, GoodItemsConfig.smarterElytraSensitivity);
        assertEquals(2, GoodItemsConfig.autoToolMode);
        load("{\"autoSwapAt\": -3}");
        assertEquals(1, GoodItemsConfig.autoSwapAt);
    }

    @Test
    void sharedModeAndGateHealEachOther() throws IOException {
        load("{\"autoSwitchMode\": 2}");
        // Setting only the shared mode to 2 sets both the tool and the weapon modes to 2.
        assertEquals(2, GoodItemsConfig.autoToolMode);
        assertEquals(2, GoodItemsConfig.autoWeaponMode);
        load("{\"autoToolMode\": 1, \"autoWeaponMode\": 2}");
        // With tool 1 and weapon 2 the shared mode comes out 2, and the tool keeps its own 1.
        assertEquals(2, GoodItemsConfig.autoSwitchMode);
        assertEquals(1, GoodItemsConfig.autoToolMode);
    }

    @Test
    void unreadableJsonLeavesValuesAsTheyWere() throws IOException {
        GoodItemsConfig.vertical = true;
        GoodItemsConfig.autoSwapAt = 4;
        // Truncated JSON cannot be parsed, so the earlier values are kept.
        load("{\"vertical\": false, \"autoSwapAt\": ");
        assertTrue(GoodItemsConfig.vertical);
        assertEquals(4, GoodItemsConfig.autoSwapAt);
    }
}
