/*
 * Covers three features on a fresh Fabric game. The first is pickup blocking by item id. The
 * second is totems that save the player from anywhere in the inventory, from inside boxes and
 * bundles, or from the ender chest while an ender chest item is carried. The third is bundles that
 * refuse use while they hold a lodestone compass. survives() deals 100 generic damage and counts
 * the player saved when health ends at exactly 1. totemsUsed() and events35() count the used-item
 * stat and the player's entity events with id 35, which the tests match against the number of
 * saves.
 */
package com.drabenix.exothermbutgooditems;

import static com.drabenix.exothermbutgooditems.GameFixture.bundle;
import static com.drabenix.exothermbutgooditems.GameFixture.shulker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 to 16: pickup blocker, extended totem, bundle guard. */
class PickupTotemBundleTest {
    @TempDir
    Path dir;
    Game game;
    ServerPlayer player;

    @BeforeEach
    void start() {
        game = GameFixture.fabric(dir);
        player = game.player;
    }

    static ItemStack compass() {
        ItemStack c = new ItemStack(Items.COMPASS);
        // The lodestone tracker component is what sets this compass apart from the plain COMPASS
        // stacks that the tests show bundles accept.
        c.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(new BlockPos(0, 64, 0), true));
        return c;
    }

    static ItemStack totem() { return new ItemStack(Items.TOTEM_OF_UNDYING); }

    ItemEntity drop(Item item) {
        // Each drop holds three items so a count can show nothing was taken; all drops sit at the
        // player's spot, 0.5, 64, 0.5.
        ItemEntity e = new ItemEntity(player.level(), 0.5, 64, 0.5, new ItemStack(item, 3));
        player.level().addFreshEntity(e);
        return e;
    }

    int totemsUsed() { return player.getStats().getValue(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING)); }

    /**
     * Each recorded event array holds the entity id first and the event id second.
     */
    long events35() { return player.level().getEntityEvents().stream().filter(e -> e[0] == player.getId() && e[1] == 35).count(); }

    boolean survives() {
        player.hurt(player.level().damageSources().generic(), 100);
        return player.getHealth() == 1.0F;
    }

    @Test
    void blockedItemStaysOnTheGroundOnTheServerTick() {
        GoodItemsConfig.pickupBlocker = true;
        GoodItemsConfig.blockedItems.add("minecraft:cobblestone");
        ItemEntity cobble = drop(Items.COBBLESTONE);
        ItemEntity dirt = drop(Items.DIRT);
        // Pickup happens on the server tick: the blocked cobblestone stays on the ground with all
        // three items, while the dirt goes into slot 0.
        game.server.tickServer(() -> true);
        assertFalse(cobble.isRemoved());
        assertEquals(3, cobble.getItem().getCount());
        assertTrue(dirt.isRemoved());
        assertEquals(Items.DIRT, player.getInventory().getItem(0).getItem());
    }

    @Test
    void withTheBlockerOffEveryItemIsPickedUp() {
        GoodItemsConfig.blockedItems.add("minecraft:cobblestone");
        ItemEntity cobble = drop(Items.COBBLESTONE);
        ItemEntity dirt = drop(Items.DIRT);
        // Touching the items directly, without a tick, shows that the blocked list does nothing
        // while pickupBlocker keeps its reset value of false.
        cobble.playerTouch(player);
        dirt.playerTouch(player);
        assertTrue(cobble.isRemoved());
        assertTrue(dirt.isRemoved());
    }

    @Test
    void totemInTheInventorySavesTheDyingPlayer() {
        // The stack of two sits in slot 20, outside the hands; one totem is used and one is left.
        player.getInventory().setItem(20, new ItemStack(Items.TOTEM_OF_UNDYING, 2));
        assertTrue(survives());
        assertFalse(player.isDead());
        assertEquals(1, player.getInventory().getItem(20).getCount());
        assertEquals(1, totemsUsed());
        assertEquals(1, events35());
        assertTrue(player.hasEffect("regeneration"));

        // Damage that bypasses invulnerability, such as /kill, kills through any totem.
        player.hurt(player.level().damageSources().genericKill(), 100);
        assertTrue(player.isDead());
        assertEquals(1, player.getInventory().getItem(20).getCount());
    }

    @Test
    void nestedTotemsAreUsedAndTheirHoldersRewritten() {
        var inv = player.getInventory();
        inv.setItem(9, shulker(new ItemStack(Items.DIRT), totem()));
        inv.setItem(10, bundle(totem(), new ItemStack(Items.DIRT)));
        inv.setItem(11, bundle(shulker(totem())));
        // The three holders give one save each, in turn. The box keeps only its dirt, the bundle
        // keeps only its dirt, and the box inside the third bundle ends up empty, so a fourth hit
        // kills.
        assertTrue(survives());
        assertEquals(List.of(new ItemStack(Items.DIRT)).toString(), inv.getItem(9).get(DataComponents.CONTAINER).nonEmptyItemsCopy().toString());
        assertTrue(survives());
        assertEquals(List.of(ItemStackTemplate.fromStack(new ItemStack(Items.DIRT))), inv.getItem(10).get(DataComponents.BUNDLE_CONTENTS).items());
        assertTrue(survives());
        ItemStack inner = inv.getItem(11).get(DataComponents.BUNDLE_CONTENTS).items().get(0).create();
        assertTrue(inner.get(DataComponents.CONTAINER).nonEmptyItemsCopy().isEmpty());
        assertEquals(3, totemsUsed());
        assertEquals(3, events35());
        assertFalse(survives());
    }

    @Test
    void enderChestTotemOnlyWhileAnEnderChestIsCarried() {
        var ender = player.getEnderChestInventory();
        ender.setItem(0, totem());
        ender.setItem(1, bundle(totem()));
        // No ender chest item is carried, so both ender chest totems are ignored and the player
        // dies.
        assertFalse(survives());
        assertTrue(player.isDead());
        assertFalse(ender.getItem(0).isEmpty());

        // Health is set back to 20 and a loose ender chest item is carried; the loose totem at
        // ender slot 0 is used first.
        player.setHealth(20);
        player.getInventory().setItem(5, new ItemStack(Items.ENDER_CHEST));
        assertTrue(survives());
        assertTrue(ender.getItem(0).isEmpty());
        // An ender chest item inside a bundle also counts as carried, and the bundled totem at
        // ender slot 1 is taken next.
        player.getInventory().setItem(5, bundle(new ItemStack(Items.ENDER_CHEST)));
        assertTrue(survives());
        assertTrue(ender.getItem(1).get(DataComponents.BUNDLE_CONTENTS).isEmpty());
        assertEquals(2, totemsUsed());
    }

    @Test
    void creativeMobsAndHeldTotemsKeepThePlainBehaviour() {
        var inv = player.getInventory();
        inv.setItem(0, totem());
        inv.setItem(20, totem());
        // The held totem in slot 0 is used ahead of the one in slot 20, which stays.
        assertTrue(survives());
        assertTrue(inv.getItem(0).isEmpty());
        assertFalse(inv.getItem(20).isEmpty());
        assertEquals(1, totemsUsed());
        assertEquals(1, events35());

        player.setHealth(20);
        // In creative mode the kill damage ends the player, and the totem in slot 20 is left
        // untouched.
        player.setGameMode(GameType.CREATIVE);
        player.hurt(player.level().damageSources().genericKill(), 100);
        assertTrue(player.isDead());
        assertFalse(inv.getItem(20).isEmpty());

        // A zombie holding a totem is saved once and dies on the next hit, since it has no other
        // totem to use.
        Mob zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setItemSlot(EquipmentSlot.MAINHAND, totem());
        zombie.hurt(player.level().damageSources().generic(), 100);
        assertEquals(1.0F, zombie.getHealth());
        assertTrue(zombie.hasEffect("regeneration"));
        zombie.hurt(player.level().damageSources().generic(), 100);
        assertTrue(zombie.isDead());
    }

    @Test
    void bundleWithALodestoneCompassCannotBeUsed() {
        ItemStack b = bundle(new ItemStack(Items.DIRT), compass());
        player.getInventory().setItem(0, b);
        // The use is passed on, and a server tick later both items are still inside.
        assertEquals(InteractionResult.PASS, b.use(player.level(), player, InteractionHand.MAIN_HAND));
        game.server.tickServer(() -> true);
        assertEquals(2, b.get(DataComponents.BUNDLE_CONTENTS).items().size());
    }

    @Test
    void compassOneLevelDownGuardsTooAndPlainBundlesWork() {
        // Sneaking, each bundle's single entry either is a lodestone compass or holds one a level
        // down; every use is passed on and the entry stays.
        player.setShiftKeyDown(true);
        for (ItemStack b : List.of(bundle(shulker(compass())), bundle(bundle(compass())), bundle(compass()))) {
            player.getInventory().setItem(0, b);
            assertEquals(InteractionResult.PASS, b.use(player.level(), player, InteractionHand.MAIN_HAND));
            assertEquals(1, b.get(DataComponents.BUNDLE_CONTENTS).items().size());
        }
        // A plain compass does not block, so the sneaking use empties the bundle.
        ItemStack plain = bundle(new ItemStack(Items.DIRT), new ItemStack(Items.COMPASS));
        player.getInventory().setItem(0, plain);
        assertEquals(InteractionResult.SUCCESS, plain.use(player.level(), player, InteractionHand.MAIN_HAND));
        assertTrue(plain.get(DataComponents.BUNDLE_CONTENTS).isEmpty());

        player.setShiftKeyDown(false);
        ItemStack used = bundle(new ItemStack(Items.DIRT), new ItemStack(Items.DIRT, 2));
        player.getInventory().setItem(0, used);
        // Without sneaking, the use drops entries over ticks; after one tick, one of the two
        // entries is left.
        assertEquals(InteractionResult.SUCCESS, used.use(player.level(), player, InteractionHand.MAIN_HAND));
        game.server.tickServer(() -> true);
        assertEquals(1, used.get(DataComponents.BUNDLE_CONTENTS).items().size());
        // a compass put in while the bundle is in use stops the drops
        used.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(ItemStackTemplate.fromStack(compass()))));
        game.server.tickServer(() -> true);
        assertEquals(1, used.get(DataComponents.BUNDLE_CONTENTS).items().size());
    }
}
