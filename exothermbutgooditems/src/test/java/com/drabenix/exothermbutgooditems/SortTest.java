/*
 * Checks sorting from start to finish on a Fabric game that GameFixture builds in a fresh temp
 * directory. Before each test a 27-slot chest gets 12 dirt, two cobblestone stacks (40 and 30) and
 * 16 arrows in scattered slots. A sort is started in one of three ways: by pointing at a menu slot
 * and pressing the sort key through pressSortOver, by calling GoodItemsShared.onSortSignal
 * directly, or by sending a button-click packet. assertItems then checks the chest slot by slot.
 * The cases cover a chest, the player's own inventory, vertical layout, a container whose slots
 * refuse items, an index outside the menu, and keys that must reach the screen unchanged.
 */
package com.drabenix.exothermbutgooditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SortTest {
    @TempDir
    Path dir;
    Game game;
    SimpleContainer chest;

    @BeforeEach
    void openMixedChest() {
        game = GameFixture.fabric(dir);
        chest = new SimpleContainer(27);
        // The 40 and 30 cobblestone add up to 70, which is more than one stack of 64, so a merge
        // must leave one stack of 64 and one of 6.
        chest.setItem(0, new ItemStack(Items.DIRT, 12));
        chest.setItem(3, new ItemStack(Items.COBBLESTONE, 40));
        chest.setItem(8, new ItemStack(Items.COBBLESTONE, 30));
        chest.setItem(13, new ItemStack(Items.ARROW, 16));
    }

    /** Hovers the menu slot with the mouse and presses R; returns the open screen's menu. */
    static AbstractContainerMenu pressSortOver(Game game, int menuSlot) {
        // The open screen must be a container screen, because the cast and the menu lookup depend
        // on it.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) game.client.gui.screen();
        // slotCentre gives the x and y of the slot's centre. Moving the mouse there makes this
        // slot the hovered one that the key press acts on.
        double[] at = screen.slotCentre(screen.getMenu().slots.get(menuSlot));
        screen.mouseMoved(at[0], at[1]);
        // 82 is the sort key's default code, which StartFabricTest asserts.
        game.pressKey(82);
        game.tick();
        return screen.getMenu();
    }

    /**
     * itemAndCount alternates an Item and an Integer count, one pair per slot starting at slot 0.
     * Every slot after the last pair must be empty, so four pairs check slots 0 to 3 and require
     * slots 4 to 26 to be empty.
     */
    static void assertItems(SimpleContainer chest, Object... itemAndCount) {
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack stack = chest.getItem(i);
            if (i * 2 < itemAndCount.length) {
                assertSame(itemAndCount[i * 2], stack.getItem(), "slot " + i);
                assertEquals(itemAndCount[i * 2 + 1], stack.getCount(), "slot " + i);
            } else {
                assertTrue(stack.isEmpty(), "slot " + i);
            }
        }
    }

    @Test
    void sortKeyOverAChestSlotMergesAndOrdersTheChest() {
        game.player.openChest(chest);
        game.tick();
        // Menu slot 4 lies in the chest, so the chest is sorted and not the player's inventory.
        // The expected result has no gaps: arrows, the merged 64 and 6 cobblestone, then dirt.
        pressSortOver(game, 4);
        assertItems(chest, Items.ARROW, 16, Items.COBBLESTONE, 64, Items.COBBLESTONE, 6, Items.DIRT, 12);
    }

    @Test
    void ownInventorySortsOnlyTheMainSlots() {
        Inventory inv = game.player.getInventory();
        // Slots 0, 20, 30, 38 and 40 are a hotbar slot, two main slots, an armour slot and the
        // offhand slot of the player's Inventory.
        inv.setItem(0, new ItemStack(Items.STONE, 3));
        inv.setItem(20, new ItemStack(Items.DIRT, 5));
        inv.setItem(30, new ItemStack(Items.ARROW, 2));
        inv.setItem(38, new ItemStack(Items.IRON_CHESTPLATE));
        inv.setItem(40, new ItemStack(Items.COBBLESTONE, 9));
        // Key 69 opens the inventory screen, which the next line asserts.
        game.pressKey(69);
        game.tick();
        assertTrue(game.client.gui.screen() instanceof InventoryScreen);
        // Menu slot 20 of the inventory menu lies in the main section. The assertions expect
        // arrows and dirt to move to the front of the main slots (9 and 10), with the hotbar,
        // armour and offhand stacks left where they were.
        pressSortOver(game, 20);
        assertSame(Items.ARROW, inv.getItem(9).getItem());
        assertSame(Items.DIRT, inv.getItem(10).getItem());
        assertTrue(inv.getItem(20).isEmpty());
        assertSame(Items.STONE, inv.getItem(0).getItem());
        assertSame(Items.IRON_CHESTPLATE, inv.getItem(38).getItem());
        assertSame(Items.COBBLESTONE, inv.getItem(40).getItem());
    }

    @Test
    void verticalFillsAFullChestColumnByColumn() {
        // GoodItemsConfig.vertical is a static field, so it is set before the sort reads it.
        GoodItemsConfig.vertical = true;
        Item[] kinds = {Items.ARROW, Items.BOW, Items.COBBLESTONE, Items.DIAMOND};
        for (int i = 0; i < kinds.length; i++) chest.setItem(i, new ItemStack(kinds[i]));
        // All other slots are cleared so that only the four single items are placed.
        for (int i = kinds.length; i < 27; i++) chest.setItem(i, ItemStack.EMPTY);
        game.player.openChest(chest);
        // The server-side handler is called directly with 0, without going through the key or the
        // screen.
        GoodItemsShared.onSortSignal(game.player, 0);
        // 3 rows: the second item goes below the first, the fourth to the top of column two.
        assertSame(Items.ARROW, chest.getItem(0).getItem());
        // 27 slots in rows of 9 give 3 rows, and the index is row times 9 plus column. Bow at row
        // 1, column 0 is 9; cobblestone at row 2 is 18; diamond at row 0, column 1 is 1.
        assertSame(Items.BOW, chest.getItem(9).getItem());
        assertSame(Items.COBBLESTONE, chest.getItem(18).getItem());
        assertSame(Items.DIAMOND, chest.getItem(1).getItem());
    }

    @Test
    void aBlockWhoseSlotsRefuseItemsIsLeftUnsorted() {
        // Slot 0 takes arrows alone, as a furnace's fuel slot takes fuel alone.
        SimpleContainer furnace = new SimpleContainer(9) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) { return slot != 0 || stack.is(Items.ARROW); }
        };
        furnace.setItem(4, new ItemStack(Items.DIRT, 5));
        game.player.openChest(furnace);
        GoodItemsShared.onSortSignal(game.player, 0);
        // A normal sort would move the dirt from slot 4 to the front. Slot 0 staying empty and
        // slot 4 still holding 5 dirt shows that the whole container is skipped, rather than
        // sorted around the slot that refuses items.
        assertTrue(furnace.getItem(0).isEmpty());
        assertEquals(5, furnace.getItem(4).getCount());
    }

    @Test
    void indexOutsideTheMenuChangesNothing() {
        AbstractContainerMenu menu = game.player.openChest(chest);
        // sortSignal(menu.slots.size()) names the slot one past the last menu slot. The counts 40
        // and 30 at slots 3 and 8 stay unmerged afterwards.
        game.client.getConnection().send(new ServerboundContainerButtonClickPacket(menu.containerId,
                GoodItemsShared.sortSignal(menu.slots.size())));
        assertEquals(40, chest.getItem(3).getCount());
        assertEquals(30, chest.getItem(8).getCount());
    }

    @Test
    void otherKeysAndTheSortKeyWithNoSlotReachTheScreen() {
        game.player.openChest(chest);
        game.tick();
        // No slot is hovered, so the sort key must not sort (the count of 40 stays) and must not
        // close the screen.
        game.pressKey(82);
        game.tick();
        assertEquals(40, chest.getItem(3).getCount());
        assertTrue(game.client.gui.screen() instanceof AbstractContainerScreen<?>);
        // Key 69 pressed inside the container screen closes it, and the player's menu goes back to
        // the inventory menu.
        game.pressKey(69);
        assertNull(game.client.gui.screen());
        assertSame(game.player.inventoryMenu, game.player.containerMenu);
    }
}
