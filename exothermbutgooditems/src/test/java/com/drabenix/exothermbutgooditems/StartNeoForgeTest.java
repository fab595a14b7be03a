/*
 * Checks the NeoForge path on a single game started once in @BeforeAll and shared by every test,
 * so state carries from one test to the next. Tests that open a screen press 256 at the end so
 * that the next test starts with no screen open. Keys are registered through the mod bus into
 * GoodItemsClientShared, while ExothermButGoodItemsClient's field stays null. A posted
 * ServerTickEvent drives the shared tick, the screen event drives sorting, and both the settings
 * key and the mod list's config button open GoodItemsScreen.
 */
package com.drabenix.exothermbutgooditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;
import com.drabenix.exothermbutgooditems.client.GoodItemsClientShared;
import com.drabenix.exothermbutgooditems.client.GoodItemsScreen;

import host.Game;
import host.NeoForgeHost;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartNeoForgeTest {
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        // GameFixture.neoForge takes no directory, so the config file is looked up under
        // GameFixture.neoForgeDir.
        game = GameFixture.neoForge();
    }

    @Test
    void keysAreRegisteredThroughTheModBus() {
        assertTrue(Files.exists(GameFixture.neoForgeDir.resolve("config/exotherm/exothermbutgooditems.json")));
        assertTrue(Arrays.asList(game.client.options.keyMappings).contains(GoodItemsClientShared.SORT_KEY));
        assertTrue(Arrays.asList(game.client.options.keyMappings).contains(GoodItemsClientShared.SETTINGS_KEY));
        assertTrue(Arrays.asList(game.client.options.keyMappings).contains(GoodItemsClientShared.AUTO_ATTACK_KEY));
        assertEquals("exotherm:main", GoodItemsClientShared.SORT_KEY.getCategory().id().toString());
        // On this loader the Fabric client class's key field is never filled in.
        assertNull(ExothermButGoodItemsClient.SORT_KEY);
    }

    @Test
    void serverTickEventReachesTheSharedTick() {
        var inv = game.player.getInventory();
        // There are 5 dirt in hotbar slot 0 and 7 in main slot 20.
        inv.setItem(0, new ItemStack(Items.DIRT, 5));
        inv.setItem(20, new ItemStack(Items.DIRT, 7));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(game.server));
        // Slot 0 is emptied between the two ticks. The assertions expect the second tick to move
        // the dirt from slot 20 into slot 0.
        inv.setItem(0, ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(game.server));
        assertSame(Items.DIRT, inv.getItem(0).getItem());
        assertTrue(inv.getItem(20).isEmpty());
    }

    @Test
    void sortKeyInAContainerScreenSortsThroughTheScreenEvent() {
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(2, new ItemStack(Items.COBBLESTONE, 40));
        chest.setItem(7, new ItemStack(Items.COBBLESTONE, 30));
        chest.setItem(9, new ItemStack(Items.ARROW, 3));
        game.player.openChest(chest);
        game.tick();
        // Menu slot 0 is in the chest. The 40 and 30 cobblestone merge into 64 and 6, with the 3
        // arrows placed first.
        SortTest.pressSortOver(game, 0);
        SortTest.assertItems(chest, Items.ARROW, 3, Items.COBBLESTONE, 64, Items.COBBLESTONE, 6);
        // 256 closes the screen so that the shared game does not carry it into the next test.
        game.pressKey(256);
    }

    @Test
    void settingsKeyAndConfigButtonOpenTheSettingsScreen() {
        game.pressKey(79);
        game.tick();
        assertInstanceOf(GoodItemsScreen.class, game.client.gui.screen());
        // The first child of the settings screen is the vertical toggle, expected to read OFF.
        assertEquals("Vertical Sort: OFF", ((Button) game.client.gui.screen().children().get(0)).getMessage().getString());
        game.pressKey(256);
        assertNull(game.client.gui.screen());
        // The same screen also has to open from the mod list's config button.
        assertInstanceOf(GoodItemsScreen.class, NeoForgeHost.openConfigScreen(game));
        game.pressKey(256);
    }
}
