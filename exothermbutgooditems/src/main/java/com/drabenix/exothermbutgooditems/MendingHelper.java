/*
 * Repairs damaged items that carry the XP-repair enchantment effect, including items stored inside
 * container or bundle components, across the player's inventory and ender chest. repairAllMending
 * loops: each pass rescans both inventories into references, picks one by greatest damage or at
 * random according to the config, and lets applyRepair spend experience on it. Nested items are
 * copies made from components, so a repair is written back by finding the matching entry in the
 * top-level holder and rebuilding each component up the chain. applyRepair returns the experience
 * left over, which funds the next pass.
 */
package com.drabenix.exothermbutgooditems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class MendingHelper {
    private MendingHelper() {}

    /**
     * Locates one candidate. inventorySlot is the top-level slot. containerSlot equals it for
     * nested items and is -1 otherwise. containerIndex is the entry's position in the holder it
     * was found in. isEnderChest picks which inventory the slot refers to.
     */
    public static class MendingRef {
        public ItemStack stack;
        public int inventorySlot;
        public int containerSlot;
        public int containerIndex;
        public boolean isInContainer;
        public boolean isEnderChest;
    }

    /**
     * Scans the player inventory first and then the ender chest. Each non-empty slot is tested
     * itself and then searched for nested items, so a qualifying holder and its qualifying
     * contents each yield a ref.
     */
    public static List<MendingRef> collectAllMending(ServerPlayer player) {
        List<MendingRef> out = new ArrayList<>();
        Inventory inv = player.getInventory();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            if (isMendingAndDamaged(stack)) {
                MendingRef ref = new MendingRef();
                ref.stack = stack;
                ref.inventorySlot = i;
                ref.containerSlot = -1;
                ref.isInContainer = false;
                ref.isEnderChest = false;
                out.add(ref);
            }
            collectFromStack(stack, i, out, false);
        }

        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ItemStack stack = ender.getItem(i);
            if (stack.isEmpty()) continue;
            if (isMendingAndDamaged(stack)) {
                MendingRef ref = new MendingRef();
                ref.stack = stack;
                ref.inventorySlot = i;
                ref.containerSlot = -1;
                ref.isInContainer = false;
                ref.isEnderChest = true;
                out.add(ref);
            }
            collectFromStack(stack, i, out, true);
        }

        return out;
    }

    private static void collectFromStack(ItemStack stack, int slot, List<MendingRef> out, boolean isEnder) {
        collectRecursive(stack, slot, out, isEnder);
    }

    /**
     * Every nested ref records the top-level slot, while containerIndex is the position at
     * whatever depth the item was found. The container and bundle components of the same stack are
     * both checked, and each inner item is searched again, so holders inside holders are covered.
     */
    private static void collectRecursive(ItemStack stack, int slot, List<MendingRef> out, boolean isEnder) {
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            // The component's items are copied into a 27-entry list that starts empty; those
            // copies, not live slot stacks, become the refs' stacks.
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int c = 0; c < copy.size(); c++) {
                ItemStack inner = copy.get(c);
                if (inner.isEmpty()) continue;
                if (isMendingAndDamaged(inner)) {
                    MendingRef ref = new MendingRef();
                    ref.stack = inner;
                    ref.inventorySlot = slot;
                    ref.containerSlot = slot;
                    ref.containerIndex = c;
                    ref.isInContainer = true;
                    ref.isEnderChest = isEnder;
                    out.add(ref);
                }
                collectRecursive(inner, slot, out, isEnder);
            }
        }

        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && !bundle.isEmpty()) {
            int idx = 0;
            for (ItemStackTemplate t : bundle.items()) {
                ItemStack inner = t.create();
                // The index still advances past empty entries so it stays aligned with the
                // template list.
                if (inner.isEmpty()) { idx++; continue; }
                if (isMendingAndDamaged(inner)) {
                    MendingRef ref = new MendingRef();
                    ref.stack = inner;
                    ref.inventorySlot = slot;
                    ref.containerSlot = slot;
                    ref.containerIndex = idx;
                    ref.isInContainer = true;
                    ref.isEnderChest = isEnder;
                    out.add(ref);
                }
                collectRecursive(inner, slot, out, isEnder);
                idx++;
            }
        }
    }

    /**
     * Tests the enchantment effect rather than a named enchantment, so any enchantment that
     * repairs with experience qualifies; items that are undamaged or not damageable never do.
     */
    private static boolean isMendingAndDamaged(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.isDamageableItem()) return false;
        if (stack.getDamageValue() <= 0) return false;
        return EnchantmentHelper.has(stack, EnchantmentEffectComponents.REPAIR_WITH_XP);
    }

    /**
     * Compares raw damage values, not fractions of max durability. The strict comparison keeps the
     * earliest of equal candidates, e.g. damages 10, 30, 30 pick the second; an empty list gives
     * null.
     */
    public static MendingRef pickMostDamaged(List<MendingRef> list) {
        MendingRef best = null;
        int most = -1;
        for (MendingRef r : list) {
            int dmg = r.stack.getDamageValue();
            if (dmg > most) { most = dmg; best = r; }
        }
        return best;
    }

    /**
     * Returns the experience not spent. The durability the whole amount can buy comes from the
     * enchantment helper, with twice the experience as a fallback when that gives nothing, and
     * repair is capped at the item's current damage. If nothing can be repaired, the full amount
     * comes back, which tells repairAllMending to stop.
     */
    public static int applyRepair(ServerPlayer player, MendingRef ref, int xpAmount) {
        if (xpAmount <= 0) return 0;
        int durabilityToRepair = EnchantmentHelper.modifyDurabilityToRepairFromXp(player.level(), ref.stack, xpAmount);
        if (durabilityToRepair <= 0) durabilityToRepair = xpAmount * 2;
        int damage = ref.stack.getDamageValue();
        int actualRepaired = Math.min(durabilityToRepair, damage);
        if (actualRepaired <= 0) return xpAmount;

        // ref.stack is changed first and then written back to wherever it lives, because nested
        // stacks come from item components. The copy from before the repair finds the entry.
        ItemStack original = ref.stack.copy();
        ref.stack.setDamageValue(damage - actualRepaired);
        // Ender chest branch; the player inventory branch below follows the same steps.
        if (ref.isEnderChest) {
            PlayerEnderChestContainer ender = player.getEnderChestInventory();
            if (ref.isInContainer) {
                // For nested refs, containerSlot holds the top-level slot of the holder.
                ItemStack containerStack = ender.getItem(ref.containerSlot);
                // If no nested entry matched, write at the recorded index in the top-level holder
                // when the original sits there.
                if (!updateMendingInStack(containerStack, original, ref.stack)) {
                    ItemContainerContents container = containerStack.get(DataComponents.CONTAINER);
                    if (container != null) {
                        NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                        container.copyInto(copy);
                        if (ref.containerIndex >= 0 && ref.containerIndex < copy.size()
                                && ItemStack.isSameItemSameComponents(copy.get(ref.containerIndex), original)) {
                            copy.set(ref.containerIndex, ref.stack.copy());
                            containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(copy));
                        }
                    } else {
                        // Tried only when the holder has no container component.
                        BundleContents bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
                        if (bundle != null) {
                            List<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
                            if (ref.containerIndex >= 0 && ref.containerIndex < templates.size()
                                    && ItemStack.isSameItemSameComponents(templates.get(ref.containerIndex).create(), original)) {
                                templates.set(ref.containerIndex, ItemStackTemplate.fromStack(ref.stack));
                                containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                            }
                        }
                    }
                }
                ender.setChanged();
            } else {
                // Top-level item: a copy of the repaired stack replaces the slot.
                ender.setItem(ref.inventorySlot, ref.stack.copy());
                ender.setChanged();
            }
            // Sends the changed slots of the open menu to the client so the new durability shows.
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        } else {
            Inventory inv = player.getInventory();
            if (ref.isInContainer) {
                ItemStack containerStack = inv.getItem(ref.containerSlot);
                if (!updateMendingInStack(containerStack, original, ref.stack)) {
                    ItemContainerContents container = containerStack.get(DataComponents.CONTAINER);
                    if (container != null) {
                        NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                        container.copyInto(copy);
                        if (ref.containerIndex >= 0 && ref.containerIndex < copy.size()
                                && ItemStack.isSameItemSameComponents(copy.get(ref.containerIndex), original)) {
                            copy.set(ref.containerIndex, ref.stack.copy());
                            containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(copy));
                        }
                    } else {
                        BundleContents bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
                        if (bundle != null) {
                            List<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
                            if (ref.containerIndex >= 0 && ref.containerIndex < templates.size()
                                    && ItemStack.isSameItemSameComponents(templates.get(ref.containerIndex).create(), original)) {
                                templates.set(ref.containerIndex, ItemStackTemplate.fromStack(ref.stack));
                                containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                            }
                        }
                    }
                }
            } else {
                inv.setItem(ref.inventorySlot, ref.stack.copy());
            }
            // Marks the inventory changed after both nested and top-level writes.
            inv.setChanged();
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }

        // Charges experience in proportion to the share of the buyable durability that was used,
        // rounded up. For example, 5 experience buying 10 durability on an item with 4 damage
        // repairs 4, costs ceil(4*5/10) = 2 and leaves 3. When all of the buyable durability is
        // used, the result is 0.
        int remainingXp = xpAmount - (int) Math.ceil((double) actualRepaired * xpAmount / durabilityToRepair);
        return Math.max(0, remainingXp);
    }

    /**
     * Depth-first search for the first entry with the original's item and components. It replaces
     * that entry with the repaired stack and rewrites each holder up the chain. Returns true once
     * written.
     */
    private static boolean updateMendingInStack(ItemStack containerStack, ItemStack original, ItemStack repaired) {
        ItemContainerContents container = containerStack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int i = 0; i < copy.size(); i++) {
                ItemStack inner = copy.get(i);
                if (inner.isEmpty()) continue;
                // Matching is by item and components, so among identical entries the first in
                // depth-first order is replaced.
                if (ItemStack.isSameItemSameComponents(inner, original)) {
                    // A copy goes in, so the holder does not share the stack held by the ref.
                    copy.set(i, repaired.copy());
                    containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(copy));
                    return true;
                }
                // When a deeper holder was rewritten, that changed inner stack is put back at this
                // level and this holder is rewritten too, which carries the repair up to the
                // top-level stack.
                if (updateMendingInStack(inner, original, repaired)) {
                    copy.set(i, inner);
                    containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(copy));
                    return true;
                }
            }
        }

        // Bundle entries are searched after container entries on the same stack, and the templates
        // are rebuilt from the changed stacks.
        BundleContents bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            List<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
            for (int i = 0; i < templates.size(); i++) {
                ItemStack inner = templates.get(i).create();
                if (inner.isEmpty()) continue;
                if (ItemStack.isSameItemSameComponents(inner, original)) {
                    templates.set(i, ItemStackTemplate.fromStack(repaired));
                    containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                    return true;
                }
                if (updateMendingInStack(inner, original, repaired)) {
                    templates.set(i, ItemStackTemplate.fromStack(inner));
                    containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Spends xpAmount across candidates and returns what is left. The list is rebuilt on every
     * pass because repairs change damage values and the stored copies.
     */
    public static int repairAllMending(ServerPlayer player, int xpAmount) {
        int currentXp = xpAmount;
        int fixed = 0;
        ItemStack first = null;
        while (currentXp > 0) {
            List<MendingRef> all = collectAllMending(player);
            if (all.isEmpty()) break;
            MendingRef chosen;
            if (GoodItemsConfig.mendingMostDamaged) {
                chosen = pickMostDamaged(all);
            } else {
                // Uses the player's random source, so each qualifying ref is equally likely
                // whatever its damage.
                chosen = all.get(player.getRandom().nextInt(all.size()));
            }
            if (chosen == null) break;
            // Copy of the first chosen item from before its repair, used only in the trace line.
            if (first == null) first = chosen.stack.copy();
            int beforeXp = currentXp;
            currentXp = applyRepair(player, chosen, currentXp);
            // Ends the loop when a pass spent no experience, so it cannot spin on an item that
            // takes no repair.
            if (currentXp >= beforeXp) break;
            fixed++;
        }
        // Logs how many repairs ran and the experience spent, which is xpAmount minus what is
        // left.
        if (GoodItemsTrace.ENABLED && fixed > 0 && first != null) {
            GoodItemsTrace.log(
                "mending fixed=" + fixed + " xpcost=" + (xpAmount - currentXp) +
                " first=" + GoodItemsTrace.tool(first));
        }
        return currentXp;
    }
}
