/*
 * Checks the mod's Mending handling on a fresh Fabric game. An XP orb at the player's feet repairs
 * Mending items held loose, in the ender chest, in shulker boxes and in bundles inside boxes, and
 * the repair is written back into those holders. mending() enchants and damages a stack through
 * the game's registry, touchOrb() spawns an orb and ticks twice, and firstIn() reads the first
 * slot of a box. The tests cover which item is chosen first, where leftover XP goes, and the
 * random pick when mendingMostDamaged is off.
 */
package com.drabenix.exothermbutgooditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.nio.file.Path;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MendingTest {
    @TempDir
    Path dir;
    Game game;

    @BeforeEach
    void start() {
        game = GameFixture.fabric(dir);
    }

    private ItemStack mending(ItemStack stack, int damage) {
        // Looks MENDING up in the running game's enchantment registry, so it can only be called
        // after start() has made the game.
        stack.enchant(game.player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.MENDING), 1);
        return GameFixture.damaged(stack, damage);
    }

    /** An orb worth the XP at the player's feet, picked up on the next server tick. */
    private void touchOrb(int xp) {
        game.player.level().addFreshEntity(new ExperienceOrb(game.player.level(), 0.5, 64, 0.5, xp));
        game.server.tickServer(() -> true);
        game.server.tickServer(() -> true);
    }

    private static ItemStack firstIn(ItemStack shulker) {
        // A box has 27 slots and copyInto fills this list in slot order, so index 0 is the box's
        // first slot even when that slot is empty.
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        shulker.get(DataComponents.CONTAINER).copyInto(items);
        return items.get(0);
    }

    @Test
    void orbRepairsTheMostDamagedItemInTheEnderChestFirst() {
        game.player.getInventory().setItem(12, GameFixture.shulker(mending(new ItemStack(Items.IRON_PICKAXE), 5)));
        game.player.getEnderChestInventory().setItem(4, mending(new ItemStack(Items.DIAMOND_SWORD), 30));
        touchOrb(10);
        // The 10 XP bring the sword from 30 damage down to 10, so 20 points are mended and no XP
        // is left; the less damaged pickaxe in the box keeps its 5.
        assertEquals(10, game.player.getEnderChestInventory().getItem(4).getDamageValue());
        assertEquals(5, firstIn(game.player.getInventory().getItem(12)).getDamageValue());
        assertEquals(0, game.player.totalExperience);
    }

    @Test
    void leftoverXpGoesToThePlayerAndPlainItemsStayWorn() {
        game.player.getInventory().setItem(3, mending(new ItemStack(Items.IRON_SWORD), 5));
        game.player.getInventory().setItem(4, GameFixture.damaged(new ItemStack(Items.IRON_AXE), 40));
        touchOrb(10);
        assertEquals(0, game.player.getInventory().getItem(3).getDamageValue());
        assertEquals(40, game.player.getInventory().getItem(4).getDamageValue());
        // 5 durability cost ceil(5 * 10 / 20) = 3 of the 10 XP.
        assertEquals(7, game.player.totalExperience);
        // With nothing left to mend, the 4 XP go straight to the player: 7 + 4 = 11.
        touchOrb(4);
        assertEquals(11, game.player.totalExperience);
    }

    @Test
    void repairIsWrittenBackIntoABundleInsideAShulkerBox() {
        ItemStack bundle = GameFixture.bundle(mending(new ItemStack(Items.IRON_PICKAXE), 50));
        // A plain pickaxe worn as much sits before it and must stay as it is.
        ItemStack plain = GameFixture.damaged(new ItemStack(Items.IRON_PICKAXE), 50);
        game.player.getInventory().setItem(15, GameFixture.shulker(plain.copy(), bundle));
        touchOrb(10);
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        game.player.getInventory().getItem(15).get(DataComponents.CONTAINER).copyInto(items);
        // Damage falls from 50 to 30, so the 10 XP mend 20 points of the bundled pickaxe, which
        // sits in box slot 1.
        assertEquals(30, items.get(1).get(DataComponents.BUNDLE_CONTENTS).items().get(0).create().getDamageValue());
        assertTrue(ItemStack.matches(plain, items.get(0)));
    }

    @Test
    void withMostDamagedOffThePickIsRandomAmongThem() {
        GoodItemsConfig.mendingMostDamaged = false;
        game.player.getInventory().setItem(3, mending(new ItemStack(Items.IRON_SWORD), 100));
        game.player.getInventory().setItem(4, mending(new ItemStack(Items.IRON_AXE), 100));
        // Each 1 XP orb mends 2 points, so the 24 orbs take 48 off the combined 200 damage.
        for (int i = 0; i < 24; i++) touchOrb(1);
        int sword = game.player.getInventory().getItem(3).getDamageValue();
        int axe = game.player.getInventory().getItem(4).getDamageValue();
        assertEquals(200 - 48, sword + axe);
        // Both totals being below 100 shows that each item got at least one orb.
        assertTrue(sword < 100 && axe < 100, sword + " " + axe);
    }
}
