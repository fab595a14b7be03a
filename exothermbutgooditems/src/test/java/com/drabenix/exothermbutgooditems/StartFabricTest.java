/*
 * Starts a Fabric game in a temp directory and checks what the mod's start leaves behind. That
 * means the config file under config/exotherm, exactly one entry for each of the three key names
 * even after the options are loaded again, and the key defaults: sort 82 in category
 * exotherm:main, settings 79, and auto attack unbound.
 */
package com.drabenix.exothermbutgooditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;
import com.mojang.blaze3d.platform.InputConstants;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartFabricTest {
    @TempDir
    Path dir;

    @Test
    void startWritesTheConfigAndAppendsTheThreeKeysOnce() {
        Game game = GameFixture.fabric(dir);
        assertTrue(Files.exists(dir.resolve("config/exotherm/exothermbutgooditems.json")));

        // Loading the options a second time must not append the keys again. The count of one per
        // name checks this.
        game.client.options.load();
        for (String name : new String[] {"key.exothermbutgooditems.sort", "key.exothermbutgooditems.settings",
                "key.exothermbutgooditems.autoattack"}) {
            assertEquals(1, Arrays.stream(game.client.options.keyMappings).filter(k -> k.getName().equals(name)).count(), name);
        }
        KeyMapping sort = ExothermButGoodItemsClient.SORT_KEY;
        assertEquals("exotherm:main", sort.getCategory().id().toString());
        assertEquals(82, sort.getKey().getValue());
        assertEquals(79, ExothermButGoodItemsClient.SETTINGS_KEY.getKey().getValue());
        assertEquals(InputConstants.UNKNOWN, ExothermButGoodItemsClient.AUTO_ATTACK_KEY.getKey());
    }
}
