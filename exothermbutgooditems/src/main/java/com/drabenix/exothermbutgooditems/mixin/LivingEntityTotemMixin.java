/*
 * Extends death protection for survival and adventure server players. When vanilla's totem check
 * fails, it searches the whole inventory and then the ender chest for an item with the
 * death-protection component, including items nested in bundles and item-container contents at any
 * depth. tryUseExtendedTotem drives the search, and the consume methods remove the protecting item
 * and write the changed holder back to its slot. applyTotemEffects then grants the stat, the
 * advancement trigger, the health and the effects. Each search stops at its first success, so one
 * protecting item is spent per death.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsTrace;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.DeathProtection;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class LivingEntityTotemMixin {

    @Inject(method = "checkTotemDeathProtection", at = @At("RETURN"), cancellable = true)
    private void exotherm$extendedTotem(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // When vanilla already saved the entity with a held totem, nothing further is spent; the
        // extended search runs only after vanilla returned false.
        if (cir.getReturnValue()) return;
        // Vanilla refuses damage that bypasses invulnerability (the void, /kill) before its hand
        // check, and so does the extended search.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // Only server-side players are handled; every other living entity keeps vanilla behavior.
        if (!((LivingEntity)(Object)this instanceof ServerPlayer player)) return;
        // Creative and spectator players are left to vanilla.
        if (player.isCreative() || player.isSpectator()) return;

        if (tryUseExtendedTotem(player)) {
            // Overriding the result with true tells the caller that the death was prevented.
            cir.setReturnValue(true);
        }
    }

    /**
     * Scans inventory slots in index order. For each slot, a protecting item that sits directly
     * there wins over one nested inside that item. The ender chest is searched only after every
     * inventory slot has failed, and the method returns true on the first success.
     */
    private boolean tryUseExtendedTotem(ServerPlayer player) {
        Inventory inv = player.getInventory();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;

            // consumeDirect fails only when the component is missing, which has() has just ruled
            // out. So the nested search runs only for items without the component.
            if (stack.has(DataComponents.DEATH_PROTECTION) && consumeDirect(player, inv, i, stack)) {
                return true;
            }

            if (consumeRecursive(player, stack)) {
                // consumeRecursive changed this stack's components in place; setting the stack
                // again and marking the inventory changed makes the inventory record that change.
                inv.setItem(i, stack);
                inv.setChanged();
                // Pushes the changed slot contents to whatever menu the player has open.
                if (player.containerMenu != null) player.containerMenu.broadcastChanges();
                if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("totem nested inv top=" + i);
                return true;
            }
        }

        // The ender chest is only searched while the player carries one
        if (!hasEnderChestInInventory(player)) {
            return false;
        }

        // Mirrors the inventory loop: a direct item first, then nested contents, slot by slot.
        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ItemStack stack = ender.getItem(i);
            if (stack.isEmpty()) continue;

            if (stack.has(DataComponents.DEATH_PROTECTION) && consumeDirectEnder(player, ender, i, stack)) {
                return true;
            }

            // consumeRecursiveEnder writes the slot back and marks the chest changed itself, so
            // nothing is needed here.
            if (consumeRecursiveEnder(player, ender, i, stack)) {
                if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("totem nested ender top=" + i);
                return true;
            }
        }

        return false;
    }

    /**
     * True if an ender chest item sits in any inventory slot or anywhere inside a holder kept
     * there. For example, an ender chest inside a bundle that is itself stored in a container item
     * counts.
     */
    private boolean hasEnderChestInInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(Items.ENDER_CHEST)) return true;
            if (containsEnderChest(s)) return true;
        }
        return false;
    }

    /**
     * Searches depth-first, checking bundle contents before container contents, and stops at the
     * first ender chest found.
     */
    private boolean containsEnderChest(ItemStack stack) {
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            for (ItemStackTemplate tmpl : bundle.items()) {
                ItemStack inner = tmpl.create();
                if (inner.is(Items.ENDER_CHEST)) return true;
                if (containsEnderChest(inner)) return true;
            }
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            // The contents are copied into a fresh 27-entry list, which leaves the component
            // itself untouched; empty entries are skipped.
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (ItemStack inner : copy) {
                if (inner.isEmpty()) continue;
                if (inner.is(Items.ENDER_CHEST)) return true;
                if (containsEnderChest(inner)) return true;
            }
        }
        return false;
    }

    /**
     * Spends one item from a stack that sits directly in an inventory slot. It returns false only
     * when the stack has no death-protection component.
     */
    private boolean consumeDirect(ServerPlayer player, Inventory inv, int slot, ItemStack stack) {
        DeathProtection prot = stack.get(DataComponents.DEATH_PROTECTION);
        if (prot == null) return false;

        // The copy is taken before shrinking, so the stat, the trigger and the effects still see
        // the item even when the last one is used up. With a count of 3, shrinking leaves 2 in the
        // slot; with a count of 1, the count drops to 0 and the slot is set to EMPTY.
        ItemStack copy = stack.copy();
        stack.shrink(1);
        if (stack.isEmpty()) inv.setItem(slot, ItemStack.EMPTY);
        else inv.setItem(slot, stack);
        inv.setChanged();
        if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("totem inv slot=" + slot);
        if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        applyTotemEffects(player, copy, prot);
        return true;
    }

    /**
     * Same as consumeDirect but for an ender chest slot, and it sends no menu update.
     */
    private boolean consumeDirectEnder(ServerPlayer player, Container ender, int slot, ItemStack stack) {
        DeathProtection prot = stack.get(DataComponents.DEATH_PROTECTION);
        if (prot == null) return false;

        ItemStack copy = stack.copy();
        stack.shrink(1);
        if (stack.isEmpty()) ender.setItem(slot, ItemStack.EMPTY);
        else ender.setItem(slot, stack);
        ender.setChanged();
        if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("totem ender slot=" + slot);
        applyTotemEffects(player, copy, prot);
        return true;
    }

    /**
     * Finds the first protecting item inside this stack's bundle contents, then inside its
     * container contents, descending into nested holders. It removes that item and replaces the
     * component on stack with a rebuilt one. The caller must write stack back to its slot. It
     * returns false, changing nothing, when no protecting item is found.
     */
    private boolean consumeRecursive(ServerPlayer player, ItemStack stack) {
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            // The bundle's items are copied into a mutable list, so entries can be removed or
            // replaced before a new BundleContents is built from it.
            ArrayList<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
            for (int i = 0; i < templates.size(); i++) {
                ItemStack inner = templates.get(i).create();
                if (inner.isEmpty()) continue;

                if (inner.has(DataComponents.DEATH_PROTECTION)) {
                    ItemStack copy = inner.copy();
                    DeathProtection prot = inner.get(DataComponents.DEATH_PROTECTION);
                    // Removing by index drops that whole entry; the loop returns right after, so
                    // the shifted indices are never read.
                    templates.remove(i);
                    stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                    applyTotemEffects(player, copy, prot);
                    return true;
                }
                // inner is a separate stack created from the template, so a change made deep
                // inside it reaches this bundle only once it is turned back into a template and
                // stored at index i.
                if (consumeRecursive(player, inner)) {
                    templates.set(i, ItemStackTemplate.fromStack(inner));
                    stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                    return true;
                }
            }
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int i = 0; i < copy.size(); i++) {
                ItemStack inner = copy.get(i);
                if (inner.isEmpty()) continue;

                if (inner.has(DataComponents.DEATH_PROTECTION)) {
                    ItemStack copyStack = inner.copy();
                    DeathProtection prot = inner.get(DataComponents.DEATH_PROTECTION);
                    // The protecting item's entry is emptied and the remaining items are packed
                    // into a list without gaps before the component is rebuilt, so every item
                    // after it moves up one position.
                    copy.set(i, ItemStack.EMPTY);
                    List<ItemStack> nonEmpty = new ArrayList<>();
                    for (ItemStack s : copy) {
                        if (!s.isEmpty()) nonEmpty.add(s);
                    }
                    stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                    applyTotemEffects(player, copyStack, prot);
                    return true;
                }
                if (consumeRecursive(player, inner)) {
                    // The nested call changed inner; it is stored back at its index before the
                    // list is packed and the component rebuilt.
                    copy.set(i, inner);
                    List<ItemStack> nonEmpty = new ArrayList<>();
                    for (ItemStack s : copy) {
                        if (!s.isEmpty()) nonEmpty.add(s);
                    }
                    stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same search as consumeRecursive for a stack held in an ender chest slot. On every
     * success it also writes the stack back to that slot and marks the chest changed. Deeper
     * levels use consumeRecursive, because only the top-level holder lives in the chest.
     */
    private boolean consumeRecursiveEnder(ServerPlayer player, Container ender, int slot, ItemStack stack) {
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            ArrayList<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
            for (int i = 0; i < templates.size(); i++) {
                ItemStack inner = templates.get(i).create();
                if (inner.isEmpty()) continue;

                if (inner.has(DataComponents.DEATH_PROTECTION)) {
                    ItemStack copy = inner.copy();
                    DeathProtection prot = inner.get(DataComponents.DEATH_PROTECTION);
                    templates.remove(i);
                    stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                    ender.setItem(slot, stack);
                    ender.setChanged();
                    applyTotemEffects(player, copy, prot);
                    return true;
                }
                if (consumeRecursive(player, inner)) {
                    templates.set(i, ItemStackTemplate.fromStack(inner));
                    stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                    ender.setItem(slot, stack);
                    ender.setChanged();
                    return true;
                }
            }
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int i = 0; i < copy.size(); i++) {
                ItemStack inner = copy.get(i);
                if (inner.isEmpty()) continue;

                if (inner.has(DataComponents.DEATH_PROTECTION)) {
                    ItemStack copyStack = inner.copy();
                    DeathProtection prot = inner.get(DataComponents.DEATH_PROTECTION);
                    copy.set(i, ItemStack.EMPTY);
                    List<ItemStack> nonEmpty = new ArrayList<>();
                    for (ItemStack s : copy) {
                        if (!s.isEmpty()) nonEmpty.add(s);
                    }
                    stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                    ender.setItem(slot, stack);
                    ender.setChanged();
                    applyTotemEffects(player, copyStack, prot);
                    return true;
                }
                if (consumeRecursive(player, inner)) {
                    copy.set(i, inner);
                    List<ItemStack> nonEmpty = new ArrayList<>();
                    for (ItemStack s : copy) {
                        if (!s.isEmpty()) nonEmpty.add(s);
                    }
                    stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                    ender.setItem(slot, stack);
                    ender.setChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * copy is the item as it was before removal. It drives the used-item stat, the totem
     * advancement trigger and the component's effects.
     */
    private void applyTotemEffects(ServerPlayer player, ItemStack copy, DeathProtection prot) {
        player.awardStat(Stats.ITEM_USED.get(copy.getItem()));
        CriteriaTriggers.USED_TOTEM.trigger(player, copy);
        // Any failure while emitting the vibration is swallowed, so it cannot stop the revive.
        try {
            copy.causeUseVibration(player, GameEvent.ITEM_INTERACT_FINISH);
        } catch (Throwable ignored) {
        }

        // Health is set to 1 before the component's effects are applied.
        player.setHealth(1.0f);
        prot.applyEffects(copy, player);
        // Entity event 35 plays the totem-of-undying animation
        player.level().broadcastEntityEvent(player, (byte) 35);
    }
}
