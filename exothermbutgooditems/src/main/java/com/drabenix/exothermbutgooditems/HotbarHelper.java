/*
 * Moves damageable tools and armor, and refills hotbar slots, for a server player by pulling items
 * from the inventory, the ender chest, and stacks nested inside container and bundle items.
 * tryRefill copies an exact match for a template into a slot, searching the inventory first and
 * the ender chest second, and removes what it takes. trySwap checks a worn item against
 * GoodItemsConfig.autoSwapAt and ranks spares from findBest or findBestEnder through wanted and
 * beats. It houses the old item with houseOldTool, and only then takes the spare out with
 * removeSpare, which replays a nested path through removeFound. Nested positions are kept as
 * parallel kind and index arrays in Found, and each write into a holder rebuilds its component and
 * writes every changed level back into its parent. existsSomewhere is a read-only check for an
 * identical stack of equal count.
 */
package com.drabenix.exothermbutgooditems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.equipment.Equippable;

public final class HotbarHelper {

    /**
     * Only static methods are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private HotbarHelper() {}

    // child kinds within a parent stack
    private static final int IN_CONTAINER = 0;  // DataComponents.CONTAINER
    /**
     * Kind codes stored in Found.kinds select which component of the parent holds the child;
     * getChild, detachChild and setChild treat any value other than 0 as a bundle.
     */
    private static final int IN_BUNDLE = 1;     // DataComponents.BUNDLE_CONTENTS
    /**
     * Depth limit for descend: a node at depth 6 is not looked inside, so a recorded spare lies at
     * most 6 levels below its top-level stack.
     */
    private static final int MAX_NEST = 6;

    /**
     * One spare located by a search: a copy of the stack, the inventory or ender chest slot of its
     * outermost holder, and the path from that holder down to it, outermost step first, with depth
     * entries in both kinds and idx. The record ends with the spare's remaining durability. Depth
     * 0 means the spare is the top-level stack itself and both arrays are empty.
     */
    private record Found(ItemStack stack, int topSlot, int[] kinds,
                         int[] idx, int depth, int remaining) {}

    /**
     * Remaining durability is max minus damage: for example, a max of 1561 with 61 damage gives
     * 1500. Any exception yields 0.
     */
    private static int remOf(ItemStack stack) {
        try { return stack.getMaxDamage() - stack.getDamageValue(); } catch (Throwable t) { return 0; }
    }

    /**
     * Returns a new array one longer with v at the end and leaves base untouched, so sibling
     * branches in descend each extend the same prefix without seeing each other's indices.
     */
    private static int[] appendIdx(int[] base, int v) {
        int[] out = new int[base.length + 1];
        System.arraycopy(base, 0, out, 0, base.length);
        out[base.length] = v;
        return out;
    }

    /**
     * The requirements a spare must meet, all taken from the worn item. They are its exact item,
     * its name family from familyOf, its max durability as the floor for family matches, and its
     * current remaining durability, which a spare must strictly exceed.
     */
    private record SpareSpec(Item item, String family, int minMax, int curRem) {}

    private static SpareSpec specFor(ItemStack current, int curRem) {
        return new SpareSpec(current.getItem(), familyOf(current), current.getMaxDamage(), curRem);
    }

    /**
     * The family is the registry path's suffix from the last underscore on, with the underscore
     * included. For example, minecraft:diamond_pickaxe gives the path diamond_pickaxe and the
     * family _pickaxe. A path with no underscore, or with one only at the start, gives null, as
     * does any exception; a null family turns off family matching in wanted.
     */
    private static String familyOf(ItemStack stack) {
        try {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            int colon = id.indexOf(':');
            String path = colon >= 0 ? id.substring(colon + 1) : id;
            int us = path.lastIndexOf('_');
            if (us <= 0) return null;
            return path.substring(us);
        } catch (Throwable t) { return null; }
    }

    /**
     * Accepts a candidate only if it is non-empty, damageable, not blocked by
     * GoodItemsShared.isPickupBlocked, and free of curse of binding. The same item only needs more
     * remaining durability than the worn one. Another item also needs the same non-null family and
     * a max durability of at least minMax. Example: a worn item has max 250 and 10 left. A family
     * match with max 1561 and 11 left passes, but one with 5 left fails, and the same item with 10
     * left fails because the test is strict.
     */
    private static boolean wanted(ItemStack cand, SpareSpec spec) {
        if (cand.isEmpty() || !cand.isDamageableItem()) return false;
        if (GoodItemsShared.isPickupBlocked(cand)) return false;
        if (hasBinding(cand)) return false;
        if (cand.getItem() == spec.item()) {
            return (cand.getMaxDamage() - cand.getDamageValue()) > spec.curRem();
        }
        if (spec.family() == null) return false;
        if (!spec.family().equals(familyOf(cand))) return false;
        if (cand.getMaxDamage() < spec.minMax()) return false;
        return (cand.getMaxDamage() - cand.getDamageValue()) > spec.curRem();
    }

    /**
     * Ranking shared by both finders. A candidate of the worn item's exact item beats a family
     * match; then higher max durability wins; then more remaining durability. A full tie returns
     * false, so the earlier find is kept. Example: with a worn iron pickaxe, an iron pickaxe with
     * 50 left beats a diamond one with 1000 left, because the exact-item check comes first.
     */
    private static boolean beats(ItemStack n, int nRem, Found best, Item cur) {
        if (best == null) return true;
        boolean nEx = n.getItem() == cur, bEx = best.stack().getItem() == cur;
        if (nEx != bEx) return nEx;
        int nMax = n.getMaxDamage(), bMax = best.stack().getMaxDamage();
        if (nMax != bMax) return nMax > bMax;
        return nRem > best.remaining();
    }

    /**
     * Depth-first walk that appends every acceptable stack under node to out, container children
     * before bundle children. Each child is tested with wanted and then searched itself, so a
     * rejected holder can still lead to spares deeper down. kinds and idx carry the path to node,
     * and each recorded find gets that path extended by the child's kind and index, at depth plus
     * one.
     */
    private static void descend(ItemStack node, SpareSpec spec, int topSlot,
                                int[] kinds, int[] idx, int depth, List<Found> out) {
        // This cap also bounds recursion through holders nested in holders.
        if (depth >= MAX_NEST) return;

        ItemContainerContents container = null;
        BundleContents bundle = null;
        // If reading either component throws, nothing below this node is searched.
        try {
            container = node.get(DataComponents.CONTAINER);
            bundle = node.get(DataComponents.BUNDLE_CONTENTS);
        } catch (Throwable t) { return; }

        if (container != null) {
            // The container is read into a fixed 27-entry list, and a child's position in that
            // list becomes its recorded index; getChild later reads the same position.
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            try { container.copyInto(copy); } catch (Throwable t) { return; }
            for (int s = 0; s < copy.size(); s++) {
                ItemStack child = copy.get(s);
                if (child == null || child.isEmpty()) continue;
                if (wanted(child, spec)) {
                    out.add(new Found(child.copy(), topSlot,
                            appendIdx(kinds, IN_CONTAINER), appendIdx(idx, s),
                            depth + 1, remOf(child)));
                }
                // The search goes on below a match too, since a matching stack could itself hold
                // further spares.
                descend(child, spec, topSlot, appendIdx(kinds, IN_CONTAINER),
                        appendIdx(idx, s), depth + 1, out);
            }
        }

        if (bundle != null) {
            List<ItemStackTemplate> templates;
            // A failure reading the bundle ends this node's search, keeping any container finds
            // already added. A failure creating one child only skips that child.
            try { templates = new ArrayList<>(bundle.items()); }
            catch (Throwable t) { return; }
            for (int k = 0; k < templates.size(); k++) {
                ItemStack child;
                try { child = templates.get(k).create(); } catch (Throwable t) { continue; }
                if (child == null || child.isEmpty()) continue;
                if (wanted(child, spec)) {
                    out.add(new Found(child.copy(), topSlot,
                            appendIdx(kinds, IN_BUNDLE), appendIdx(idx, k),
                            depth + 1, remOf(child)));
                }
                descend(child, spec, topSlot, appendIdx(kinds, IN_BUNDLE),
                        appendIdx(idx, k), depth + 1, out);
            }
        }
    }

    // returns the child of the given kind at index at, or EMPTY.
    private static ItemStack getChild(ItemStack node, int kind, int at) {
        // Reads the child with the same 27-entry layout, or the same template order, that descend
        // used, so a recorded index addresses the same stack. A missing component, an index out of
        // range or an exception gives EMPTY, which removeFound treats as a lost path.
        try {
            if (kind == IN_CONTAINER) {
                ItemContainerContents c = node.get(DataComponents.CONTAINER);
                if (c == null) return ItemStack.EMPTY;
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                c.copyInto(copy);
                if (at < 0 || at >= copy.size()) return ItemStack.EMPTY;
                ItemStack child = copy.get(at);
                return child == null ? ItemStack.EMPTY : child;
            } else {
                BundleContents b = node.get(DataComponents.BUNDLE_CONTENTS);
                if (b == null) return ItemStack.EMPTY;
                ArrayList<ItemStackTemplate> templates = new ArrayList<>(b.items());
                if (at < 0 || at >= templates.size()) return ItemStack.EMPTY;
                return templates.get(at).create();
            }
        } catch (Throwable t) { return ItemStack.EMPTY; }
    }

    // removes child[at] from parent. returns false if it couldn't.
    private static boolean detachChild(ItemStack parent, int kind, int at) {
        // For a container, the slot is cleared and the component is rebuilt from only the
        // remaining non-empty stacks, in order, so positions recorded before can differ
        // afterwards; an already empty slot reports false. For a bundle, the template is removed
        // from the list, shifting later entries down by one. Only parent's component changes;
        // writing parent back into its own holder is up to the caller.
        try {
            if (kind == IN_CONTAINER) {
                ItemContainerContents c = parent.get(DataComponents.CONTAINER);
                if (c == null) return false;
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                c.copyInto(copy);
                if (at < 0 || at >= copy.size() || copy.get(at).isEmpty()) return false;
                copy.set(at, ItemStack.EMPTY);
                List<ItemStack> nonEmpty = new ArrayList<>();
                for (ItemStack s : copy) if (s != null && !s.isEmpty()) nonEmpty.add(s);
                parent.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                return true;
            } else {
                BundleContents b = parent.get(DataComponents.BUNDLE_CONTENTS);
                if (b == null) return false;

                List<ItemStackTemplate> templates = new ArrayList<>(b.items());
                if (at < 0 || at >= templates.size()) return false;
                templates.remove(at);
                parent.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                return true;
            }
        } catch (Throwable t) { return false; }
    }

    // writes child back into parent at slot at.
    private static boolean setChild(ItemStack parent, int kind, int at, ItemStack child) {
        // Puts the changed child back at position at, rebuilding the container from its non-empty
        // stacks, or rebuilding the bundle with the entry made from child through
        // ItemStackTemplate.fromStack. Unlike detachChild, it accepts an empty target slot.
        try {
            if (kind == IN_CONTAINER) {
                ItemContainerContents c = parent.get(DataComponents.CONTAINER);
                if (c == null) return false;
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                c.copyInto(copy);
                if (at < 0 || at >= copy.size()) return false;
                copy.set(at, child);
                List<ItemStack> nonEmpty = new ArrayList<>();
                for (ItemStack s : copy) if (s != null && !s.isEmpty()) nonEmpty.add(s);
                parent.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                return true;
            } else {
                BundleContents b = parent.get(DataComponents.BUNDLE_CONTENTS);
                if (b == null) return false;
                List<ItemStackTemplate> templates = new ArrayList<>(b.items());
                if (at < 0 || at >= templates.size()) return false;
                templates.set(at, ItemStackTemplate.fromStack(child));
                parent.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                return true;
            }
        } catch (Throwable t) { return false; }
    }

    // removes found via its kinds/idx chain, by index only.
    private static boolean removeFound(ItemStack outer, Found f) {
        // Walks f's path from outer and collects each level into chain, so chain[0] is outer and
        // chain[depth] is the spare. A missing level returns false before anything is changed.
        // Example with depth 2, a bundle inside a container item: chain holds outer, the bundle
        // and the spare. The spare is detached from the bundle, then the bundle is written back
        // into outer at idx[0]. Depth 0 is handled by removeSpare, the only caller.
        try {
            List<ItemStack> chain = new ArrayList<>();
            chain.add(outer);
            ItemStack node = outer;
            for (int l = 0; l < f.depth(); l++) {
                node = getChild(node, f.kinds()[l], f.idx()[l]);
                if (node.isEmpty()) return false;
                chain.add(node);
            }
            // detach the deepest from its parent
            if (!detachChild(chain.get(f.depth() - 1), f.kinds()[f.depth() - 1],
                    f.idx()[f.depth() - 1])) return false;
            // walk back up writing each child back into its parent (deepest
            // first). chain[i] is at depth i; its parent is chain[i-1]
            for (int l = f.depth() - 1; l >= 1; l--) {
                // With depth 1 this body never runs, because the detach above already changed
                // outer itself.
                if (!setChild(chain.get(l - 1), f.kinds()[l - 1], f.idx()[l - 1],
                        chain.get(l))) return false;
            }
            return true;
        } catch (Throwable t) { return false; }
    }

    /**
     * Fills slot with one stack matching template in item and components; count is not compared.
     * The inventory is searched first, skipping slot and slots 36 to 39, then the ender chest. The
     * source is emptied, or its holder rebuilt, before the stack is placed. An empty or
     * pickup-blocked template, or no match, returns false with nothing changed; otherwise whatever
     * was in slot is overwritten.
     */
    public static boolean tryRefill(ServerPlayer player, int slot, ItemStack template) {
        if (template.isEmpty()) return false;
        if (GoodItemsShared.isPickupBlocked(template)) return false;

        Inventory inv = player.getInventory();

        boolean fromEnder = false;
        ItemStack found = extractMatching(inv, template, slot);
        if (found == null || found.isEmpty()) {
            found = extractFromEnderChest(player, template);
            if (found == null || found.isEmpty()) return false;
            fromEnder = true;
        }

        // This setChanged also covers the edit extractMatching made, which calls none itself; the
        // ender chest path marks its own container.
        inv.setItem(slot, found.copy());
        inv.setChanged();
        if (GoodItemsTrace.ENABLED)
            GoodItemsTrace.log("refill slot=" + slot + " from=" + (fromEnder ? "ender" : "inv")
                    + " " + GoodItemsTrace.tool(found));
        return true;
    }

    // searches the ender chest: direct, inside a container or bundle, or
    // one level deeper. extracts exactly one match, mutating the holder
    // in place when the match is nested. returns null if not found.
    private static ItemStack extractFromEnderChest(ServerPlayer player, ItemStack template) {
        // Slots are scanned in order, and each is checked in a fixed sequence: the stack itself,
        // each container child, each bundle inside that child, then each bundle child and each
        // container inside that. The first match is taken. A nested removal rebuilds the inner
        // holder first, then the outer one, then sets the outer stack back into the ender chest
        // slot.
        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ItemStack stack = ender.getItem(i);
            if (stack.isEmpty()) continue;

            // isSameItemSameComponents ignores count, so a direct match takes the whole stack
            // whatever its size.
            if (ItemStack.isSameItemSameComponents(stack, template)) {
                ItemStack copy = stack.copy();
                ender.setItem(i, ItemStack.EMPTY);
                ender.setChanged();
                return copy;
            }

            ItemContainerContents container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                // Container children are read into a 27-entry list and, after a removal, written
                // back from its non-empty stacks only.
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);
                for (int c = 0; c < copy.size(); c++) {
                    ItemStack inner = copy.get(c);
                    if (!inner.isEmpty() && ItemStack.isSameItemSameComponents(inner, template)) {
                        ItemStack found = inner.copy();
                        copy.set(c, ItemStack.EMPTY);
                        List<ItemStack> nonEmpty = new ArrayList<>();
                        for (ItemStack s : copy) if (!s.isEmpty()) nonEmpty.add(s);
                        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                        ender.setItem(i, stack);
                        ender.setChanged();
                        return found;
                    }
                    // For a bundle inside a container child, the changed bundle is put back at its
                    // container position before the container itself is rebuilt.
                    BundleContents innerBundle = inner.get(DataComponents.BUNDLE_CONTENTS);
                    if (innerBundle != null) {
                        ArrayList<ItemStackTemplate> bTemplates = new ArrayList<>(innerBundle.items());
                        for (int b = 0; b < bTemplates.size(); b++) {
                            ItemStack bInner = bTemplates.get(b).create();
                            if (!bInner.isEmpty() && ItemStack.isSameItemSameComponents(bInner, template)) {
                                ItemStack found = bInner.copy();
                                bTemplates.remove(b);
                                inner.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(bTemplates));
                                copy.set(c, inner);
                                List<ItemStack> nonEmpty = new ArrayList<>();
                                for (ItemStack s : copy) if (!s.isEmpty()) nonEmpty.add(s);
                                stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                                ender.setItem(i, stack);
                                ender.setChanged();
                                return found;
                            }
                        }
                    }
                }
            }

            // Bundle children are checked next, only for a bundle component with at least one
            // entry.
            BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null && !bundle.isEmpty()) {
                ArrayList<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
                for (int c = 0; c < templates.size(); c++) {
                    ItemStack inner = templates.get(c).create();
                    if (!inner.isEmpty() && ItemStack.isSameItemSameComponents(inner, template)) {
                        ItemStack found = inner.copy();
                        templates.remove(c);
                        stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                        ender.setItem(i, stack);
                        ender.setChanged();
                        return found;
                    }
                    // For a container inside a bundle child, the inner container is rebuilt,
                    // turned back into a template at its bundle position, and then the bundle
                    // itself is rebuilt.
                    ItemContainerContents innerContainer = inner.get(DataComponents.CONTAINER);
                    if (innerContainer != null) {
                        NonNullList<ItemStack> icopy = NonNullList.withSize(27, ItemStack.EMPTY);
                        innerContainer.copyInto(icopy);
                        for (int cc = 0; cc < icopy.size(); cc++) {
                            ItemStack deeper = icopy.get(cc);
                            if (!deeper.isEmpty() && ItemStack.isSameItemSameComponents(deeper, template)) {
                                ItemStack found = deeper.copy();
                                icopy.set(cc, ItemStack.EMPTY);
                                List<ItemStack> nonEmpty = new ArrayList<>();
                                for (ItemStack s : icopy) if (!s.isEmpty()) nonEmpty.add(s);
                                inner.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                                templates.set(c, ItemStackTemplate.fromStack(inner));
                                stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                                ender.setItem(i, stack);
                                ender.setChanged();
                                return found;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // just reads EQUIPPABLE.slot()
    private static EquipmentSlot armorSlotOf(ItemStack stack) {
        // Null means the stack has no EQUIPPABLE component, or reading it threw; trySwap then
        // refuses to act on such an item in an armor slot.
        try {
            Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
            return equippable == null ? null : equippable.slot();
        } catch (Throwable t) { return null; }
    }

    // true if the stack carries curse of binding (PREVENT_ARMOR_CHANGE)
    private static boolean hasBinding(ItemStack stack) {
        // Any exception counts as no binding.
        try {
            return EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE);
        } catch (Throwable t) { return false; }
    }

    // replaces a worn-down damageable item in slot with the best spare:
    //   0. gates (damageable, at or below autoSwapAt, armor must resolve
    //   to a slot, no elytra, no binding).
    //   1. spare search: inventory first, then ender chest, including
    //   nested containers and bundles. same item, or same name family
    //   with at least the same max durability; more durability left.
    //   2. the old item is housed before the spare is pulled; if it has
    //   nowhere to go, nothing moves.
    //   3. armor: the spare must equip into the same slot and carry no
    //   binding.
    //   4. nothing found: move it to an empty main-inventory slot.
    public static boolean trySwap(ServerPlayer player, int slot) {
        Inventory inv = player.getInventory();
        ItemStack current = inv.getItem(slot);
        if (current.isEmpty() || !current.isDamageableItem()) return false;

        // Remaining durability decides the trigger. With max 250 and damage 240, curRem is 10,
        // which passes an autoSwapAt of 10 but not one of 9. A max of 0 or less returns before any
        // division of work.
        int max = current.getMaxDamage();
        if (max <= 0) return false;
        int curRem = max - current.getDamageValue();
        if (curRem > GoodItemsConfig.autoSwapAt) return false;

        // Slots 36 to 39 are treated as armor here; both inventory finders also skip them, so a
        // spare never comes out of worn armor.
        boolean armorSection = slot >= 36 && slot <= 39;
        EquipmentSlot reqSlot = armorSection ? armorSlotOf(current) : null;
        if (armorSection) {
            // Replacements are matched by equipment slot, so an armor-slot item without one is
            // left alone.
            if (reqSlot == null) return false;
            // elytra are never swapped
            if (current.is(Items.ELYTRA)) return false;
            // never swap a piece with curse of binding
            if (hasBinding(current)) return false;
        }

        if (GoodItemsTrace.ENABLED)
            GoodItemsTrace.log("swap trigger slot=" + slot
                    + " at=" + GoodItemsConfig.autoSwapAt + " " + GoodItemsTrace.tool(current));

        // The inventory is fully searched before the ender chest, so an inventory spare is used
        // even when the ender chest holds a higher-ranked one.
        SpareSpec spec = specFor(current, curRem);
        Found best = findBest(inv, spec, current, slot);
        boolean inEnder = false;
        if (best == null) {
            // inEnder records where best came from, so housing, re-searching and removal all
            // address the same storage.
            best = findBestEnder(player, spec, current);
            inEnder = best != null;
        }

        if (best != null) {
            // never swap a binding piece, and the replacement must go
            // in the SAME armor slot as what it replaces
            if (armorSection) {
                if (hasBinding(best.stack()) || armorSlotOf(best.stack()) != reqSlot) {
                    if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap skip wrong spare slot=" + slot);
                    return false;
                }
            }
            if (GoodItemsTrace.ENABLED)
                GoodItemsTrace.log("swap found " + (inEnder ? "ender" : "inv")
                        + " slot=" + best.topSlot()
                        + " depth=" + best.depth() + " " + GoodItemsTrace.tool(current)
                        + " -> " + GoodItemsTrace.tool(best.stack()));

            // The spare is copied now, because for a top-level spare houseOldTool overwrites the
            // spare's slot with the old item.
            ItemStack better = best.stack().copy();

            // house the old tool before pulling the replacement.
            // if it doesn't fit, the spare stays put and the tool stays too.
            if (!houseOldTool(player, inEnder, best, current.copy())) {
                if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap no room, keeping " + GoodItemsTrace.tool(current));
                return false;
            }

            // nested locations may have shifted while housing the tool: search again
            Found fresh = best;
            // Only nested spares are searched again, since housing may have inserted the old item
            // into the same holder and rebuilt it. The old item cannot be picked up by this
            // search, because wanted requires strictly more remaining durability than curRem,
            // which is the old item's own.
            if (best.depth() > 0) {
                fresh = inEnder ? findBestEnder(player, spec, current)
                        : findBest(inv, spec, current, slot);
                if (fresh == null) {
                    if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap lost spare slot=" + slot);
                    return false;
                }
                if (armorSection) {
                    // The armor checks are repeated because the re-search may have chosen a
                    // different spare.
                    if (hasBinding(fresh.stack()) || armorSlotOf(fresh.stack()) != reqSlot) {
                        if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap skip wrong spare slot=" + slot);
                        return false;
                    }
                }
                better = fresh.stack().copy();
            }

            // pull a nested spare out where it lives; a top-level one was
            // already overwritten by the old tool
            PlayerEnderChestContainer ender = player.getEnderChestInventory();
            // A top-level spare needs no removal, because houseOldTool already replaced it with
            // the old item.
            if (fresh.depth() > 0 && !removeSpare(inv, ender, inEnder, fresh)) {
                if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap pull failed");
                return false;
            }

            // The spare overwrites the worn item in slot, while the old item stays wherever
            // houseOldTool put it.
            inv.setItem(slot, better);
            inv.setChanged();
            if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap done slot=" + slot + " now " + GoodItemsTrace.tool(better));
            return true;
        }

        // nothing to swap in, so move it to an empty main-inventory slot
        int empty = findEmptySlot(inv, slot);
        // Parking looks only at slots 9 to 35, so the worn item moves out of a hotbar or armor
        // slot and slot is emptied. Returning true here reports a move, not a replacement.
        if (empty != -1) {
            inv.setItem(empty, current.copy());
            inv.setItem(slot, ItemStack.EMPTY);
            inv.setChanged();
            if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap parked slot=" + slot + " to " + empty);
            return true;
        }
        if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("swap failed, no spare and no room");
        return false;
    }

    // puts the old tool where the spare is: into its slot when the spare
    // is top-level, else into the spare's outer container or bundle, else
    // any empty inventory or ender chest slot. returns false if there's no room.
    private static boolean houseOldTool(ServerPlayer player, boolean inEnder, Found best, ItemStack oldTool) {
        // For a top-level spare, the old item simply takes the spare's slot, which is why trySwap
        // copied the spare beforehand. For a nested spare, the old item goes into the outermost
        // holder through insertIntoContainerStack. An inventory holder is changed on its own
        // stack, while an ender chest holder is set into its slot again and marked changed.
        // Failing that, the old item goes to the first empty slot from 9 to 35, then to the first
        // empty ender chest slot.
        Inventory inv = player.getInventory();
        if (best.depth() == 0) {
            if (inEnder) {
                PlayerEnderChestContainer ender = player.getEnderChestInventory();
                ender.setItem(best.topSlot(), oldTool);
                ender.setChanged();
            } else {
                inv.setItem(best.topSlot(), oldTool);
            }
            return true;
        }

        ItemStack outer = inEnder ? player.getEnderChestInventory().getItem(best.topSlot())
                : inv.getItem(best.topSlot());

        if (insertIntoContainerStack(outer, oldTool)) {
            if (inEnder) {
                player.getEnderChestInventory().setItem(best.topSlot(), outer);
                player.getEnderChestInventory().setChanged();
            }
            return true;
        }

        int empty = findEmptySlot(inv, -1);
        if (empty != -1) {
            inv.setItem(empty, oldTool);
            return true;
        }
        int enderEmpty = findEmptyEnderSlot(player);
        if (enderEmpty != -1) {
            PlayerEnderChestContainer ender = player.getEnderChestInventory();
            ender.setItem(enderEmpty, oldTool);
            ender.setChanged();
            return true;
        }
        return false;
    }

    /**
     * Clears a top-level spare's slot, or for a nested spare edits the outermost holder through
     * removeFound. An ender chest holder is set back into its slot only when the removal
     * succeeded.
     */
    private static boolean removeSpare(Inventory inv, Container ender, boolean inEnder, Found f) {
        if (f.depth() == 0) {
            if (inEnder) {
                ender.setItem(f.topSlot(), ItemStack.EMPTY);
                ender.setChanged();
            } else {
                inv.setItem(f.topSlot(), ItemStack.EMPTY);
            }
            return true;
        }
        ItemStack outer = inEnder ? ender.getItem(f.topSlot()) : inv.getItem(f.topSlot());
        boolean ok = removeFound(outer, f);
        if (ok && inEnder) {
            ender.setItem(f.topSlot(), outer);
            ender.setChanged();
        }
        return ok;
    }

    /**
     * Returns the first empty ender chest slot by index, or -1 when every slot is filled.
     */
    private static int findEmptyEnderSlot(ServerPlayer player) {
        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        for (int i = 0; i < ender.getContainerSize(); i++) {
            if (ender.getItem(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Puts a copy of toInsert into the first empty of the 27 read positions of a container, then
     * rebuilds the container from its non-empty stacks; a full container returns false. For a
     * bundle, a template made from toInsert is appended to the end of the list, and an exception
     * while setting the component returns false. A stack with neither component returns false.
     */
    private static boolean insertIntoContainerStack(ItemStack containerStack, ItemStack toInsert) {
        // container first; a full container does not fall through to the bundle check
        ItemContainerContents container = containerStack.get(DataComponents.CONTAINER);
        if (container != null) {
            NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
            container.copyInto(copy);
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i).isEmpty()) {
                    copy.set(i, toInsert.copy());
                    List<ItemStack> nonEmpty = new ArrayList<>();
                    for (ItemStack s : copy) if (!s.isEmpty()) nonEmpty.add(s);
                    containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));
                    return true;
                }
            }
            return false;
        }
        BundleContents bundle = containerStack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            ArrayList<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
            templates.add(ItemStackTemplate.fromStack(toInsert));
            try {
                containerStack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                return true;
            } catch (Exception e) { return false; }
        }
        return false;
    }

    // find a spare inside the ender chest — same family/stronger rules as findBest.
    private static Found findBestEnder(ServerPlayer player, SpareSpec spec, ItemStack current) {
        // Runs the same scan as findBest over every ender chest slot, with none excluded. Each
        // slot's own stack is ranked first, then every nested find from descend, and beats keeps
        // the leader. current is used only for its item, which beats needs to prefer exact
        // matches.
        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        Found best = null;
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ItemStack stack = ender.getItem(i);
            if (stack.isEmpty()) continue;
            if (wanted(stack, spec)) {
                if (beats(stack, remOf(stack), best, current.getItem()))
                    best = new Found(stack.copy(), i, new int[0], new int[0], 0, remOf(stack));
            }
            List<Found> nested = new ArrayList<>();
            descend(stack, spec, i, new int[0], new int[0], 0, nested);
            for (Found f : nested) if (beats(f.stack(), f.remaining(), best, current.getItem())) best = f;
        }
        return best;
    }

    /**
     * Scans inventory slots in index order, skipping exclude, the worn item's slot, and slots 36
     * to 39. For each slot the stack itself is ranked before its nested finds. Because beats
     * returns false on a full tie, the earliest find in scan order wins ties, and a top-level
     * stack comes ahead of its own contents.
     */
    private static Found findBest(Inventory inv, SpareSpec spec, ItemStack current, int exclude) {
        Found best = null;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i == exclude || (i >= 36 && i <= 39)) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;

            if (wanted(stack, spec)) {
                if (beats(stack, remOf(stack), best, current.getItem()))
                    best = new Found(stack.copy(), i, new int[0], new int[0], 0, remOf(stack));
            }

            List<Found> nested = new ArrayList<>();
            descend(stack, spec, i, new int[0], new int[0], 0, nested);
            for (Found f : nested) if (beats(f.stack(), f.remaining(), best, current.getItem())) best = f;
        }
        return best;
    }

    /**
     * Removes and returns the first stack matching template in item and components. It checks each
     * slot's stack, then one level into its container, then one level into its bundle, skipping
     * exclude and slots 36 to 39. A match inside a holder rebuilds that holder's component on the
     * inventory's own stack rather than setting the slot again. Returns null when nothing matches.
     */
    private static ItemStack extractMatching(Inventory inv, ItemStack template, int exclude) {
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i == exclude) continue;
            if (i >= 36 && i <= 39) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;

            // direct: item sits in this slot as itself
            if (ItemStack.isSameItemSameComponents(stack, template)) {
                ItemStack copy = stack.copy();
                inv.setItem(i, ItemStack.EMPTY);
                return copy;
            }

            // inside a container (one level)
            ItemContainerContents container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);

                for (int c = 0; c < copy.size(); c++) {
                    ItemStack inner = copy.get(c);
                    if (inner.isEmpty()) continue;
                    if (ItemStack.isSameItemSameComponents(inner, template)) {
                        ItemStack found = inner.copy();
                        copy.set(c, ItemStack.EMPTY);

                        // update the parent container
                        List<ItemStack> nonEmpty = new ArrayList<>();
                        for (ItemStack s : copy) if (!s.isEmpty()) nonEmpty.add(s);
                        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(nonEmpty));

                        return found;
                    }
                }
            }

            // inside a bundle (one level)
            BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null && !bundle.isEmpty()) {
                List<ItemStackTemplate> templates = new ArrayList<>(bundle.items());
                for (int c = 0; c < templates.size(); c++) {
                    ItemStack inner = templates.get(c).create();
                    if (inner.isEmpty()) continue;
                    if (ItemStack.isSameItemSameComponents(inner, template)) {
                        ItemStack found = inner.copy();
                        templates.remove(c);
                        stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans only indices 9 to 35, skipping exclude; pass -1 to skip none. Returns -1 when all of
     * them are filled.
     */
    private static int findEmptySlot(Inventory inv, int exclude) {
        for (int i = 9; i < 36; i++) {
            if (i == exclude) continue;
            if (inv.getItem(i).isEmpty()) return i;
        }
        return -1;
    }

    // true if a stack identical to consumed (same components and count) is
    // still carried, in the inventory, or in the ender chest, looking up to
    // two levels into containers and bundles.
    public static boolean existsSomewhere(Inventory inv, ItemStack carried, ItemStack consumed, int exclude) {
        // Unlike the finders, a match here needs an equal count as well as the same item and
        // components, so a consumed stack of 16 is not matched by a stack of 64. An empty consumed
        // stack returns false at once. The inventory walk skips exclude and slots 36 to 39. It
        // looks at each stack, its container children and the bundles inside them, and its bundle
        // children and the containers inside those.
        if (consumed.isEmpty()) return false;

        // carried: compare directly
        if (!carried.isEmpty()
                && ItemStack.isSameItemSameComponents(carried, consumed)
                && carried.getCount() == consumed.getCount()) return true;

        // main slots, plus containers and bundles two levels deep
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i == exclude) continue;
            if (i >= 36 && i <= 39) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;

            if (ItemStack.isSameItemSameComponents(stack, consumed)
                    && stack.getCount() == consumed.getCount()) return true;

            ItemContainerContents container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);
                for (ItemStack inner : copy) {
                    if (inner.isEmpty()) continue;
                    if (ItemStack.isSameItemSameComponents(inner, consumed)
                            && inner.getCount() == consumed.getCount()) return true;
                    BundleContents innerBundle = inner.get(DataComponents.BUNDLE_CONTENTS);
                    if (innerBundle != null) {
                        for (ItemStackTemplate t : innerBundle.items()) {
                            ItemStack bInner = t.create();
                            if (!bInner.isEmpty()
                                    && ItemStack.isSameItemSameComponents(bInner, consumed)
                                    && bInner.getCount() == consumed.getCount()) return true;
                        }
                    }
                }
            }

            BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null && !bundle.isEmpty()) {
                for (ItemStackTemplate t : bundle.items()) {
                    ItemStack inner = t.create();
                    if (inner.isEmpty()) continue;
                    if (ItemStack.isSameItemSameComponents(inner, consumed)
                            && inner.getCount() == consumed.getCount()) return true;
                    ItemContainerContents innerContainer = inner.get(DataComponents.CONTAINER);
                    if (innerContainer != null) {
                        NonNullList<ItemStack> icopy = NonNullList.withSize(27, ItemStack.EMPTY);
                        innerContainer.copyInto(icopy);
                        for (ItemStack deeper : icopy) {
                            if (!deeper.isEmpty()
                                    && ItemStack.isSameItemSameComponents(deeper, consumed)
                                    && deeper.getCount() == consumed.getCount()) return true;
                        }
                    }
                }
            }
        }

        // the ender chest, same depth
        try {
            // The ender chest is checked only when the inventory's player is a ServerPlayer. Any
            // exception during this part is swallowed and the method falls through to false.
            Player player = inv.player;
            if (player instanceof ServerPlayer sp) {
                PlayerEnderChestContainer ender = sp.getEnderChestInventory();
                for (int i = 0; i < ender.getContainerSize(); i++) {
                    ItemStack stack = ender.getItem(i);
                    if (stack.isEmpty()) continue;
                    if (ItemStack.isSameItemSameComponents(stack, consumed)
                            && stack.getCount() == consumed.getCount()) return true;
                    ItemContainerContents container = stack.get(DataComponents.CONTAINER);
                    if (container != null) {
                        NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                        container.copyInto(copy);
                        for (ItemStack inner : copy) {
                            if (inner.isEmpty()) continue;
                            if (ItemStack.isSameItemSameComponents(inner, consumed)
                                    && inner.getCount() == consumed.getCount()) return true;
                            BundleContents innerBundle = inner.get(DataComponents.BUNDLE_CONTENTS);
                            if (innerBundle != null) {
                                for (ItemStackTemplate t : innerBundle.items()) {
                                    ItemStack bInner = t.create();
                                    if (!bInner.isEmpty()
                                            && ItemStack.isSameItemSameComponents(bInner, consumed)
                                            && bInner.getCount() == consumed.getCount()) return true;
                                }
                            }
                        }
                    }
                    BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
                    if (bundle != null && !bundle.isEmpty()) {
                        for (ItemStackTemplate t : bundle.items()) {
                            ItemStack inner = t.create();
                            if (inner.isEmpty()) continue;
                            if (ItemStack.isSameItemSameComponents(inner, consumed)
                                    && inner.getCount() == consumed.getCount()) return true;
                            ItemContainerContents innerContainer = inner.get(DataComponents.CONTAINER);
                            if (innerContainer != null) {
                                NonNullList<ItemStack> icopy = NonNullList.withSize(27, ItemStack.EMPTY);
                                innerContainer.copyInto(icopy);
                                for (ItemStack deeper : icopy) {
                                    if (!deeper.isEmpty()
                                            && ItemStack.isSameItemSameComponents(deeper, consumed)
                                            && deeper.getCount() == consumed.getCount()) return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        return false;
    }
}
