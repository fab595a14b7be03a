/*
 * Exercises auto swap and auto refill by placing stacks in the player's inventory and ender chest,
 * running one or more server ticks, and checking where stacks end up. Each test gets a new game in
 * its own temporary directory. The helpers build damaged tools by uses left (worn), read uses left
 * back (left), wrap a spare in alternating bundles and shulkers (nest), and list a container's
 * contents (inside). Slot numbers follow the player inventory layout: 0–8 hotbar, 9–35 main, 36–39
 * armour with 38 chest and 39 head, and 40 offhand.
 */
package com.drabenix.exothermbutgooditems;

import static com.drabenix.exothermbutgooditems.GameFixture.bundle;
import static com.drabenix.exothermbutgooditems.GameFixture.shulker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.equipment.Equippable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 (auto swap) and 12 (auto refill), driven by server ticks through ServerTickMixin. */
class AutoSwapRefillTest {
    @TempDir
    Path dir;
    Game game;
    Inventory inv;
    PlayerEnderChestContainer ender;

    @BeforeEach
    void start() {
        // A new game for each test, built in the directory JUnit creates for that test.
        game = GameFixture.fabric(dir);
        inv = game.player.getInventory();
        ender = game.player.getEnderChestInventory();
    }

    /**
     * One server tick; the supplier always reports that there is time left.
     */
    void tick() { game.server.tickServer(() -> true); }

    static ItemStack worn(Item item, int left) {
        ItemStack s = new ItemStack(item);
        // The damage is max minus left, so an iron pickaxe (max 250) with left 1 gets damage 249
        // and has one use remaining.
        return GameFixture.damaged(s, s.getMaxDamage() - left);
    }

    static int left(ItemStack s) { return s.getMaxDamage() - s.getDamageValue(); }

    static List<ItemStack> inside(ItemStack s) {
        BundleContents b = s.get(DataComponents.BUNDLE_CONTENTS);
        // Bundles keep item templates, which are turned back into stacks; other stacks are read
        // from their container component's non-empty items.
        return b != null ? b.items().stream().map(ItemStackTemplate::create).toList() : s.get(DataComponents.CONTAINER).nonEmptyItemsCopy();
    }

    static ItemStack nest(ItemStack spare, int levels) {
        // Even levels wrap in a bundle and odd levels in a shulker, with dirt as its first stack.
        // Six levels give bundle, shulker, bundle, shulker, bundle, shulker, so the outermost is a
        // shulker.
        for (int k = 0; k < levels; k++) spare = k % 2 == 0 ? bundle(spare) : shulker(new ItemStack(Items.DIRT), spare);
        return spare;
    }

    Holder<Enchantment> binding() {
        return game.player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.BINDING_CURSE);
    }

    void assertHolds(int slot, Item item, int left) {
        assertTrue(inv.getItem(slot).is(item), slot + ": " + inv.getItem(slot));
        assertEquals(left, left(inv.getItem(slot)), "left in " + slot);
    }

    @Test
    void wornToolGivesWayToSpareOnTick() {
        inv.setItem(0, worn(Items.IRON_PICKAXE, 1));
        inv.setItem(20, worn(Items.IRON_PICKAXE, 200));
        tick();
        assertHolds(0, Items.IRON_PICKAXE, 200);
        assertHolds(20, Items.IRON_PICKAXE, 1);
    }

    @Test
    void emptiedSlotIsRefilledOnTick() {
        inv.setItem(0, new ItemStack(Items.COBBLESTONE, 1));
        inv.setItem(20, new ItemStack(Items.COBBLESTONE, 64));
        tick();
        inv.setItem(0, ItemStack.EMPTY);
        tick();
        assertEquals(64, inv.getItem(0).getCount());
        assertTrue(inv.getItem(20).isEmpty());
    }

    @Test
    void swapsOnlyAtOrBelowTheThresholdAndWhenOn() {
        // With a threshold of 5, the pickaxe with 6 left is kept and the sword with exactly 5 is
        // swapped. Once autoSwap is off, even one use left stays put.
        GoodItemsConfig.autoSwapAt = 5;
        inv.setItem(0, worn(Items.IRON_PICKAXE, 6));
        inv.setItem(1, worn(Items.IRON_SWORD, 5));
        inv.setItem(20, worn(Items.IRON_PICKAXE, 100));
        inv.setItem(21, worn(Items.IRON_SWORD, 100));
        tick();
        assertHolds(0, Items.IRON_PICKAXE, 6);
        assertHolds(1, Items.IRON_SWORD, 100);
        GoodItemsConfig.autoSwap = false;
        inv.setItem(0, worn(Items.IRON_PICKAXE, 1));
        tick();
        assertHolds(0, Items.IRON_PICKAXE, 1);
    }

    @Test
    void exactBeatsFamilyThenHigherMaxThenMoreLeftElseTheToolIsParked() {
        inv.setItem(0, worn(Items.IRON_PICKAXE, 1));
        inv.setItem(9, worn(Items.DIAMOND_PICKAXE, 1500));
        inv.setItem(10, worn(Items.IRON_PICKAXE, 50));
        inv.setItem(11, worn(Items.IRON_PICKAXE, 60));
        inv.setItem(12, worn(Items.NETHERITE_PICKAXE, 20));
        inv.setItem(13, worn(Items.STONE_PICKAXE, 130)); // family, but a lower max: never a spare
        // Round 1 takes the exact item with the most uses left (iron, 60, slot 11), and round 2
        // the remaining iron (50). In round 3 slots 10 and 11 hold worn iron, so the family member
        // with the higher max wins: netherite over diamond, despite diamond's 1500 uses left.
        Item[] expected = {Items.IRON_PICKAXE, Items.IRON_PICKAXE, Items.NETHERITE_PICKAXE};
        int[] expectedLeft = {60, 50, 20};
        for (int k = 0; k < 3; k++) {
            tick();
            assertHolds(0, expected[k], expectedLeft[k]);
            // Each round puts a fresh worn copy of the item just chosen back into slot 0, which
            // forces the next swap.
            inv.setItem(0, worn(expected[k], 1));
        }
        tick(); // a worn netherite pickaxe: the diamond one has a lower max, so none is a spare
        assertTrue(inv.getItem(0).isEmpty());
        // With no spare, the worn pickaxe leaves the hotbar for slot 14, the first empty slot
        // after the filled slots 9–13.
        assertHolds(14, Items.NETHERITE_PICKAXE, 1);
        assertHolds(9, Items.DIAMOND_PICKAXE, 1500);
    }

    @Test
    void nestedAndEnderSparesTakeTheWornItemWhereTheyWere() {
        inv.setItem(0, worn(Items.IRON_PICKAXE, 1));
        // Six levels deep is still found; the seven-level spare in slot 10 is not, even though it
        // has more uses left.
        inv.setItem(9, nest(worn(Items.IRON_PICKAXE, 100), 6));
        inv.setItem(10, nest(worn(Items.IRON_PICKAXE, 200), 7)); // better, but past 6 levels
        inv.setItem(1, worn(Items.IRON_AXE, 1));
        ender.setItem(3, bundle(shulker(worn(Items.IRON_AXE, 100))));
        inv.setItem(40, worn(Items.IRON_SWORD, 1));
        ender.setItem(4, worn(Items.IRON_SWORD, 100));
        tick();
        assertHolds(0, Items.IRON_PICKAXE, 100);
        List<ItemStack> outer = inside(inv.getItem(9));
        // The outermost shulker now holds three stacks: its dirt, the inner bundle, and the worn
        // pickaxe.
        assertEquals(3, outer.size());
        assertEquals(1, left(outer.get(2)));
        assertHolds(1, Items.IRON_AXE, 100);
        List<ItemStack> enderOuter = inside(ender.getItem(3));
        // The ender chest's bundle holds the now-empty shulker and, second, the worn axe.
        assertEquals(List.of(), inside(enderOuter.get(0)));
        assertEquals(1, left(enderOuter.get(1)));
        assertHolds(40, Items.IRON_SWORD, 100);
        // The offhand sword came from ender slot 4, which now holds the worn one.
        assertEquals(1, left(ender.getItem(4)));
    }

    static ItemStack fullShulker(int spareLeft) {
        // 26 stones plus the spare fill all 27 cells, so the shulker has no room to take the worn
        // tool back.
        ItemStack[] full = new ItemStack[27];
        for (int i = 0; i < 26; i++) full[i] = new ItemStack(Items.STONE);
        full[26] = worn(Items.IRON_PICKAXE, spareLeft);
        return shulker(full);
    }

    @Test
    void withNoRoomNothingMovesElseAMainSlotThenTheEnderChestTakesTheWornItem() {
        for (int i = 11; i < 36; i++) inv.setItem(i, new ItemStack(Items.DIRT));
        for (int i = 0; i < 27; i++) ender.setItem(i, new ItemStack(Items.DIRT));
        inv.setItem(9, fullShulker(100));
        inv.setItem(10, fullShulker(90));
        inv.setItem(0, worn(Items.IRON_PICKAXE, 1));
        tick();
        // Main slots and the ender chest are full, so the first tick moves nothing.
        assertHolds(0, Items.IRON_PICKAXE, 1);
        assertEquals(27, inside(inv.getItem(9)).size());
        inv.setItem(35, ItemStack.EMPTY);
        ender.setItem(26, ItemStack.EMPTY);
        tick();
        assertHolds(0, Items.IRON_PICKAXE, 100);
        // Main slot 35 and ender slot 26 are both free; main slot 35 takes the worn tool, and the
        // spare leaves the shulker in slot 9.
        assertHolds(35, Items.IRON_PICKAXE, 1);
        assertEquals(26, inside(inv.getItem(9)).size());
        inv.setItem(0, worn(Items.IRON_PICKAXE, 1));
        tick();
        assertHolds(0, Items.IRON_PICKAXE, 90);
        // Slot 35 is full again, so the next worn tool goes to ender slot 26, and the spare with
        // 90 left comes from slot 10.
        assertEquals(1, left(ender.getItem(26)));
    }

    @Test
    void armorTakesOnlySameSlotSparesAndNeverSwapsElytraOrBinding() {
        GoodItemsConfig.elytraAutoLand = false;
        inv.setItem(38, worn(Items.IRON_CHESTPLATE, 1));
        inv.setItem(39, worn(Items.IRON_HELMET, 1));
        inv.setItem(9, worn(Items.DIAMOND_CHESTPLATE, 500));
        ItemStack chestHelmet = worn(Items.DIAMOND_HELMET, 300);
        // A diamond helmet that equips to the chest slot; it must not replace the head slot's
        // helmet.
        chestHelmet.set(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.CHEST));
        inv.setItem(10, chestHelmet);
        tick();
        assertHolds(38, Items.DIAMOND_CHESTPLATE, 500);
        assertHolds(9, Items.IRON_CHESTPLATE, 1);
        assertHolds(39, Items.IRON_HELMET, 1);

        ItemStack bound = worn(Items.IRON_HELMET, 1);
        bound.enchant(binding(), 1);
        inv.setItem(39, bound);
        inv.setItem(38, worn(Items.ELYTRA, 1));
        inv.setItem(10, worn(Items.ELYTRA, 400));
        inv.setItem(11, worn(Items.IRON_HELMET, 100));
        tick();
        assertHolds(38, Items.ELYTRA, 1);
        // The helmet with the binding curse and the elytra both stay, despite better spares in
        // slots 10 and 11.
        assertEquals(bound, inv.getItem(39));

        inv.setItem(39, worn(Items.IRON_HELMET, 1));
        inv.getItem(11).enchant(binding(), 1); // a bound spare is no spare: the helmet is parked
        tick();
        assertTrue(inv.getItem(39).isEmpty());
        // The only helmet spare is bound, so the worn helmet is moved out to slot 12, the first
        // free slot after 9–11.
        assertHolds(12, Items.IRON_HELMET, 1);
    }

    @Test
    void refillsTheSameItemAndComponentsFromContainersBundlesAndTheEnderChest() {
        ItemStack marked = new ItemStack(Items.COBBLESTONE, 3);
        marked.enchant(binding(), 1);
        inv.setItem(0, marked);
        inv.setItem(1, new ItemStack(Items.DIRT, 3));
        inv.setItem(2, new ItemStack(Items.STONE, 3));
        inv.setItem(40, new ItemStack(Items.OAK_LOG, 3));
        // Plain cobblestone does not match the enchanted stack's components, so slot 20 keeps its
        // 64 and the marked nine come from ender slot 0.
        inv.setItem(20, new ItemStack(Items.COBBLESTONE, 64));
        inv.setItem(9, shulker(new ItemStack(Items.DIRT, 7)));
        inv.setItem(10, bundle(new ItemStack(Items.STONE, 8)));
        ender.setItem(0, marked.copyWithCount(9));
        ender.setItem(1, bundle(new ItemStack(Items.OAK_LOG, 10)));
        // One tick to record what slots 0, 1, 2 and 40 held, then they are emptied and refilled
        // from a shulker, a bundle and the ender chest.
        tick();
        for (int s : new int[] {0, 1, 2, 40}) inv.setItem(s, ItemStack.EMPTY);
        tick();
        assertTrue(ItemStack.matches(marked.copyWithCount(9), inv.getItem(0)), "" + inv.getItem(0));
        assertEquals(64, inv.getItem(20).getCount());
        assertEquals(7, inv.getItem(1).getCount());
        assertEquals(8, inv.getItem(2).getCount());
        assertEquals(10, inv.getItem(40).getCount());
        assertEquals(List.of(), inside(inv.getItem(9)));
        assertEquals(List.of(), inside(inv.getItem(10)));
        assertTrue(ender.getItem(0).isEmpty());
        assertEquals(List.of(), inside(ender.getItem(1)));
    }

    @Test
    void noRefillWhenOffOrForAMovedStackAndItWaitsForAnotherMenu() {
        Item[] items = {Items.COBBLESTONE, Items.DIRT, Items.STONE, Items.OAK_LOG};
        for (int s = 0; s < 4; s++) {
            inv.setItem(s, new ItemStack(items[s], 3));
            inv.setItem(20 + s, new ItemStack(items[s], 32));
        }
        tick();
        GoodItemsConfig.autoRefill = false;
        inv.setItem(2, ItemStack.EMPTY);
        // Refill is off, so the emptied slot 2 stays empty.
        tick();
        assertTrue(inv.getItem(2).isEmpty());
        GoodItemsConfig.autoRefill = true;
        // The stack from slot 0 is now in slot 30, and the one from slot 1 is on the cursor, so
        // neither slot counts as used up.
        inv.setItem(30, inv.getItem(0));
        game.player.containerMenu.setCarried(inv.getItem(1));
        inv.setItem(0, ItemStack.EMPTY);
        inv.setItem(1, ItemStack.EMPTY);
        tick();
        game.player.containerMenu.setCarried(ItemStack.EMPTY);
        game.player.openChest(new SimpleContainer(27));
        inv.setItem(3, ItemStack.EMPTY);
        tick();
        tick();
        // No refill while the chest menu is open, even over two ticks; the refill happens once it
        // closes.
        assertTrue(inv.getItem(3).isEmpty());
        game.player.closeContainer();
        tick();
        assertEquals(32, inv.getItem(3).getCount());
        assertTrue(inv.getItem(0).isEmpty()); // moved: the memory is dropped, not held back
        assertTrue(inv.getItem(1).isEmpty());
    }
}
