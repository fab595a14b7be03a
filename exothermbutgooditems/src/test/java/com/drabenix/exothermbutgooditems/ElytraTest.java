/*
 * Drives a fresh Fabric game per test through the mod's elytra handling and checks which item ends
 * up in inventory slot 38. The inputs are the double tap of key 32, the swap menu button, falling
 * ticks, landing ticks and firework use. Helpers set a fall state on the server player (ground
 * flag, position, vertical speed, fall distance), then either tick the server or press the swap
 * button, and return the item read back from slot 38. Tests share the player, inventory and ender
 * chest fields filled in start(), and many flip GoodItemsConfig statics mid-test, which
 * GameFixture.fabric resets before the next test starts.
 */
package com.drabenix.exothermbutgooditems;

import static com.drabenix.exothermbutgooditems.GameFixture.bundle;
import static com.drabenix.exothermbutgooditems.GameFixture.shulker;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import host.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElytraTest {
    @TempDir
    Path dir;
    Game g;
    ServerPlayer p;
    Inventory inv;
    PlayerEnderChestContainer ender;

    @BeforeEach
    void start() {
        // fabric() puts the config statics back to their baseline before starting, so values
        // changed by an earlier test do not carry into this one.
        g = GameFixture.fabric(dir);
        p = g.player;
        inv = p.getInventory();
        ender = p.getEnderChestInventory();
    }

    static ItemStack st(Item item) { return new ItemStack(item); }

    /**
     * Reads a CONTAINER component if the stack has one and otherwise reads BUNDLE_CONTENTS; a
     * stack with neither throws on the bundle branch. Empty box slots are dropped, so a box
     * holding only DIRT reads as [DIRT] whatever slot it is in.
     */
    static List<Item> in(ItemStack s) {
        var c = s.get(DataComponents.CONTAINER);
        return c != null ? c.nonEmptyItemsCopy().stream().map(ItemStack::getItem).toList()
                : s.get(DataComponents.BUNDLE_CONTENTS).items().stream().map(ItemStackTemplate::item).toList();
    }

    /**
     * Slot 38 is the slot wear() writes and every assertion reads as the worn chest piece.
     */
    Item chest() { return inv.getItem(38).getItem(); }

    void wear(Item item) { inv.setItem(38, st(item)); }

    /**
     * A tap is a press and then a release of key 32, each followed by a game tick so the two key
     * events are seen apart; as the tests below show, two taps within 250 ms form a double tap.
     */
    void tap() {
        g.client.keyboardHandler.keyPress(32, true);
        g.tick();
        g.client.keyboardHandler.keyPress(32, false);
        g.tick();
    }

    /**
     * Sends the mod's swap button id through the menu the player has open, as a client click
     * would; no tick runs, so the result is read straight after.
     */
    void swap() { p.containerMenu.clickMenuButton(p, GoodItemsShared.SWAP_ID); }

    /**
     * Puts the server player in mid-air at x 0.5, z 0.5 with the given height, vertical speed and
     * fall distance; nothing is ticked, so the caller decides whether a server tick or a swap
     * request reacts to this state.
     */
    void fall(double y, double vy, float dist) {
        p.setOnGround(false);
        p.setPos(0.5, y, 0.5);
        p.setDeltaMovement(0, vy, 0);
        p.fallDistance = dist;
    }

    Item fallTick(double y, double vy, float dist) {
        fall(y, vy, dist);
        // A single server tick, with a keep-running check that is always true, lets the mod's fall
        // logic see the state just set.
        g.server.tickServer(() -> true);
        return chest();
    }

    /** Wearing an elytra with a chestplate in slot 0, asks for the swap while in this fall. */
    Item swapWhile(double y, double vy, float dist) {
        // Both pieces are put back on each call, so calls can be chained even after an earlier
        // call has moved the chestplate.
        wear(ELYTRA);
        inv.setItem(0, st(IRON_CHESTPLATE));
        fall(y, vy, dist);
        swap();
        return chest();
    }

    /**
     * Uses the stack in inventory slot 0 with the main hand, as a right click would; SUCCESS or
     * PASS tells whether the rocket fired.
     */
    InteractionResult rocket() { return inv.getItem(0).use(p.level(), p, InteractionHand.MAIN_HAND); }

    /**
     * Places the block's default state at x 0, z 0 and the given height; 80 is where the fall
     * helpers put the player and 64 is where landTick stands them.
     */
    void block(int y, Block b) { p.level().setBlockAndUpdate(new BlockPos(0, y, 0), b.defaultBlockState()); }

    @Test
    void doubleTapOfJumpSwapsChestplateForElytraAndGlides() {
        wear(IRON_CHESTPLATE);
        inv.setItem(5, st(ELYTRA));
        // The two quick taps form the double tap, and the chestplate ends up where the elytra was,
        // in slot 5.
        tap();
        tap();
        assertEquals(ELYTRA, chest());
        assertEquals(IRON_CHESTPLATE, inv.getItem(5).getItem());
        assertTrue(p.isFallFlying());
    }

    @Test
    void clientGlidesTooWhenItCarriesAnotherElytra() {
        wear(IRON_CHESTPLATE);
        inv.setItem(5, st(ELYTRA));
        // The spare elytra stays in the inventory; the point here is that the client-side player
        // glides as well, not only the server one.
        inv.setItem(6, st(ELYTRA));
        tap();
        tap();
        assertEquals(ELYTRA, chest());
        assertTrue(g.client.player.isFallFlying());
    }

    @Test
    void fallingWithNoGroundBelowPutsTheElytraOnAndGlides() {
        wear(IRON_CHESTPLATE);
        inv.setItem(3, st(ELYTRA));
        // Height 80, speed -0.5 and fall distance 3 in open air make one server tick enough to put
        // the elytra on.
        assertEquals(ELYTRA, fallTick(80, -0.5, 3));
        assertEquals(IRON_CHESTPLATE, inv.getItem(3).getItem());
        assertTrue(p.isFallFlying());
    }

    @Test
    void landingPutsTheChestplateBack() {
        wear(ELYTRA);
        inv.setItem(4, st(IRON_CHESTPLATE));
        // With no fall state set up, one tick is enough for the landing logic to restore the
        // chestplate from slot 4.
        g.server.tickServer(() -> true);
        assertEquals(IRON_CHESTPLATE, chest());
        assertEquals(ELYTRA, inv.getItem(4).getItem());
    }

    @Test
    void rocketWithElytraOnStartsGlidingFromTheGround() {
        wear(ELYTRA);
        inv.setItem(0, new ItemStack(FIREWORK_ROCKET, 2));
        assertEquals(InteractionResult.SUCCESS, rocket());
        assertTrue(p.isFallFlying());
        // A stack of two shows that exactly one rocket is used.
        assertEquals(1, inv.getItem(0).getCount());
    }

    @Test
    void tapsMustBeWithin250msAndAThirdTapStartsANewPair() throws InterruptedException {
        wear(IRON_CHESTPLATE);
        inv.setItem(0, st(ELYTRA));
        tap();
        // 300 ms is more than the 250 ms window, so the second tap starts a new pair instead of
        // completing the first.
        Thread.sleep(300);
        tap();
        assertEquals(IRON_CHESTPLATE, chest());
        // The third tap completes the pair begun by the second, so the elytra goes on.
        tap();
        assertEquals(ELYTRA, chest());
        // Back on the ground and not gliding, the next pair may swap back to armor; the first tap
        // of that pair alone changes nothing.
        p.stopFallFlying();
        p.setOnGround(true);
        tap();
        assertEquals(ELYTRA, chest());
        tap();
        assertEquals(IRON_CHESTPLATE, chest());
    }

    @Test
    void swapTakesTheFirstElytraFromBoxBundleOrEnderChestAndLeavesTheOldPieceThere() {
        wear(IRON_CHESTPLATE);
        // The shulker box in slot 2 is searched before the loose elytra in slot 9. Its elytra is
        // taken and the iron chestplate goes in after the dirt, while slot 9 is left untouched.
        inv.setItem(2, shulker(st(DIRT), st(ELYTRA)));
        inv.setItem(9, st(ELYTRA));
        swap();
        assertEquals(ELYTRA, chest());
        assertEquals(List.of(DIRT, IRON_CHESTPLATE), in(inv.getItem(2)));
        assertEquals(ELYTRA, inv.getItem(9).getItem());

        inv.setItem(9, ItemStack.EMPTY);
        // In the bundle the elytra is listed first, yet the returned diamond chestplate ends up
        // listed after the dirt.
        inv.setItem(2, bundle(st(ELYTRA), st(DIRT)));
        wear(DIAMOND_CHESTPLATE);
        swap();
        assertEquals(ELYTRA, chest());
        assertEquals(List.of(DIRT, DIAMOND_CHESTPLATE), in(inv.getItem(2)));

        inv.setItem(2, ItemStack.EMPTY);
        // With no elytra in the inventory, the search goes on into the ender chest, even into a
        // box stored there.
        ender.setItem(7, shulker(st(ELYTRA)));
        wear(IRON_CHESTPLATE);
        swap();
        assertEquals(ELYTRA, chest());
        assertEquals(List.of(IRON_CHESTPLATE), in(ender.getItem(7)));

        ender.setItem(7, st(ELYTRA));
        // With the chest slot empty, the loose ender chest elytra is moved out and its slot is
        // left empty.
        inv.setItem(38, ItemStack.EMPTY);
        swap();
        assertEquals(ELYTRA, chest());
        assertTrue(ender.getItem(7).isEmpty());
    }

    @Test
    void swapBackToArmorWaitsWhileFallingIsDangerous() {
        // At the default sensitivity of 50, the swap back to armor is refused in each of these
        // three states: sinking at -0.14 or at -0.11, or having fallen 0.33.
        assertEquals(ELYTRA, swapWhile(80, -0.14, 0));
        assertEquals(ELYTRA, swapWhile(80, -0.11, 0));
        assertEquals(ELYTRA, swapWhile(80, 0, 0.33F));
        wear(ELYTRA);
        // Gliding on its own also holds the swap back, even with no speed and no fall distance.
        p.startFallFlying();
        assertEquals(ELYTRA, swapWhile(80, 0, 0));
        p.stopFallFlying();
        // Speed -0.09 with fall distance 0.3 is allowed, so the swap goes through and the elytra
        // lands in slot 0.
        assertEquals(IRON_CHESTPLATE, swapWhile(80, -0.09, 0.3F));
        assertEquals(ELYTRA, inv.getItem(0).getItem());
        // Height 65 is just above where landTick stands the player at 64, and the fast fall there
        // does not hold the swap back.
        assertEquals(IRON_CHESTPLATE, swapWhile(65, -1, 5));
        // Water at the player's block lets the same fast fall swap back.
        block(80, Blocks.WATER);
        assertEquals(IRON_CHESTPLATE, swapWhile(80, -1, 5));
        block(80, Blocks.AIR);
        // With smarterElytra off, none of the waiting applies.
        GoodItemsConfig.smarterElytra = false;
        assertEquals(IRON_CHESTPLATE, swapWhile(80, -1, 5));

        inv.setItem(0, ItemStack.EMPTY);
        // A chestplate inside a bundle in the ender chest is found too, and the elytra goes in
        // after the dirt.
        ender.setItem(1, bundle(st(DIRT), st(IRON_CHESTPLATE)));
        wear(ELYTRA);
        swap();
        assertEquals(IRON_CHESTPLATE, chest());
        assertEquals(List.of(DIRT, ELYTRA), in(ender.getItem(1)));
    }

    @Test
    void fallNeedsOpenAirAndTheSensitivityAndSkipsBlockedOrJustSwapped() {
        wear(IRON_CHESTPLATE);
        ender.setItem(4, bundle(st(DIRT), st(ELYTRA)));
        // At sensitivity 0 even a slow -0.1 fall leaves the armor on. Each later tick at 100 adds
        // one condition that still blocks the swap: abilities flying, height 65, lava at the
        // player's block, smarterElytra off, and the elytra id on the blocked list.
        GoodItemsConfig.smarterElytraSensitivity = 0;
        assertEquals(IRON_CHESTPLATE, fallTick(80, -0.1, 0.2F));
        GoodItemsConfig.smarterElytraSensitivity = 100;
        p.getAbilities().flying = true;
        assertEquals(IRON_CHESTPLATE, fallTick(80, -0.1, 0.2F));
        p.getAbilities().flying = false;
        assertEquals(IRON_CHESTPLATE, fallTick(65, -0.1, 0.2F));
        block(80, Blocks.LAVA);
        assertEquals(IRON_CHESTPLATE, fallTick(80, -0.1, 0.2F));
        block(80, Blocks.AIR);
        GoodItemsConfig.smarterElytra = false;
        assertEquals(IRON_CHESTPLATE, fallTick(80, -0.1, 0.2F));
        GoodItemsConfig.smarterElytra = true;
        GoodItemsConfig.pickupBlocker = true;
        GoodItemsConfig.blockedItems.add("minecraft:elytra");
        assertEquals(IRON_CHESTPLATE, fallTick(80, -0.1, 0.2F));
        GoodItemsConfig.pickupBlocker = false;
        // Only once the blocker is off, with the elytra id still listed, does the fall take the
        // bundle's elytra.
        assertEquals(ELYTRA, fallTick(80, -0.1, 0.2F));
        assertEquals(List.of(DIRT, IRON_CHESTPLATE), in(ender.getItem(4)));

        wear(IRON_CHESTPLATE);
        p.stopFallFlying();
        inv.setItem(1, st(ELYTRA));
        // Straight after that swap, a fresh fast fall with a loose elytra in slot 1 is skipped,
        // which is the just-swapped case in the test name.
        assertEquals(IRON_CHESTPLATE, fallTick(80, -0.5, 3));
    }

    @Test
    void fallTakesTheInventoryElytraEvenWithOneAtTheSameEnderSlot() {
        wear(IRON_CHESTPLATE);
        inv.setItem(0, st(ELYTRA));
        ender.setItem(0, GameFixture.damaged(st(ELYTRA), 100));
        // The inventory elytra in slot 0 wins over the damaged one at ender slot 0, shown by
        // damage 0 on the worn piece and damage 100 left in the ender chest.
        assertEquals(ELYTRA, fallTick(80, -0.5, 3));
        assertEquals(0, inv.getItem(38).getDamageValue());
        assertEquals(IRON_CHESTPLATE, inv.getItem(0).getItem());
        assertEquals(100, ender.getItem(0).getDamageValue());
    }

    @Test
    void landingTakesTheFirstUnblockedArmorFromBoxOrEnderChestOnDryGroundOnly() {
        // With iron chestplates blocked, the loose one in slot 1 and the one first in the box are
        // passed over. The box in slot 2 is reached before the leather in slot 3, so the diamond
        // one is taken and the elytra takes its place in the box.
        GoodItemsConfig.pickupBlocker = true;
        GoodItemsConfig.blockedItems.add("minecraft:iron_chestplate");
        wear(ELYTRA);
        inv.setItem(1, st(IRON_CHESTPLATE));
        inv.setItem(2, shulker(st(IRON_CHESTPLATE), st(DIAMOND_CHESTPLATE)));
        inv.setItem(3, st(LEATHER_CHESTPLATE));
        assertEquals(DIAMOND_CHESTPLATE, landTick());
        assertEquals(List.of(IRON_CHESTPLATE, ELYTRA), in(inv.getItem(2)));

        inv.setItem(2, ItemStack.EMPTY);
        inv.setItem(3, ItemStack.EMPTY);
        // Without a box to search, the leather chestplate in the ender chest is taken and the
        // elytra is left in its slot.
        ender.setItem(5, st(LEATHER_CHESTPLATE));
        wear(ELYTRA);
        assertEquals(LEATHER_CHESTPLATE, landTick());
        assertEquals(ELYTRA, ender.getItem(5).getItem());

        ender.setItem(5, shulker(st(DIAMOND_CHESTPLATE)));
        wear(ELYTRA);
        // Hanging still in the air at height 70 does not count as landing.
        assertEquals(ELYTRA, fallTick(70, 0, 0));
        // Water at the landing block keeps the elytra on.
        block(64, Blocks.WATER);
        assertEquals(ELYTRA, landTick());
        block(64, Blocks.AIR);
        // With the elytra id also blocked while the blocker is on, the elytra stays worn, and it
        // also stays with elytraAutoLand off.
        GoodItemsConfig.blockedItems.add("minecraft:elytra");
        assertEquals(ELYTRA, landTick());
        GoodItemsConfig.elytraAutoLand = false;
        GoodItemsConfig.pickupBlocker = false;
        assertEquals(ELYTRA, landTick());
        GoodItemsConfig.elytraAutoLand = true;
        // The blocker is off now, so the iron chestplate in slot 1 would count again; clearing it
        // leaves the ender chest box as the first source.
        inv.setItem(1, ItemStack.EMPTY);
        assertEquals(DIAMOND_CHESTPLATE, landTick());
        assertEquals(List.of(ELYTRA), in(ender.getItem(5)));
    }

    /**
     * Stands the player on the ground at height 64 and runs one server tick; only position and
     * ground flag are set, so speed and fall distance left by an earlier fall() stay as they were.
     */
    Item landTick() {
        p.setPos(0.5, 64, 0.5);
        p.setOnGround(true);
        g.server.tickServer(() -> true);
        return chest();
    }

    @Test
    void rocketInTheAirGlidesOnlyJustAfterASwap() {
        inv.setItem(0, st(FIREWORK_ROCKET));
        wear(IRON_CHESTPLATE);
        // With a chestplate on, the rocket use is passed on and the player stays on the ground.
        assertEquals(InteractionResult.PASS, rocket());
        assertTrue(p.onGround());
        wear(ELYTRA);
        // Wearing the elytra in the air is not enough on its own for a rocket to start gliding.
        fall(70, -0.05, 0);
        assertEquals(InteractionResult.PASS, rocket());
        assertFalse(p.isFallFlying());
        wear(IRON_CHESTPLATE);
        inv.setItem(1, st(ELYTRA));
        // A swap just before the rocket lets it start gliding, even after gliding has been stopped
        // by hand.
        swap();
        p.stopFallFlying();
        assertEquals(InteractionResult.SUCCESS, rocket());
        assertTrue(p.isFallFlying());
    }
}
