/*
 * Tests the automatic choice of hotbar slot: a tool for the block looked at and a weapon for the
 * entity ahead. tick fills the hotbar, selects slot 0, runs one server tick and returns the
 * selected slot, so 0 means no switch. recordingClient installs a client player whose
 * selected-slot packets are logged, which covers the client path and its syncing. In mode 2,
 * switching waits for a break start or an attack.
 */
package com.drabenix.exothermbutgooditems;

import static com.drabenix.exothermbutgooditems.GameFixture.damaged;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Game;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoSwitchTest {
    static final ItemStack NONE = ItemStack.EMPTY;
    /**
     * The block under the player; with a pitch of 90 the player looks straight down at it.
     */
    static final BlockPos BELOW = new BlockPos(0, 63, 0);
    @TempDir
    Path dir;
    Game game;
    Inventory inv;

    @BeforeEach
    void start() {
        game = GameFixture.fabric(dir);
        inv = game.player.getInventory();
    }

    static ItemStack s(Item item) { return new ItemStack(item); }

    ItemStack ench(Item item, ResourceKey<Enchantment> key, int level) {
        ItemStack stack = s(item);
        stack.enchant(game.player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
        return stack;
    }

    /** Fills the hotbar, selects slot 0, runs one server tick and returns the selected slot. */
    int tick(ItemStack... bar) {
        // Slots past the given stacks are cleared, so stacks left by an earlier call in the same
        // test cannot be chosen.
        for (int i = 0; i < 9; i++) inv.setItem(i, i < bar.length ? bar[i] : NONE);
        inv.setSelectedSlot(0);
        game.server.tickServer(() -> true);
        return inv.getSelectedSlot();
    }

    /** A mob straight ahead of the player (who looks along +z), dist blocks away. */
    Mob mob(EntityType<Mob> type, double dist, double y) {
        Mob mob = type.create(game.player.level());
        // Places the mob on the player's line along +z, dist blocks away, at height y.
        mob.setPos(0.5, y, 0.5 + dist);
        game.player.level().addFreshEntity(mob);
        return mob;
    }

    void lookDownAt(Block block) {
        game.player.level().setBlockAndUpdate(BELOW, block.defaultBlockState());
        // Yaw 0 faces +z and pitch 90 faces straight down.
        game.player.setRot(0, 90);
    }

    /** Gives the client a player whose serverbound packets are recorded before the server handles them. */
    LocalPlayer recordingClient(List<Integer> slotsSent) {
        ClientPacketListener conn = new ClientPacketListener(game.player.connection) {
            @Override
            public void send(Packet<?> packet) {
                // Logs each selected-slot packet's slot, then sends it on unchanged.
                if (packet instanceof ServerboundSetCarriedItemPacket p) slotsSent.add(p.getSlot());
                super.send(packet);
            }
        };
        // Makes it both the client's player and the client level's player, so client ticks run the
        // switch logic for it.
        LocalPlayer lp = new LocalPlayer(game.client.level, conn, game.player);
        game.client.player = lp;
        game.client.level.setPlayer(lp);
        return lp;
    }

    @Test
    void job9_serverTickSelectsThePickaxeForTheStoneLookedAt() {
        GoodItemsConfig.autoToolMode = 1;
        lookDownAt(Blocks.STONE);
        // The pickaxe in slot 3 beats the shovel in slot 0 for stone.
        assertEquals(3, tick(s(Items.IRON_SHOVEL), NONE, NONE, s(Items.IRON_PICKAXE)));
    }

    @Test
    void job10_serverTickSelectsTheBestWeaponForTheEntityAhead() {
        GoodItemsConfig.autoWeaponMode = 1;
        mob(EntityType.ZOMBIE, 2, 64);
        assertEquals(1, tick(NONE, s(Items.DIAMOND_SWORD)));
        // A block behind the mob, within reach, is not what the player looks at.
        game.player.level().setBlockAndUpdate(new BlockPos(0, 65, 3), Blocks.STONE.defaultBlockState());
        GoodItemsConfig.autoToolMode = 1;
        // With tool mode also on, the sword is still chosen, because the zombie at z 2.5 is in
        // front of the stone at z 3.
        assertEquals(1, tick(NONE, s(Items.DIAMOND_SWORD), s(Items.IRON_PICKAXE)));
    }

    @Test
    void clientSwitchesToolForTheBlockLookedAtWithACooldownAndSyncsTheSlot() {
        GoodItemsConfig.autoToolMode = 1;
        List<Integer> sent = new ArrayList<>();
        LocalPlayer lp = recordingClient(sent);
        lp.setPos(3.5, 64, 0.5);
        lp.setRot(0, 90);
        inv.setItem(0, s(Items.IRON_SHOVEL));
        inv.setItem(3, s(Items.IRON_PICKAXE));
        // Looking down from (3.5, 64, 0.5), the first client tick selects the pickaxe and sends
        // exactly one packet.
        game.client.tick();
        assertEquals(3, inv.getSelectedSlot());
        assertEquals(List.of(3), sent);
        inv.setSelectedSlot(0);
        for (int i = 0; i < 3; i++) {
            game.client.tick();
            assertEquals(0, inv.getSelectedSlot(), "same block within the cooldown");
        }
        // The fourth tick after the switch is past the cooldown, so it switches again.
        game.client.tick();
        assertEquals(3, inv.getSelectedSlot());
        inv.setSelectedSlot(0);
        lp.setPos(4.5, 64, 0.5);
        game.client.tick();
        assertEquals(3, inv.getSelectedSlot(), "another block has no cooldown");
        // Each of the three switches sent slot 3 once; ticks that did not switch sent nothing.
        assertEquals(List.of(3, 3, 3), sent);
    }

    @Test
    void mode2SwitchesWhenBreakingStartsOnly() {
        GoodItemsConfig.autoToolMode = 2;
        lookDownAt(Blocks.STONE);
        // In mode 2 a tick alone does not switch.
        assertEquals(0, tick(s(Items.IRON_SHOVEL), NONE, NONE, s(Items.IRON_PICKAXE)));
        for (Action action : new Action[] {Action.ABORT_DESTROY_BLOCK, Action.STOP_DESTROY_BLOCK, Action.START_DESTROY_BLOCK}) {
            game.player.gameMode.handleBlockBreakAction(BELOW, action, Direction.UP, 320, 0);
            // Abort and stop leave slot 0 selected; only a start switches to the pickaxe.
            assertEquals(action == Action.START_DESTROY_BLOCK ? 3 : 0, inv.getSelectedSlot(), action.name());
        }
    }

    @Test
    void creativeAndSpectatorAreNeverSwitched() {
        GoodItemsConfig.autoToolMode = 1;
        GoodItemsConfig.autoWeaponMode = 2;
        Mob zombie = mob(EntityType.ZOMBIE, 2, 64);
        game.client.player.setRot(0, 90);
        for (GameType type : new GameType[] {GameType.CREATIVE, GameType.SPECTATOR}) {
            game.player.setGameMode(type);
            lookDownAt(Blocks.STONE);
            inv.setItem(1, s(Items.IRON_PICKAXE));
            inv.setItem(2, s(Items.DIAMOND_SWORD));
            inv.setSelectedSlot(0);
            // Tries every trigger in turn: a tick in tool mode 1, a break start in mode 2, and an
            // attack in weapon mode 2. Tool mode is set back to 1 for the next game type.
            game.tick();
            GoodItemsConfig.autoToolMode = 2;
            game.player.gameMode.handleBlockBreakAction(BELOW, Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);
            game.player.attack(zombie);
            GoodItemsConfig.autoToolMode = 1;
            assertEquals(0, inv.getSelectedSlot(), type.name());
        }
    }

    @Test
    void correctToolFirstAndANearlyBrokenOneOnlyWhenCorrect() {
        GoodItemsConfig.autoToolMode = 1;
        // Auto swap is off so that only the switch choice is measured with the tools that have one
        // use left.
        GoodItemsConfig.autoSwap = false;
        lookDownAt(Blocks.IRON_ORE);
        // Iron ore needs at least a stone pickaxe, so stone in slot 2 wins over the faster golden
        // one.
        assertEquals(2, tick(NONE, s(Items.GOLDEN_PICKAXE), s(Items.STONE_PICKAXE)), "correct beats faster wrong");
        assertEquals(1, tick(NONE, s(Items.GOLDEN_PICKAXE)), "a faster wrong tool beats the hand");
        // Damage 31 on a golden pickaxe (max 32) leaves one use, and a wrong tool with one use is
        // skipped.
        assertEquals(0, tick(NONE, damaged(s(Items.GOLDEN_PICKAXE), 31)), "one use left and wrong");
        // Damage 130 on a stone pickaxe (max 131) also leaves one use, but a correct tool is taken
        // anyway.
        assertEquals(1, tick(NONE, damaged(s(Items.STONE_PICKAXE), 130)), "one use left and correct");
    }

    @Test
    void tieGoesToMoreDurabilityAndABetterOffhandBlocks() {
        GoodItemsConfig.autoToolMode = 1;
        lookDownAt(Blocks.STONE);
        // Two equal diamond pickaxes: the undamaged one in slot 2 wins.
        assertEquals(2, tick(NONE, damaged(s(Items.DIAMOND_PICKAXE), 100), s(Items.DIAMOND_PICKAXE)));
        inv.setItem(40, s(Items.DIAMOND_PICKAXE));
        // The offhand diamond pickaxe beats the stone one in slot 1, so the shovel stays selected.
        assertEquals(0, tick(s(Items.IRON_SHOVEL), s(Items.STONE_PICKAXE)), "better offhand pickaxe");
        inv.setItem(40, s(Items.WOODEN_PICKAXE));
        assertEquals(1, tick(s(Items.IRON_SHOVEL), s(Items.STONE_PICKAXE)), "worse offhand pickaxe");
        GoodItemsConfig.autoWeaponMode = 1;
        // Yaw 0 and pitch 0 look straight ahead at the zombie.
        game.player.setRot(0, 0);
        mob(EntityType.ZOMBIE, 2, 64);
        assertEquals(2, tick(NONE, damaged(s(Items.IRON_SWORD), 100), s(Items.IRON_SWORD)), "fresher sword");
        inv.setItem(40, s(Items.DIAMOND_SWORD));
        // The offhand diamond sword beats the iron sword, so nothing switches.
        assertEquals(0, tick(NONE, s(Items.IRON_SWORD)), "better offhand sword");
    }

    @Test
    void bowAtRangeSwordCloseAndABowWithoutAmmoAt70Percent() {
        GoodItemsConfig.autoWeaponMode = 1;
        Mob zombie = mob(EntityType.ZOMBIE, 3, 64);
        inv.setItem(9, new ItemStack(Items.ARROW, 16));
        // The arrows in slot 9 count as bow ammo; at 3 blocks the sword still wins.
        assertEquals(1, tick(NONE, s(Items.DIAMOND_SWORD), s(Items.BOW)), "3 blocks: sword");
        zombie.setPos(0.5, 64, 4.5);
        assertEquals(2, tick(NONE, s(Items.DIAMOND_SWORD), s(Items.BOW)), "4 blocks: bow");
        zombie.setPos(0.5, 64, 6.5);
        // A Power II bow scores 8.4 with arrows, 5.88 without; a crossbow with rockets 6.5.
        inv.setItem(9, new ItemStack(Items.FIREWORK_ROCKET, 16));
        // Without arrows the bow gets 70 percent: 8.4 × 0.7 = 5.88, below the crossbow's 6.5.
        assertEquals(1, tick(NONE, s(Items.CROSSBOW), ench(Items.BOW, Enchantments.POWER, 2)), "rockets only");
        inv.setItem(9, new ItemStack(Items.ARROW, 16));
        assertEquals(2, tick(NONE, s(Items.CROSSBOW), ench(Items.BOW, Enchantments.POWER, 2)), "arrows");
    }

    @Test
    void nearestEntityAlongTheViewWithin30BlocksAndEnchantmentsByItsTags() {
        GoodItemsConfig.autoWeaponMode = 1;
        ItemStack[] bar = {NONE, ench(Items.DIAMOND_SWORD, Enchantments.SMITE, 1),
                ench(Items.DIAMOND_SWORD, Enchantments.BANE_OF_ARTHROPODS, 1), ench(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 1)};
        Mob spider = mob(EntityType.SPIDER, 12, 65);
        Mob cow = mob(EntityType.COW, 6, 64);
        Mob zombie = mob(EntityType.ZOMBIE, 20, 64);
        // The cow, 6 blocks away, is nearest, and no special enchantment applies to it, so
        // Sharpness wins.
        assertEquals(3, tick(bar), "cow, nearest: sharpness");
        cow.discard();
        // The spider raised to y 65 is next, and Bane of Arthropods applies.
        assertEquals(2, tick(bar), "spider: bane");
        spider.discard();
        assertEquals(1, tick(bar), "zombie: smite");
        zombie.setPos(0.5, 64, 31.5);
        // At z 31.5 the zombie is 31 blocks away, past the 30-block limit, so slot 0 stays
        // selected.
        assertEquals(0, tick(bar), "past 30 blocks");
    }

    @Test
    void clientSwitchesWeaponForTheEntityAheadAndInMode2WhileAttacking() {
        GoodItemsConfig.autoWeaponMode = 1;
        List<Integer> sent = new ArrayList<>();
        recordingClient(sent);
        Mob far = mob(EntityType.ZOMBIE, 6, 64);
        inv.setItem(1, s(Items.DIAMOND_SWORD));
        inv.setItem(2, s(Items.BOW));
        inv.setItem(9, s(Items.ARROW));
        game.client.tick();
        // At 6 blocks the zombie is beyond reach, so the bow in slot 2 is chosen for it.
        assertEquals(2, inv.getSelectedSlot(), "past reach, along the view");
        far.discard();
        mob(EntityType.ZOMBIE, 2, 64);
        game.client.tick();
        assertEquals(1, inv.getSelectedSlot(), "looked at");
        GoodItemsConfig.autoWeaponMode = 2;
        inv.setSelectedSlot(0);
        game.tick();
        assertEquals(0, inv.getSelectedSlot(), "mode 2 waits for an attack");
        // Button 0 is the left mouse button; pressing it starts an attack, which mode 2 waits for.
        game.client.keyboardHandler.mouseButton(0, true);
        game.client.tick();
        assertEquals(1, inv.getSelectedSlot());
        // Damage 1 on the sword shows the switch happened before the blow landed.
        assertEquals(1, inv.getItem(1).getDamageValue(), "the blow was dealt with the sword");
        inv.setSelectedSlot(0);
        game.client.tick();
        assertEquals(1, inv.getSelectedSlot(), "attack held");
        // One packet per switch; the server tick in mode 2 sent none.
        assertEquals(List.of(2, 1, 1), sent);
    }
}
