/*
 * Runs, on the server, a set of per-player automations and the handlers for two kinds of menu
 * signal. Each tick, onEndServerTick goes over every player not in creative or spectator mode. For
 * each one it switches tools or weapons to match what the player aims at, equips an elytra on a
 * fall and puts chest armor back on landing, replaces nearly broken items, and refills emptied
 * hotbar and offhand slots from remembered snapshots. The three UUID-keyed maps are the only state
 * shared between ticks, and they are pruned of offline players at the end of each tick. Every item
 * move searches the same places in the same order: the inventory outside the worn armor slots, the
 * contents of container items and bundles there, and then the ender chest. The item found is
 * traded with whatever was in the chest slot.
 */
package com.drabenix.exothermbutgooditems;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GoodItemsShared {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by sampleauthor CC-BY-ND-4.0";

    public static final String MOD_ID = "exothermbutgooditems";
    public static final Logger LOGGER = LoggerFactory.getLogger("EXOTHERM-BUT-GOODITEMS");

    private GoodItemsShared() {}

    /**
     * Hotbar slots are inventory indices 0 to 8. The same value is also the first index sorted in
     * the player's own inventory.
     */
    private static final int HOTBAR_SIZE = 9;
    /**
     * Holds, per player, the last non-empty stack seen in each hotbar slot, so the tick knows what
     * to refill once a slot empties. An entry outlives the stack while the slot is empty and a
     * refill is still pending.
     */
    private static final Map<UUID, ItemStack[]> lastHotbar = new HashMap<>();
    /**
     * Offhand counterpart of lastHotbar for inventory index 40. Its key is removed when there is
     * nothing to remember.
     */
    private static final Map<UUID, ItemStack> lastOffhand = new HashMap<>();
    /**
     * Holds, per player, the wall-clock time in milliseconds of the last switch to an elytra.
     * recentlySwappedToElytra reads it to hold back automatic swaps for a short time.
     */
    private static final Map<UUID, Long> lastElytraSwap = new HashMap<>();

    /**
     * A signal id at or above this value, other than SWAP_ID, carries a menu slot index as an
     * offset. For example, sortSignal(12) gives 1_000_012, and handleMenuSignal turns that back
     * into slot 12.
     */
    public static final int SORT_BASE = 1_000_000;
    /**
     * This value lies above SORT_BASE, so handleMenuSignal tests it first. Read as a sort it would
     * mean slot 1_000_000, which the bounds check in onSortSignal rejects.
     */
    public static final int SWAP_ID = 2_000_000;

    public static int sortSignal(int slotIndex) {
        return SORT_BASE + slotIndex;
    }

    /**
     * Compares the item's registry key, as text, with the configured blocked set. A disabled
     * switch, a null or empty stack and any error thrown by the lookup all give false, so those
     * cases are not blocked. The elytra fall and landing searches use this to skip blocked items.
     */
    public static boolean isPickupBlocked(ItemStack stack) {
        if (!GoodItemsConfig.pickupBlocker) return false;
        if (stack == null || stack.isEmpty()) return false;
        try {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            return GoodItemsConfig.blockedItems.contains(id);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Dispatches a signal id. SWAP_ID toggles the chest slot, an id below SORT_BASE is ignored,
     * and any other id sorts the container behind menu slot id minus SORT_BASE. For example,
     * 1_000_005 sorts the container holding menu slot 5.
     */
    public static void handleMenuSignal(ServerPlayer player, int id) {
        if (id == SWAP_ID) {
            handleSwapElytra(player);
            return;
        }
        if (id < SORT_BASE) return;
        onSortSignal(player, id - SORT_BASE);
    }

    /**
     * Processes each player in a fixed order: tool or weapon switching from the aim, the elytra
     * fall check, the landing check, then durability swaps and refills for the hotbar and offhand,
     * and last durability swaps for worn armor. A player's hotbar and offhand snapshots are read
     * and written in the same pass, so a change seen this tick is acted on next tick.
     */
    public static void onEndServerTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Creative and spectator players get no switching, swaps, refills or elytra handling.
            // Their snapshots are left as they were while they stay in those modes.
            if (player.isCreative() || player.isSpectator()) {
                continue;
            }

            // The pick uses partial tick 0 and ignores fluids. It stops at the first solid block
            // within the player's interaction range, or reports a miss at the end of that range.
            HitResult hit = player.pick(player.blockInteractionRange(), 0, false);
            // The pick traces blocks only, so an entity the ray crosses first is what is looked at.
            // The scan is skipped while neither switch is on.
            Entity ahead = GoodItemsConfig.autoToolMode == 1 || GoodItemsConfig.autoWeaponMode == 1
                    ? findFarEntity(player) : null;
            // An entity replaces the block hit only if its box, grown by the same 0.3 margin
            // findFarEntity uses, crosses the segment from the eye to the block hit point. An
            // entity standing past the block leaves the block hit in place.
            if (ahead != null && hit != null && ahead.getBoundingBox().inflate(0.3)
                    .clip(player.getEyePosition(0.0f), hit.getLocation()).isPresent()) {
                hit = new EntityHitResult(ahead, ahead.position());
            }
            // Air gives no block to choose a tool for, so nothing is switched.
            if (GoodItemsConfig.autoToolMode == 1 && hit != null && hit.getType() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) hit;
                BlockState state = player.level().getBlockState(blockHit.getBlockPos());
                if (!state.isAir()) {
                    AutoSwitchHelper.tryAutoSwitchForBlock(player, state);
                }
            }

            // A miss means nothing solid lay within interaction range, so an entity up to 30
            // blocks away still decides the weapon. A hit that stays a block hit does not switch
            // weapons.
            if (GoodItemsConfig.autoWeaponMode == 1 && hit != null) {
                if (hit.getType() == HitResult.Type.ENTITY) {
                    EntityHitResult entityHit = (EntityHitResult) hit;
                    Entity target = entityHit.getEntity();
                    AutoSwitchHelper.tryAutoSwitchForEntity(player, target);
                } else if (hit.getType() == HitResult.Type.MISS) {
                    if (ahead != null) {
                        AutoSwitchHelper.tryAutoSwitchForEntity(player, ahead);
                    }
                }
            }

            // An elytra equipped by the fall check records a swap time. For 1.5 seconds after
            // that, tryAutoLandArmor leaves the elytra on even if the player touches ground.
            tryAutoFallElytra(player);

            if (GoodItemsConfig.elytraAutoLand) {
                tryAutoLandArmor(player);
            }

            Inventory inv = player.getInventory();
            UUID id = player.getUUID();
            // The array is created lazily and starts all null, so a player's first tick has
            // nothing to refill.
            ItemStack[] prevHotbar = lastHotbar.computeIfAbsent(id, k -> new ItemStack[HOTBAR_SIZE]);

            for (int i = 0; i < HOTBAR_SIZE; i++) {
                ItemStack cur = inv.getItem(i);
                ItemStack prev = prevHotbar[i];

                // Remaining durability is max minus damage. A stack with max 250 and damage 246
                // has 4 left and goes to trySwap when autoSwapAt is 4 or more. The slot is read
                // again only when trySwap reports success.
                if (GoodItemsConfig.autoSwap && !cur.isEmpty() && cur.isDamageableItem()) {
                    int rem = cur.getMaxDamage() - cur.getDamageValue();
                    if (rem <= GoodItemsConfig.autoSwapAt) {
                        if (HotbarHelper.trySwap(player, i)) {
                            cur = inv.getItem(i);
                        }
                    }
                }

                // A refill is considered only when the slot is empty now but held something when
                // last seen.
                if (GoodItemsConfig.autoRefill && cur.isEmpty()
                        && prev != null && !prev.isEmpty()) {
                    // stillPresent covers a stack that moved, including onto the open menu's
                    // cursor. In that case the stack was not used up, so the memory is dropped and
                    // no refill follows.
                    boolean stillPresent = HotbarHelper.existsSomewhere(inv, player.containerMenu.getCarried(), prev, i);
                    // While another menu is open, a missing stack is still remembered. The refill
                    // then happens on a later tick, once the player is back in their own inventory
                    // menu.
                    boolean inMenu = player.containerMenu != player.inventoryMenu;
                    if (!stillPresent && !inMenu) {
                        HotbarHelper.tryRefill(player, i, prev);
                        cur = inv.getItem(i);
                    } else if (stillPresent) {
                        prev = null;
                    }
                }

                // A non-empty slot stores a copy, so later changes to the live stack do not alter
                // the snapshot. An empty slot keeps the previous memory, so a refill that did not
                // happen yet is tried again on later ticks.
                prevHotbar[i] = cur.isEmpty() ? prev : cur.copy();
                if (cur.isEmpty() && prev == null) {
                    prevHotbar[i] = null;
                }
            }

            // Index 40 is the offhand. It gets the same durability swap and refill handling as a
            // hotbar slot.
            ItemStack curOff = inv.getItem(40);
            ItemStack prevOff = lastOffhand.get(id);

            if (GoodItemsConfig.autoSwap && !curOff.isEmpty() && curOff.isDamageableItem()) {
                int rem = curOff.getMaxDamage() - curOff.getDamageValue();
                if (rem <= GoodItemsConfig.autoSwapAt) {
                    if (HotbarHelper.trySwap(player, 40)) {
                        curOff = inv.getItem(40);
                    }
                }
            }

            if (GoodItemsConfig.autoRefill && curOff.isEmpty()
                    && prevOff != null && !prevOff.isEmpty()) {
                // The offhand refill uses the same presence and open-menu rules as the hotbar,
                // passing index 40 in place of the hotbar slot.
                boolean stillPresent = HotbarHelper.existsSomewhere(inv, player.containerMenu.getCarried(), prevOff, 40);
                boolean inMenu = player.containerMenu != player.inventoryMenu;
                if (!stillPresent && !inMenu) {
                    HotbarHelper.tryRefill(player, 40, prevOff);
                    curOff = inv.getItem(40);
                } else if (stillPresent) {
                    prevOff = null;
                }
            }

            // Unlike the hotbar array, the map loses its entry when the offhand is empty and
            // nothing is remembered.
            lastOffhand.put(id, curOff.isEmpty() ? prevOff : curOff.copy());
            if (curOff.isEmpty() && prevOff == null) lastOffhand.remove(id);

            if (GoodItemsConfig.autoSwap) {
                boolean swappedArmor = false;
                // Indices 36 to 39 are the worn armor pieces. Here they are only swapped for
                // durability, not refilled.
                int[] armorSlots = { 36, 37, 38, 39 };
                for (int armorSlot : armorSlots) {
                    ItemStack worn = inv.getItem(armorSlot);
                    if (!worn.isEmpty() && worn.isDamageableItem()) {
                        int rem = worn.getMaxDamage() - worn.getDamageValue();
                        if (rem <= GoodItemsConfig.autoSwapAt) {
                            if (HotbarHelper.trySwap(player, armorSlot)) {
                                swappedArmor = true;
                            }
                        }
                    }
                }
                // Changes are pushed to the open menu once, after all four pieces have been
                // checked.
                if (swappedArmor && player.containerMenu != null) {
                    player.containerMenu.broadcastChanges();
                }
            }
        }

        // Pruning uses the player list after the loop, so all three maps lose the entries of
        // players who went offline. Per-player state lasts only while the player is connected.
        HashSet<UUID> onlineIds = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) onlineIds.add(p.getUUID());
        lastHotbar.keySet().removeIf(u -> !onlineIds.contains(u));
        lastOffhand.keySet().removeIf(u -> !onlineIds.contains(u));
        lastElytraSwap.keySet().removeIf(u -> !onlineIds.contains(u));
    }

    /**
     * slotIndex is a menu slot index, not a container index. For the player's own inventory, only
     * 9 to 36 is sorted, leaving the hotbar (0 to 8), armor and offhand in place. Any other
     * container is sorted from 0 to its size, unless one of its slots refuses an item it holds.
     */
    public static void onSortSignal(ServerPlayer player, int slotIndex) {
        List<Slot> slots = player.containerMenu.slots;
        // The index comes from a signal value, so it is checked against the currently open menu
        // before it is used.
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        Slot hovered = slots.get(slotIndex);
        Container container = hovered.container;
        // Reference equality limits this branch to the player's own inventory. Another Inventory
        // instance takes the general container path.
        if (container instanceof Inventory inventory && inventory == player.getInventory()) {
            InventorySorter.sortRange(inventory, HOTBAR_SIZE, 36, GoodItemsConfig.vertical);
        } else {
            // A block whose slots refuse some items (furnace fuel and output) is left as it is.
            for (int i = 0; i < container.getContainerSize(); i++)
                for (int j = 0; j < container.getContainerSize(); j++)
                    if (!container.getItem(j).isEmpty() && !container.canPlaceItem(i, container.getItem(j))) return;
            // The check above pairs every slot with every non-empty stack, so a 27-slot chest can
            // cost up to 729 canPlaceItem calls. A single refusal returns before anything is
            // moved, traced or broadcast.
            InventorySorter.sortRange(container, 0, container.getContainerSize(), GoodItemsConfig.vertical);
        }
        if (GoodItemsTrace.ENABLED) {
            GoodItemsTrace.log("sort hover=" + slotIndex + " in=" + hovered.container.getClass().getSimpleName()
                    + " size=" + container.getContainerSize());
        }
        // Pushes the new slot contents to the player's client.
        if (player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Tries harder at each step to put the player into elytra flight. From the ground it jumps
     * with a minimum upward speed, then makes the normal start attempt, then forces a start. If
     * none of these worked, it sets an upward speed of 0.42 and forces the start again. Each of
     * the later steps runs only while the player is still not gliding.
     */
    static void boostAndGlide(ServerPlayer player) {
        if (player.onGround()) {
            player.jumpFromGround();
            player.setOnGround(false);
            Vec3 v = player.getDeltaMovement();
            // If the jump gave less than 0.3 upward speed, 0.42 is set directly. markHurt then
            // flags the entity so that the changed motion is sent out.
            if (v.y < 0.3) {
                player.setDeltaMovement(v.x, 0.42, v.z);
                markHurt(player);
            }
        }
        // tryToStartFallFlying applies the game's own conditions and can refuse, so
        // startFallFlying is called after it without those checks.
        if (!player.isFallFlying()) player.tryToStartFallFlying();
        if (!player.isFallFlying()) player.startFallFlying();
        if (!player.isFallFlying()) {
            Vec3 vel = player.getDeltaMovement();
            player.setDeltaMovement(vel.x, 0.42, vel.z);
            markHurt(player);
            player.setOnGround(false);
            player.startFallFlying();
        }
    }

    /**
     * Reflection handle for Entity.markHurt, looked up once. It stays null when no method of that
     * name was found.
     */
    private static Method markHurtMethod = null;
    /**
     * Set before the lookup, so a failed lookup is not retried on every call.
     */
    private static boolean markHurtProbed = false;

    /**
     * Calls markHurt through reflection and does nothing when the lookup failed. Errors thrown by
     * the call are swallowed, so in that case the motion change may simply not be flagged.
     */
    private static void markHurt(Entity entity) {
        if (!markHurtProbed) {
            markHurtProbed = true;
            try {
                markHurtMethod = Entity.class.getDeclaredMethod("markHurt");
                markHurtMethod.setAccessible(true);
            } catch (NoSuchMethodException absent) {
                markHurtMethod = null;
            }
        }
        if (markHurtMethod == null) return;
        try {
            markHurtMethod.invoke(entity);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Gives true for 1500 ms after markElytraSwap: a swap at time T reads true at T+1000 and false
     * at T+1600. The window uses wall-clock time, not server ticks.
     */
    public static boolean recentlySwappedToElytra(ServerPlayer player) {
        Long t = lastElytraSwap.get(player.getUUID());
        return t != null && (System.currentTimeMillis() - t) < 1500L;
    }

    /**
     * Called by the fall path and by the manual swap after an elytra is put on, so both start the
     * same hold.
     */
    public static void markElytraSwap(ServerPlayer player) {
        lastElytraSwap.put(player.getUUID(), System.currentTimeMillis());
    }

    /**
     * Same steps as boostAndGlide, but it returns at once if the player is already gliding, and it
     * accepts any Player.
     */
    public static void ensureGliding(Player player) {
        if (player.isFallFlying()) return;
        if (player.onGround()) {
            player.jumpFromGround();
            player.setOnGround(false);
            Vec3 v = player.getDeltaMovement();
            if (v.y < 0.3) {
                player.setDeltaMovement(v.x, 0.42, v.z);
                markHurt(player);
            }
        }
        if (!player.isFallFlying()) {
            player.tryToStartFallFlying();
        }
        if (!player.isFallFlying()) {
            player.startFallFlying();
        }
        if (!player.isFallFlying()) {
            Vec3 vel = player.getDeltaMovement();
            player.setDeltaMovement(vel.x, 0.42, vel.z);
            markHurt(player);
            player.setOnGround(false);
            player.startFallFlying();
        }
    }

    /**
     * Puts chest armor back on once a player wearing an elytra stands on ground outside water and
     * lava. It takes the first non-blocked chest equippable in inventory order. For each stack it
     * checks the stack itself, then its container contents, then its bundle, and only then falls
     * back to the ender chest in the same way. The elytra goes to the place the armor came from.
     */
    private static void tryAutoLandArmor(ServerPlayer player) {
        if (player.isFallFlying()) return;
        if (!player.onGround()) return;
        if (player.isInWater() || player.isInLava()) return;
        // Within 1.5 seconds of equipping an elytra, landing leaves it on, so a fall that only
        // briefly touches ground is not undone.
        if (recentlySwappedToElytra(player)) return;
        Inventory inv = player.getInventory();
        ItemStack chest = inv.getItem(38);
        if (!chest.is(Items.ELYTRA)) return;
        // A blocked elytra stays on. Blocked armor is skipped by the search below.
        if (isPickupBlocked(chest)) return;
        ItemStack foundArmor = null;
        int foundSlot = -1;
        int foundContainer = -1;
        int foundIdx = -1;
        // The two skips together cover every worn armor index from 36 to 39. The offhand at 40 and
        // any indices past it are searched.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i >= 36 && i <= 39 && i != 38) continue;
            if (i == 38) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            // The foundArmor == null test keeps the first match. When a slot holds armor directly,
            // its container and bundle are still read, but no later match replaces that armor.
            if (stack.get(DataComponents.EQUIPPABLE) != null
                && stack.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                && !stack.is(Items.ELYTRA)
                && !isPickupBlocked(stack)
                && foundArmor == null) {
                foundArmor = stack.copy();
                foundSlot = i;
                foundContainer = -1;
            }
            // Container contents are read into a fresh 27-entry list, so the stack is not changed
            // until removeFromContainer rewrites it. For a match here, foundSlot and foundIdx both
            // hold the inner position, and foundContainer holds the inventory index.
            var container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);
                for (int c = 0; c < copy.size(); c++) {
                    ItemStack inner = copy.get(c);
                    if (!inner.isEmpty()
                        && inner.get(DataComponents.EQUIPPABLE) != null
                        && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                        && !inner.is(Items.ELYTRA)
                        && !isPickupBlocked(inner)
                        && foundArmor == null) {
                        foundArmor = inner.copy();
                        foundSlot = c;
                        foundContainer = i;
                        foundIdx = c;
                    }
                }
            }
            // Bundle items are templates, and create() builds a separate stack from each one. idx
            // counts every template, so it matches the list position that removeFromContainer
            // later removes.
            var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                int idx = 0;
                for (var t : bundle.items()) {
                    ItemStack inner = t.create();
                    if (!inner.isEmpty()
                        && inner.get(DataComponents.EQUIPPABLE) != null
                        && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                        && !inner.is(Items.ELYTRA)
                        && !isPickupBlocked(inner)
                        && foundArmor == null) {
                        foundArmor = inner.copy();
                        foundSlot = idx;
                        foundContainer = i;
                        foundIdx = idx;
                    }
                    idx++;
                }
            }
            // The search stops after the first stack that yielded a match.
            if (foundArmor != null) break;
        }
        // Ender chest matches use a different layout. enderSlot is the ender chest index,
        // enderCont repeats it for a nested item or is -1 for a direct one, and enderIdx is the
        // inner position.
        boolean foundInEnder = false;
        int enderSlot = -1;
        int enderCont = -1;
        int enderIdx = -1;
        ItemStack enderArmor = null;
        if (foundArmor == null) {
            var ender = player.getEnderChestInventory();
            for (int i = 0; i < ender.getContainerSize(); i++) {
                ItemStack stack = ender.getItem(i);
                if (stack.isEmpty()) continue;
                if (stack.get(DataComponents.EQUIPPABLE) != null
                    && stack.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                    && !stack.is(Items.ELYTRA)
                    && !isPickupBlocked(stack)
                    && enderArmor == null) {
                    enderArmor = stack.copy();
                    enderSlot = i;
                    enderCont = -1;
                    foundInEnder = true;
                }
                var container = stack.get(DataComponents.CONTAINER);
                if (container != null) {
                    NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                    container.copyInto(copy);
                    for (int c = 0; c < copy.size(); c++) {
                        ItemStack inner = copy.get(c);
                        if (!inner.isEmpty()
                            && inner.get(DataComponents.EQUIPPABLE) != null
                            && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                            && !inner.is(Items.ELYTRA)
                            && !isPickupBlocked(inner)
                            && enderArmor == null) {
                            enderArmor = inner.copy();
                            enderSlot = i;
                            enderCont = i;
                            enderIdx = c;
                            foundInEnder = true;
                        }
                    }
                }
                var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
                if (bundle != null) {
                    int idx = 0;
                    for (var t : bundle.items()) {
                        ItemStack inner = t.create();
                        if (!inner.isEmpty()
                            && inner.get(DataComponents.EQUIPPABLE) != null
                            && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                            && !inner.is(Items.ELYTRA)
                            && !isPickupBlocked(inner)
                            && enderArmor == null) {
                            enderArmor = inner.copy();
                            enderSlot = i;
                            enderCont = i;
                            enderIdx = idx;
                            foundInEnder = true;
                        }
                        idx++;
                    }
                }
                if (enderArmor != null) break;
            }
            if (enderArmor != null) {
                foundArmor = enderArmor;
                foundSlot = enderSlot;
                foundContainer = enderCont;
                foundIdx = enderIdx;
            }
        }
        if (foundArmor == null) {
            return;
        }
        // Removal comes before insertion. For a direct slot, the slot is cleared and then given
        // the elytra. For a nested item, the armor is taken out and the elytra is added to that
        // same container or bundle.
        if (foundInEnder) {
            var ender = player.getEnderChestInventory();
            if (foundContainer == -1) {
                ender.setItem(foundSlot, ItemStack.EMPTY);
            } else {
                removeFromEnderContainer(ender, foundSlot, foundIdx);
            }
            if (foundContainer == -1) {
                ender.setItem(foundSlot, chest.copy());
            } else {
                insertIntoEnderContainer(ender, foundSlot, chest.copy());
            }
            ender.setChanged();
        } else {
            if (foundContainer == -1) {
                inv.setItem(foundSlot, ItemStack.EMPTY);
            } else {
                removeFromContainer(inv, foundContainer, foundIdx, foundSlot);
            }
            if (foundContainer == -1) {
                inv.setItem(foundSlot, chest.copy());
            } else {
                insertIntoContainer(inv, foundContainer, chest.copy());
            }
        }
        // A copy of the elytra was stored above, so overwriting slot 38 with the armor here does
        // not lose it.
        inv.setItem(38, foundArmor);
        inv.setChanged();
        if (player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
        if (GoodItemsTrace.ENABLED) {
            GoodItemsTrace.log("elytra land armor back from=" + (foundInEnder ? "ender" : "inv") + " " + GoodItemsTrace.tool(foundArmor));
        }
    }

    /**
     * Equips and deploys an elytra when a player is falling with no ground within two blocks. The
     * thresholds scale with smarterElytraSensitivity. If an elytra is already worn, it only starts
     * gliding. Otherwise it takes the first non-blocked elytra from the inventory, its containers
     * and bundles, or the ender chest, puts the current chest item where that elytra was, and
     * launches flight.
     */
    private static void tryAutoFallElytra(ServerPlayer player) {
        if (!GoodItemsConfig.smarterElytra) return;
        if (player.isFallFlying()) return;
        if (player.onGround()) return;
        if (player.isInWater() || player.isInLava()) return;
        if (player.getAbilities().flying) return;
        // Ground close below means the drop is too short to count.
        if (hasGroundWithin(player, 2.0)) return;

        // Sensitivity as a percentage: higher values trigger earlier in the fall.
        float sens = GoodItemsConfig.smarterElytraSensitivity / 100.0F;
        // With sensitivity 50, sens is 0.5, velNeed is -0.13 and fallNeed is 0.325. At 100 they
        // are -0.04 and 0.10, and at 0 they are -0.22 and 0.55, so higher settings react to slower
        // and shorter falls.
        double velNeed = -0.22 + sens * 0.18;
        float fallNeed = 0.55f - sens * 0.45f;

        Vec3 vel = player.getDeltaMovement();
        // Returns unless the player is descending faster than velNeed or has already fallen
        // fallNeed or more. At sensitivity 50, a vertical speed of -0.10 with a fallDistance of
        // 0.2 returns here.
        if (vel.y > velNeed && player.fallDistance < fallNeed) {
            return;
        }
        // A short fall at a slow descent is not treated as falling yet.
        if (player.fallDistance < fallNeed * 0.6f && vel.y > velNeed + 0.04) {
            return;
        }

        // Checked after the fall tests, so a recent swap blocks both re-equipping and another
        // launch attempt for 1.5 seconds.
        if (recentlySwappedToElytra(player)) return;

        Inventory inv = player.getInventory();
        ItemStack chest = inv.getItem(38);
        boolean hasElytra = chest.is(Items.ELYTRA);
        // With an elytra already worn, no item is moved and only the start of gliding is retried.
        if (hasElytra) {
            ensureGliding(player);
            if (!player.isFallFlying()) {
                player.tryToStartFallFlying();
                if (!player.isFallFlying()) player.startFallFlying();
            }
            if (GoodItemsTrace.ENABLED) {
                GoodItemsTrace.log("elytra fall worn fall=" + player.fallDistance + " vy=" + vel.y);
            }
            return;
        }

        ItemStack foundElytra = null;
        int foundSlot = -1;
        int foundContainer = -1;
        int foundIdx = -1;
        // Same search order and index layout as tryAutoLandArmor, applied here to the first
        // non-blocked elytra.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i >= 36 && i <= 39 && i != 38) continue;
            if (i == 38) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.is(Items.ELYTRA) && !isPickupBlocked(stack) && foundElytra == null) {
                foundElytra = stack.copy();
                foundSlot = i;
                foundContainer = -1;
            }
            var container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);
                for (int c = 0; c < copy.size(); c++) {
                    ItemStack inner = copy.get(c);
                    if (!inner.isEmpty() && inner.is(Items.ELYTRA) && !isPickupBlocked(inner) && foundElytra == null) {
                        foundElytra = inner.copy();
                        foundSlot = c;
                        foundContainer = i;
                        foundIdx = c;
                    }
                }
            }
            var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                int idx = 0;
                for (var t : bundle.items()) {
                    ItemStack inner = t.create();
                    if (!inner.isEmpty() && inner.is(Items.ELYTRA) && !isPickupBlocked(inner) && foundElytra == null) {
                        foundElytra = inner.copy();
                        foundSlot = idx;
                        foundContainer = i;
                        foundIdx = idx;
                    }
                    idx++;
                }
            }
            if (foundElytra != null) break;
        }
        // An elytra the inventory search did not find comes from the ender chest.
        boolean fromEnder = foundElytra == null;
        if (foundElytra == null) {
            var ender = player.getEnderChestInventory();
            for (int i = 0; i < ender.getContainerSize(); i++) {
                ItemStack stack = ender.getItem(i);
                if (stack.isEmpty()) continue;
                if (stack.is(Items.ELYTRA) && !isPickupBlocked(stack) && foundElytra == null) {
                    foundElytra = stack.copy();
                    foundSlot = i;
                    foundContainer = -1;
                }
                var container = stack.get(DataComponents.CONTAINER);
                if (container != null) {
                    NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                    container.copyInto(copy);
                    for (int c = 0; c < copy.size(); c++) {
                        ItemStack inner = copy.get(c);
                        if (!inner.isEmpty() && inner.is(Items.ELYTRA) && !isPickupBlocked(inner) && foundElytra == null) {
                            foundElytra = inner.copy();
                            foundSlot = i;
                            foundContainer = i;
                            foundIdx = c;
                        }
                    }
                }
                var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
                if (bundle != null) {
                    int idx = 0;
                    for (var t : bundle.items()) {
                        ItemStack inner = t.create();
                        if (!inner.isEmpty() && inner.is(Items.ELYTRA) && !isPickupBlocked(inner) && foundElytra == null) {
                            foundElytra = inner.copy();
                            foundSlot = i;
                            foundContainer = i;
                            foundIdx = idx;
                        }
                        idx++;
                    }
                }
                if (foundElytra != null) break;
            }
        }
        if (foundElytra == null) return;
        // If the chest slot was empty, nothing goes back. The elytra's former slot is left empty,
        // or a nested container just loses the elytra.
        if (fromEnder) {
            var ender = player.getEnderChestInventory();
            if (foundContainer == -1) {
                ender.setItem(foundSlot, ItemStack.EMPTY);
            } else {
                removeFromEnderContainer(ender, foundSlot, foundIdx);
            }
            if (!chest.isEmpty()) {
                if (foundContainer == -1) {
                    ender.setItem(foundSlot, chest.copy());
                } else {
                    insertIntoEnderContainer(ender, foundSlot, chest.copy());
                }
            }
            ender.setChanged();
        } else {
            if (foundContainer == -1) {
                inv.setItem(foundSlot, ItemStack.EMPTY);
            } else {
                removeFromContainer(inv, foundContainer, foundIdx, foundSlot);
            }
            if (!chest.isEmpty()) {
                if (foundContainer == -1) {
                    inv.setItem(foundSlot, chest.copy());
                } else {
                    insertIntoContainer(inv, foundContainer, chest.copy());
                }
            }
        }
        // The elytra is set in the chest slot before markElytraSwap runs, so the landing check
        // sees both the elytra and the hold.
        inv.setItem(38, foundElytra);
        inv.setChanged();
        if (player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
        markElytraSwap(player);
        if (GoodItemsTrace.ENABLED) {
            GoodItemsTrace.log("elytra fall equip from=" + (fromEnder ? "ender" : "inv") + " slot=" + foundSlot + " fall=" + player.fallDistance);
        }
        // boostAndGlide comes after ensureGliding and acts only on what that left undone. The
        // upward nudge, for example, happens only if gliding still has not started.
        ensureGliding(player);
        if (!player.isFallFlying()) {
            player.tryToStartFallFlying();
            if (!player.isFallFlying()) player.startFallFlying();
        }
        boostAndGlide(player);
    }

    /**
     * Decides whether a manual switch from elytra to armor must be refused. Gliding counts as
     * danger. Otherwise the same thresholds as tryAutoFallElytra apply, plus a third speed test:
     * at sensitivity 50, any vertical speed below -0.10 counts. With smarterElytra off, it returns
     * false and the swap goes ahead.
     */
    private static boolean isFallingDanger(ServerPlayer player) {
        if (!GoodItemsConfig.smarterElytra) return false;
        if (player.isFallFlying()) return true;
        if (player.onGround()) return false;
        if (player.isInWater() || player.isInLava()) return false;
        if (hasGroundWithin(player, 2.0)) return false;
        float sens = GoodItemsConfig.smarterElytraSensitivity / 100.0F;
        double velNeed = -0.22 + sens * 0.18;
        float fallNeed = 0.55f - sens * 0.45f;
        Vec3 vel = player.getDeltaMovement();
        if (vel.y < velNeed) return true;
        if (player.fallDistance > fallNeed) return true;
        if (vel.y < -0.08 - sens * 0.04) return true;
        return false;
    }

    /**
     * Moves the player's box down by the given distance and asks whether it would collide. For a
     * 1.8-tall box moved 2 blocks, the tested space runs from 2 to 0.2 blocks below the feet. The
     * player is passed in so it does not collide with itself.
     */
    private static boolean hasGroundWithin(ServerPlayer player, double blocks) {
        ServerLevel level = player.level();
        AABB box = player.getBoundingBox();
        AABB test = box.move(0, -blocks, 0);
        return !level.noCollision(player, test);
    }

    /**
     * Toggles the chest slot on SWAP_ID. One pass over the inventory, its containers and its
     * bundles finds the first elytra and the first chest armor, and the ender chest fills in
     * whichever is missing. Then the action depends on what is worn. With an elytra worn and armor
     * found, it swaps to the armor unless isFallingDanger. With armor worn and an elytra found, it
     * swaps and launches. With an empty chest and an elytra found, it equips the elytra and
     * launches. Any other case moves nothing.
     */
    private static void handleSwapElytra(ServerPlayer player) {
        Inventory inv = player.getInventory();
        ItemStack chest = inv.getItem(38);
        boolean chestIsElytra = chest.is(Items.ELYTRA);
        // A chest item that is neither an elytra nor chest armor matches no branch below and only
        // leads to the final resync.
        boolean chestIsArmor = !chest.isEmpty()
            && chest.get(DataComponents.EQUIPPABLE) != null
            && chest.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
            && !chestIsElytra;

        ItemStack foundElytra = null;
        int foundElytraSlot = -1;
        int foundElytraContainer = -1;
        int foundElytraIdx = -1;

        ItemStack foundArmor = null;
        int foundArmorSlot = -1;
        int foundArmorContainer = -1;
        int foundArmorIdx = -1;

        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i >= 36 && i <= 39 && i != 38) continue;
            if (i == 38) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;

            // Because of the else-if, one stack counts as either an elytra or armor, not both, and
            // each kind keeps its first match.
            if (stack.is(Items.ELYTRA) && foundElytra == null) {
                foundElytra = stack.copy();
                foundElytraSlot = i;
                foundElytraContainer = -1;
            } else if (stack.get(DataComponents.EQUIPPABLE) != null
                    && stack.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                    && !stack.is(Items.ELYTRA)
                    && foundArmor == null) {
                foundArmor = stack.copy();
                foundArmorSlot = i;
                foundArmorContainer = -1;
            }

            var container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);
                for (int c = 0; c < copy.size(); c++) {
                    ItemStack inner = copy.get(c);
                    if (inner.isEmpty()) continue;
                    if (inner.is(Items.ELYTRA) && foundElytra == null) {
                        foundElytra = inner.copy();
                        foundElytraSlot = c;
                        foundElytraContainer = i;
                        foundElytraIdx = c;
                    } else if (inner.get(DataComponents.EQUIPPABLE) != null
                            && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                            && !inner.is(Items.ELYTRA)
                            && foundArmor == null) {
                        foundArmor = inner.copy();
                        foundArmorSlot = c;
                        foundArmorContainer = i;
                        foundArmorIdx = c;
                    }
                }
            }
            var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                int idx = 0;
                for (var t : bundle.items()) {
                    ItemStack inner = t.create();
                    if (inner.is(Items.ELYTRA) && foundElytra == null) {
                        foundElytra = inner.copy();
                        foundElytraSlot = idx;
                        foundElytraContainer = i;
                        foundElytraIdx = idx;
                    } else if (inner.get(DataComponents.EQUIPPABLE) != null
                            && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                            && !inner.is(Items.ELYTRA)
                            && foundArmor == null) {
                        foundArmor = inner.copy();
                        foundArmorSlot = idx;
                        foundArmorContainer = i;
                        foundArmorIdx = idx;
                    }
                    idx++;
                }
            }
            // The loop can stop early only once both kinds have been found.
            if (foundElytra != null && foundArmor != null) break;
        }

        boolean foundElytraEnder = false;
        boolean foundArmorEnder = false;
        int enderElytraSlot = -1;
        int enderElytraCont = -1;
        int enderElytraIdx = -1;
        int enderArmorSlot = -1;
        int enderArmorCont = -1;
        int enderArmorIdx = -1;
        ItemStack enderElytra = null;
        ItemStack enderArmor = null;
        // The ender chest is searched only for the kind still missing, and an ender match is used
        // only when the inventory gave nothing for that kind.
        if (foundElytra == null || foundArmor == null) {
            var ender = player.getEnderChestInventory();
            for (int i = 0; i < ender.getContainerSize(); i++) {
                ItemStack stack = ender.getItem(i);
                if (stack.isEmpty()) continue;
                if (stack.is(Items.ELYTRA) && foundElytra == null && enderElytra == null) {
                    enderElytra = stack.copy();
                    enderElytraSlot = i;
                    enderElytraCont = -1;
                    foundElytraEnder = true;
                } else if (stack.get(DataComponents.EQUIPPABLE) != null
                        && stack.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                        && !stack.is(Items.ELYTRA)
                        && foundArmor == null && enderArmor == null) {
                    enderArmor = stack.copy();
                    enderArmorSlot = i;
                    enderArmorCont = -1;
                    foundArmorEnder = true;
                }
                var container = stack.get(DataComponents.CONTAINER);
                if (container != null) {
                    NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                    container.copyInto(copy);
                    for (int c = 0; c < copy.size(); c++) {
                        ItemStack inner = copy.get(c);
                        if (inner.isEmpty()) continue;
                        if (inner.is(Items.ELYTRA) && foundElytra == null && enderElytra == null) {
                            enderElytra = inner.copy();
                            enderElytraSlot = i;
                            enderElytraCont = i;
                            enderElytraIdx = c;
                            foundElytraEnder = true;
                        } else if (inner.get(DataComponents.EQUIPPABLE) != null
                                && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                                && !inner.is(Items.ELYTRA)
                                && foundArmor == null && enderArmor == null) {
                            enderArmor = inner.copy();
                            enderArmorSlot = i;
                            enderArmorCont = i;
                            enderArmorIdx = c;
                            foundArmorEnder = true;
                        }
                    }
                }
                var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
                if (bundle != null) {
                    int idx = 0;
                    for (var t : bundle.items()) {
                        ItemStack inner = t.create();
                        if (inner.is(Items.ELYTRA) && foundElytra == null && enderElytra == null) {
                            enderElytra = inner.copy();
                            enderElytraSlot = i;
                            enderElytraCont = i;
                            enderElytraIdx = idx;
                            foundElytraEnder = true;
                        } else if (inner.get(DataComponents.EQUIPPABLE) != null
                                && inner.get(DataComponents.EQUIPPABLE).slot() == EquipmentSlot.CHEST
                                && !inner.is(Items.ELYTRA)
                                && foundArmor == null && enderArmor == null) {
                            enderArmor = inner.copy();
                            enderArmorSlot = i;
                            enderArmorCont = i;
                            enderArmorIdx = idx;
                            foundArmorEnder = true;
                        }
                        idx++;
                    }
                }
                if (enderElytra != null && enderArmor != null) break;
            }
            // foundElytraEnder was already set during the search. Here it is set again along with
            // the copied positions.
            if (foundElytra == null && enderElytra != null) {
                foundElytra = enderElytra;
                foundElytraSlot = enderElytraSlot;
                foundElytraContainer = enderElytraCont;
                foundElytraIdx = enderElytraIdx;
                foundElytraEnder = true;
            }
            if (foundArmor == null && enderArmor != null) {
                foundArmor = enderArmor;
                foundArmorSlot = enderArmorSlot;
                foundArmorContainer = enderArmorCont;
                foundArmorIdx = enderArmorIdx;
                foundArmorEnder = true;
            }
        }

        // Only this branch consults isFallingDanger, so taking the elytra off mid-fall is refused,
        // while putting it on is not held back.
        if (chestIsElytra && foundArmor != null) {
            if (isFallingDanger(player)) {
                return;
            }
            if (foundArmorEnder) {
                var ender = player.getEnderChestInventory();
                if (foundArmorContainer == -1) ender.setItem(foundArmorSlot, ItemStack.EMPTY);
                else removeFromEnderContainer(ender, foundArmorSlot, foundArmorIdx);
                if (foundArmorContainer == -1) ender.setItem(foundArmorSlot, chest.copy());
                else insertIntoEnderContainer(ender, foundArmorSlot, chest.copy());
                ender.setChanged();
            } else {
                if (foundArmorContainer == -1) inv.setItem(foundArmorSlot, ItemStack.EMPTY);
                else removeFromContainer(inv, foundArmorContainer, foundArmorIdx, foundArmorSlot);
                if (foundArmorContainer == -1) inv.setItem(foundArmorSlot, chest.copy());
                else insertIntoContainer(inv, foundArmorContainer, chest.copy());
            }
            inv.setItem(38, foundArmor);
            inv.setChanged();
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
            if (GoodItemsTrace.ENABLED) {
                GoodItemsTrace.log("elytra manual to-armor from=" + (foundArmorEnder ? "ender" : "inv"));
            }
        } else if (chestIsArmor && foundElytra != null) {
            if (foundElytraEnder) {
                var ender = player.getEnderChestInventory();
                if (foundElytraContainer == -1) ender.setItem(foundElytraSlot, ItemStack.EMPTY);
                else removeFromEnderContainer(ender, foundElytraSlot, foundElytraIdx);
                if (foundElytraContainer == -1) ender.setItem(foundElytraSlot, chest.copy());
                else insertIntoEnderContainer(ender, foundElytraSlot, chest.copy());
                ender.setChanged();
            } else {
                if (foundElytraContainer == -1) inv.setItem(foundElytraSlot, ItemStack.EMPTY);
                else removeFromContainer(inv, foundElytraContainer, foundElytraIdx, foundElytraSlot);
                if (foundElytraContainer == -1) inv.setItem(foundElytraSlot, chest.copy());
                else insertIntoContainer(inv, foundElytraContainer, chest.copy());
            }
            inv.setItem(38, foundElytra);
            inv.setChanged();
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
            if (GoodItemsTrace.ENABLED) {
                GoodItemsTrace.log("elytra manual to-elytra from=" + (foundElytraEnder ? "ender" : "inv"));
            }
            // Recording the swap keeps tryAutoLandArmor from swapping back for 1.5 seconds while
            // the player may still be on the ground after the launch.
            markElytraSwap(player);
            boostAndGlide(player);
            return;
        } else if (chest.isEmpty() && foundElytra != null) {
            if (foundElytraEnder) {
                var ender = player.getEnderChestInventory();
                if (foundElytraContainer == -1) ender.setItem(foundElytraSlot, ItemStack.EMPTY);
                else removeFromEnderContainer(ender, foundElytraSlot, foundElytraIdx);
                ender.setChanged();
            } else {
                if (foundElytraContainer == -1) {
                    inv.setItem(foundElytraSlot, ItemStack.EMPTY);
                } else {
                    removeFromContainer(inv, foundElytraContainer, foundElytraIdx, foundElytraSlot);
                }
            }
            inv.setItem(38, foundElytra);
            inv.setChanged();
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
            if (GoodItemsTrace.ENABLED) {
                GoodItemsTrace.log("elytra manual to-elytra from=" + (foundElytraEnder ? "ender" : "inv"));
            }
            markElytraSwap(player);
            boostAndGlide(player);
            return;
        }
        // Reached after the armor branch or when no branch applied, and resends the menu in either
        // case.
        inv.setChanged();
        if (player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Removes the entry at innerIdx from the container or bundle stack at containerSlot. For a
     * container, the contents are copied into 27 entries, the entry is cleared, and the component
     * is rebuilt from the remaining non-empty stacks in order, so items after the gap move up one
     * position. For a container, innerIdx must lie in 0 to 26. A bundle index out of range leaves
     * the bundle unchanged.
     */
    private static void removeFromContainer(Inventory inv, int containerSlot, int containerIdx, int innerIdx) {
        ItemStack containerStack = inv.getItem(containerSlot);
        var container = containerStack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            copy.set(innerIdx, ItemStack.EMPTY);
            List<ItemStack> nonEmpty = new ArrayList<>();
            for (ItemStack s : copy) {
                if (!s.isEmpty()) {
                    nonEmpty.add(s);
                }
            }
            containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
        } else {
            var bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                var templates = new ArrayList<ItemStackTemplate>(bundle.items());
                if (innerIdx >= 0 && innerIdx < templates.size()) {
                    templates.remove(innerIdx);
                    containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                }
            }
        }
    }

    /**
     * Puts a copy of toInsert in the first empty one of the 27 container positions and rebuilds
     * the component from the non-empty stacks. A bundle gets a new template appended instead. If
     * building the new bundle contents throws, the bundle keeps its old contents.
     */
    private static void insertIntoContainer(Inventory inv, int containerSlot, ItemStack toInsert) {
        ItemStack containerStack = inv.getItem(containerSlot);
        var container = containerStack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i).isEmpty()) {
                    copy.set(i, toInsert.copy());
                    break;
                }
            }
            List<ItemStack> nonEmpty = new ArrayList<>();
            for (ItemStack s : copy) {
                if (!s.isEmpty()) {
                    nonEmpty.add(s);
                }
            }
            containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
        } else {
            var bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                var templates = new ArrayList<ItemStackTemplate>(bundle.items());
                templates.add(ItemStackTemplate.fromStack(toInsert));
                try {
                    containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Ender chest version of removeFromContainer, addressed by ender slot. It bounds-checks idx
     * for both kinds. A bundle is written back even when nothing was removed.
     */
    private static void removeFromEnderContainer(Container ender, int enderSlot, int idx) {
        ItemStack containerStack = ender.getItem(enderSlot);
        var container = containerStack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            if (idx >= 0 && idx < copy.size()) {
                copy.set(idx, ItemStack.EMPTY);
            }
            List<ItemStack> nonEmpty = new ArrayList<>();
            for (ItemStack s : copy) {
                if (!s.isEmpty()) {
                    nonEmpty.add(s);
                }
            }
            containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
        } else {
            var bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                var templates = new ArrayList<ItemStackTemplate>(bundle.items());
                if (idx >= 0 && idx < templates.size()) {
                    templates.remove(idx);
                }
                containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
            }
        }
    }

    /**
     * Ender chest version of insertIntoContainer, with the same first-empty placement for
     * containers and the same append for bundles.
     */
    private static void insertIntoEnderContainer(Container ender, int enderSlot, ItemStack toInsert) {
        ItemStack containerStack = ender.getItem(enderSlot);
        var container = containerStack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i).isEmpty()) {
                    copy.set(i, toInsert.copy());
                    break;
                }
            }
            List<ItemStack> nonEmpty = new ArrayList<>();
            for (ItemStack s : copy) {
                if (!s.isEmpty()) {
                    nonEmpty.add(s);
                }
            }
            containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
        } else {
            var bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                var templates = new ArrayList<ItemStackTemplate>(bundle.items());
                templates.add(ItemStackTemplate.fromStack(toInsert));
                try {
                    containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Finds the nearest entity whose box, grown by 0.3, the look ray crosses within 30 blocks of
     * the eye. Candidates come from the player's box stretched along the look vector and grown by
     * 1 block. Each candidate is clipped against the ray and compared by squared distance from the
     * eye. Returns null when the ray crosses nothing.
     */
    private static Entity findFarEntity(ServerPlayer player) {
        double maxDist = 30.0;
        Vec3 eye = player.getEyePosition(0.0f);
        Vec3 look = player.getViewVector(0.0f);
        Vec3 end = eye.add(look.x * maxDist, look.y * maxDist, look.z * maxDist);
        AABB searchBox = player.getBoundingBox().expandTowards(look.x * maxDist, look.y * maxDist, look.z * maxDist).inflate(1.0);
        Entity closest = null;
        // Starting from 900, the square of 30, means no hit past the ray's end can win, even
        // though the search box reaches a little further.
        double closestDist = maxDist * maxDist;
        // If the filtered lookup throws, a lookup by class is tried whose filter does not exclude
        // spectators. If that also throws, whatever nearest entity was found so far is returned.
        try {
            List<Entity> entities = player.level().getEntities(
                player,
                searchBox,
                e -> e != null && e.isAlive() && e.isPickable() && e != player && !e.isSpectator()
            );
            for (Entity e : entities) {
                var box = e.getBoundingBox().inflate(0.3);
                var hit = box.clip(eye, end);
                if (hit.isPresent()) {
                    double d = eye.distanceToSqr(hit.get());
                    if (d < closestDist) {
                        closestDist = d;
                        closest = e;
                    }
                }
            }
        } catch (Throwable ignore) {
            try {
                List<Entity> list = player.level().getEntitiesOfClass(Entity.class, searchBox,
                    e -> e.isAlive() && e.isPickable() && e != player);
                for (Entity e : list) {
                    var box = e.getBoundingBox().inflate(0.3);
                    var hit = box.clip(eye, end);
                    if (hit.isPresent()) {
                        double d = eye.distanceToSqr(hit.get());
                        if (d < closestDist) {
                            closestDist = d;
                            closest = e;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        return closest;
    }

}
