/*
 * Picks the hotbar slot (0 to 8) the player should hold to break a block or hit an entity, and can
 * move the selection there. Block candidates are scored by destroy speed plus a large bonus for
 * being the correct tool. Weapon candidates get a score built from attack modifiers, enchantments
 * matched to the target's entity-type tags, ranged bases, ammo, distance and durability. Both
 * finders start from the held item's score, so they return a slot only when it beats the held
 * item; they return -1 when none does or when the offhand item would score higher. The try methods
 * apply that result and log it through GoodItemsTrace when tracing is on.
 */
package com.drabenix.exothermbutgooditems;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Selects the best hotbar slot for a targeted block or entity.
 */
public final class AutoSwitchHelper {

    /**
     * All members are static, so instances are not needed.
     */
    private AutoSwitchHelper() {
    }

    // Block auto-switching.

    /** Find the hotbar slot scoring best for breaking {@code state}, or -1. */
    public static int findBestHotbarSlotForBlock(Player player, BlockState state) {
        // Air has nothing to break, so the caller gets -1, which means keep the current slot.
        if (state.isAir()) return -1;

        // Creative and spectator players are never switched.
        if (player.isCreative() || player.isSpectator()) return -1;

        Inventory inv = player.getInventory();
        int currentSlot = inv.getSelectedSlot();
        ItemStack current = inv.getSelectedItem();
        // An empty hand counts as speed 1.0 and never as the correct tool, the same baseline used
        // to filter candidates below.
        float currentSpeed = current.isEmpty() ? 1.0F : current.getDestroySpeed(state);
        boolean currentCorrect = !current.isEmpty() && current.isCorrectToolForDrops(state);
        float currentScore = blockScore(currentSpeed, currentCorrect);

        // best stays -1 unless some candidate strictly beats the held item, so a tie with the held
        // item keeps the current slot.
        int best = -1;
        float bestScore = currentScore;

        for (int i = 0; i < 9; i++) {
            if (i == currentSlot) continue;
            ItemStack candidate = inv.getItem(i);
            if (candidate.isEmpty()) continue;
            // An item with one use or fewer left is kept in the running only if it is the correct
            // tool for the block.
            if (candidate.isDamageableItem() && candidate.getMaxDamage() - candidate.getDamageValue() <= 1) {
                if (!candidate.isCorrectToolForDrops(state)) continue;
            }

            float speed = candidate.getDestroySpeed(state);
            boolean correct = candidate.isCorrectToolForDrops(state);
            // A wrong tool that is no faster than a bare hand cannot improve anything, so it is
            // skipped.
            if (speed <= 1.0F && !correct) continue;

            float score = blockScore(speed, correct);
            if (score > bestScore) {
                bestScore = score;
                best = i;
            } else if (score == bestScore && best != -1) {
                ItemStack bestItem = inv.getItem(best);
                int candRem = candidate.isDamageableItem() ? candidate.getMaxDamage() - candidate.getDamageValue() : Integer.MAX_VALUE;
                int bestRem = bestItem.isDamageableItem() ? bestItem.getMaxDamage() - bestItem.getDamageValue() : Integer.MAX_VALUE;
                if (candRem > bestRem) best = i;
            }
        }

        // if offhand beats everything we can't switch (offhand not in hotbar)
        ItemStack offhand = inv.getItem(40);
        // Index 40 is read as the offhand item, which goes through the same filter as the hotbar.
        // If it outscores both the best hotbar pick and the held item, -1 is returned and nothing
        // changes.
        if (!offhand.isEmpty()) {
            float offSpeed = offhand.getDestroySpeed(state);
            boolean offCorrect = offhand.isCorrectToolForDrops(state);
            if (offSpeed > 1.0F || offCorrect) {
                float offScore = blockScore(offSpeed, offCorrect);
                if (offScore > bestScore && offScore > currentScore) {
                    return -1;
                }
            }
        }

        return best;
    }

    /** Effective block score: a correct tool always beats a faster wrong one. */
    private static float blockScore(float speed, boolean correct) {
        // Example: a correct tool at speed 2 scores 1002 and a wrong tool at speed 8 scores 8, so
        // correctness wins whenever speeds stay below 1000.
        return speed + (correct ? 1000.0f : 0.0f);
    }

    /** Switch the player's selected hotbar slot to the better tool, if any. */
    public static boolean tryAutoSwitchForBlock(Player player, BlockState state) {
        int slot = findBestHotbarSlotForBlock(player, state);
        // Rejects -1 and anything outside the hotbar range.
        if (slot < 0 || slot > 8) return false;
        Inventory inv = player.getInventory();
        int current = inv.getSelectedSlot();
        if (current == slot) return false;  // already holding the best tool, nothing to do
        // The switch happens before the trace, so the logged pair is the old slot and then the new
        // slot.
        inv.setSelectedSlot(slot);
        if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("autoswitch tool " + current + "->" + slot);
        return true;
    }

    // Entity / weapon auto-switching.
    public static int findBestHotbarSlotForEntity(Player player, Entity targetEntity) {
        if (player.isCreative() || player.isSpectator()) return -1;
        // A null or dead target gets no switch.
        if (targetEntity == null || !targetEntity.isAlive()) return -1;

        // range
        double distance = 0.0;
        // If distanceTo throws anything, the straight distance between the two positions is used
        // instead. weaponScore treats distances above 3.5 as long range.
        try {
            distance = player.distanceTo(targetEntity);
        } catch (Throwable ignore) {
            distance = player.position().distanceTo(targetEntity.position());
        }

        Inventory inv = player.getInventory();
        int currentSlot = inv.getSelectedSlot();
        ItemStack current = inv.getSelectedItem();
        // The held item goes through the same weaponScore; an empty hand scores 1.0.
        float currentScore = weaponScore(current, targetEntity, distance, player);

        int best = -1;
        float bestScore = currentScore;

        for (int i = 0; i < 9; i++) {
            if (i == currentSlot) continue;
            ItemStack candidate = inv.getItem(i);
            if (candidate.isEmpty()) continue;
            // dont switch to a nearly-broken weapon without sharpness/smite/bane
            if (candidate.isDamageableItem() && candidate.getMaxDamage() - candidate.getDamageValue() <= 1) {
                // A weapon with one use or fewer left stays a candidate only if it has Sharpness,
                // Smite or Bane at any level.
                int sharp = getEnchantLevel(candidate, Enchantments.SHARPNESS, player);
                int smite = getEnchantLevel(candidate, Enchantments.SMITE, player);
                int bane = getEnchantLevel(candidate, Enchantments.BANE_OF_ARTHROPODS, player);
                if (sharp == 0 && smite == 0 && bane == 0) continue;
            }

            float score = weaponScore(candidate, targetEntity, distance, player);
            // Example: an item with no attack modifier that is not on the fallback table gets base
            // 1.0. At close range that scores 1.0 plus at most 0.05 for durability, so it never
            // passes.
            if (score <= 1.1F) continue; // barely better than an empty hand

            if (score > bestScore) {
                bestScore = score;
                best = i;
            } else if (score == bestScore && best != -1) {
                ItemStack bestItem = inv.getItem(best);
                int candRem = candidate.isDamageableItem() ? candidate.getMaxDamage() - candidate.getDamageValue() : Integer.MAX_VALUE;
                int bestRem = bestItem.isDamageableItem() ? bestItem.getMaxDamage() - bestItem.getDamageValue() : Integer.MAX_VALUE;
                if (candRem > bestRem) best = i;
            }
        }

        // if the offhand is best, we cant switch to it
        ItemStack offhand = inv.getItem(40);
        // Unlike the block path, any non-empty offhand item is scored here with no prior filter.
        if (!offhand.isEmpty()) {
            float offScore = weaponScore(offhand, targetEntity, distance, player);
            if (offScore > bestScore && offScore > currentScore) {
                return -1;
            }
        }

        return best;
    }

    /** Switch the player's selected hotbar slot to the better weapon, if any. */
    public static boolean tryAutoSwitchForEntity(Player player, Entity targetEntity) {
        int slot = findBestHotbarSlotForEntity(player, targetEntity);
        if (slot < 0 || slot > 8) return false;
        Inventory inv = player.getInventory();
        int current = inv.getSelectedSlot();
        if (current == slot) return false;
        inv.setSelectedSlot(slot);
        if (GoodItemsTrace.ENABLED) GoodItemsTrace.log("autoswitch weapon " + current + "->" + slot);
        return true;
    }

    // ===== Scoring helpers =====

    private static float weaponScore(ItemStack stack, Entity target, double distance, Player player) {
        // Same value as a bare fist, so an empty stack never outranks a real weapon.
        if (stack.isEmpty()) return 1.0F;

        boolean isBow = stack.is(Items.BOW);
        boolean isCrossbow = stack.is(Items.CROSSBOW);
        boolean isTrident = stack.is(Items.TRIDENT);
        boolean isRangedOnly = isBow || isCrossbow;
        // Anything farther than 3.5 blocks switches scoring to the ranged weighting below.
        boolean longRange = distance > 3.5;

        // attack damage from the items modifiers
        float baseMelee = getBaseAttackDamage(stack);

        // also assign a ranged base so bow/trident arent treated as useless melee
        float baseRanged = 0.0F;
        // Only bows, crossbows and tridents get a ranged base; every other item keeps 0.
        if (isBow) baseRanged = 6.0F;
        else if (isCrossbow) baseRanged = 6.5F;
        else if (isTrident) baseRanged = 8.0F;

        // Each level comes from getEnchantLevel and is 0 when the enchantment is absent or the
        // lookup fails.
        int sharp = getEnchantLevel(stack, Enchantments.SHARPNESS, player);
        int smite = getEnchantLevel(stack, Enchantments.SMITE, player);
        int bane = getEnchantLevel(stack, Enchantments.BANE_OF_ARTHROPODS, player);
        int power = getEnchantLevel(stack, Enchantments.POWER, player);
        int impaling = getEnchantLevel(stack, Enchantments.IMPALING, player);

        // sharpness applies +1/level; smite/bane/impaling replace it when larger
        float sharpBonus = sharp * 1.0f;
        // Sharpness gives 1 per level and is the default bonus for every target.
        float enchantBonus = sharpBonus;

        // entity type tags decide which enchantments apply
        if (target instanceof LivingEntity) {
            // The flags stay false if the tag lookup throws, and then only Sharpness counts.
            boolean sensitiveSmite = false;
            boolean sensitiveBane = false;
            boolean sensitiveImpaling = false;

            try {
                // Tag membership is read from the entity type's built-in registry holder.
                Holder.Reference<EntityType<?>> holder = target.getType().builtInRegistryHolder();
                sensitiveSmite = holder.is(EntityTypeTags.SENSITIVE_TO_SMITE);
                sensitiveBane = holder.is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS);
                sensitiveImpaling = holder.is(EntityTypeTags.SENSITIVE_TO_IMPALING);
            } catch (Throwable ignore) {
                // assume false
            }

            // Smite is checked before Bane, so an entity in both tags only gets the Smite bonus.
            // Example on an undead target: Sharpness 3 against Smite 2 gives max(3, 5) = 5.
            if (sensitiveSmite && smite > 0) {
                float smiteBonus = smite * 2.5f;
                enchantBonus = Math.max(enchantBonus, smiteBonus);
            } else if (sensitiveBane && bane > 0) {
                float baneBonus = bane * 2.5f;
                enchantBonus = Math.max(enchantBonus, baneBonus);
            }

            // Impaling counts only when the item is a trident, and like the others it replaces the
            // bonus only when it is larger.
            if (sensitiveImpaling && impaling > 0 && isTrident) {
                float impalingBonus = impaling * 2.5f;
                enchantBonus = Math.max(enchantBonus, impalingBonus);
            }
        }

        float meleeScore = baseMelee + enchantBonus;
        float rangedScore = 0.0F;
        // Only bows and crossbows add Power, at 1.2 per level; a trident's ranged score is its
        // base 8.
        if (isBow || isCrossbow || isTrident) {
            float rangedBonus = 0.0F;
            if (isBow || isCrossbow) {
                rangedBonus = power * 1.2f;
            }
            rangedScore = baseRanged + rangedBonus;

            // ammo availability (bows/crossbows only; trident doesn't need it)
            if (isBow || isCrossbow) {
                boolean hasAmmo = hasRangedAmmo(player, stack);
                // Example: a Power 2 bow gives 6 + 2.4 = 8.4, and with no arrows that drops to 8.4
                // × 0.7 = 5.88.
                if (!hasAmmo) rangedScore *= 0.7f;
            }
        } else {
            rangedScore = meleeScore * 0.2f; // non-weapons are bad ranged anyway
        }

        float score;
        // Example at 5 blocks: a melee item with meleeScore 7 scores 1.75, while a bow with arrows
        // scores 6. At 2 blocks the bow scores 2.4 and the melee item scores 7.
        if (longRange) {
            if (isRangedOnly) {
                // pure ranged weapons are great at distance
                score = rangedScore;
            } else if (isTrident) {
                // trident can melee or throw; take whichever is better at range
                score = Math.max(meleeScore * 0.6f, rangedScore);
            } else {
                // melee is weak at range but isnt useless
                score = meleeScore * 0.25f;
            }
        } else {
            // Close up, a trident falls into the melee branch and uses meleeScore.
            if (isRangedOnly) {
                score = rangedScore * 0.4f; // poor but functional up close
            } else {
                score = meleeScore;
            }
        }

        // small tie-breaker for remaining durability
        if (stack.isDamageableItem()) {
            // The bonus is at most 0.05: a full-durability item gets +0.05 and a half-used one
            // +0.025. The max > 0 guard avoids dividing by zero.
            int rem = stack.getMaxDamage() - stack.getDamageValue();
            int max = stack.getMaxDamage();
            if (max > 0) {
                float durRatio = (float) rem / max;
                score += durRatio * 0.05f;
            }
        }

        return score;
    }

    // whether the player carries ammo the weapon can fire
    private static boolean hasRangedAmmo(Player player, ItemStack weapon) {
        // Bows and crossbows are the only weapons passed in here. With or without Infinity, a bow
        // needs an arrow, spectral arrow or tipped arrow at some slot index below
        // getContainerSize, and the first match returns true.
        if (weapon.is(Items.BOW)) {
            if (getEnchantLevel(weapon, Enchantments.INFINITY, player) > 0) {
                Inventory inv = player.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack s = inv.getItem(i);
                    if (s.is(Items.ARROW) || s.is(Items.SPECTRAL_ARROW) || s.is(Items.TIPPED_ARROW)) {
                        return true;
                    }
                }
                return false;
            }
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (s.is(Items.ARROW)) return true;
                if (s.is(Items.SPECTRAL_ARROW)) return true;
                if (s.is(Items.TIPPED_ARROW)) return true;
            }
            return false;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            if (weapon.is(Items.BOW) && s.is(Items.ARROW)) return true;
            if (weapon.is(Items.BOW) && s.is(Items.SPECTRAL_ARROW)) return true;
            if (weapon.is(Items.BOW) && s.is(Items.TIPPED_ARROW)) return true;
            // Crossbows accept the same three arrow kinds plus firework rockets.
            if (weapon.is(Items.CROSSBOW)) {
                if (s.is(Items.ARROW) || s.is(Items.SPECTRAL_ARROW)
                        || s.is(Items.TIPPED_ARROW) || s.is(Items.FIREWORK_ROCKET)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Melee damage from the item's modifiers, plus the player's base damage of 1. */
    private static float getBaseAttackDamage(ItemStack stack) {
        if (stack.isEmpty()) return 1.0F; // fist damage is 1
        // Single-element arrays let the lambda below update the sum and the flag, since it can
        // only capture effectively final locals.
        float[] dmg = new float[]{0.0F};
        boolean[] found = new boolean[]{false};
        try {
            // Adds up every ATTACK_DAMAGE modifier the stack has for the main hand. Any exception
            // leaves found false, so the fixed table is used instead.
            stack.forEachModifier(EquipmentSlot.MAINHAND, (holder, modifier) -> {
                if (holder.is(Attributes.ATTACK_DAMAGE)) {
                    dmg[0] += modifier.amount();
                    found[0] = true;
                }
            });
        } catch (Throwable t) {
        }
        // The table is used only when no attack-damage modifier was found. Items not listed on it
        // get 1.0.
        if (!found[0]) {
            // heuristic base damage
            if (stack.is(Items.WOODEN_SWORD)) return 4.0F;
            if (stack.is(Items.STONE_SWORD)) return 5.0F;
            if (stack.is(Items.IRON_SWORD)) return 6.0F;
            if (stack.is(Items.DIAMOND_SWORD)) return 7.0F;
            if (stack.is(Items.NETHERITE_SWORD)) return 8.0F;
            if (stack.is(Items.GOLDEN_SWORD)) return 4.0F;

            if (stack.is(Items.WOODEN_AXE)) return 7.0F;
            if (stack.is(Items.STONE_AXE)) return 9.0F;
            if (stack.is(Items.IRON_AXE)) return 9.0F;
            if (stack.is(Items.DIAMOND_AXE)) return 9.0F;
            if (stack.is(Items.NETHERITE_AXE)) return 10.0F;
            if (stack.is(Items.GOLDEN_AXE)) return 7.0F;

            if (stack.is(Items.WOODEN_PICKAXE)) return 2.0F;
            if (stack.is(Items.STONE_PICKAXE)) return 3.0F;
            if (stack.is(Items.IRON_PICKAXE)) return 4.0F;
            if (stack.is(Items.DIAMOND_PICKAXE)) return 5.0F;
            if (stack.is(Items.NETHERITE_PICKAXE)) return 6.0F;
            if (stack.is(Items.GOLDEN_PICKAXE)) return 2.0F;

            if (stack.is(Items.WOODEN_SHOVEL)) return 2.5F;
            if (stack.is(Items.STONE_SHOVEL)) return 3.5F;
            if (stack.is(Items.IRON_SHOVEL)) return 4.5F;
            if (stack.is(Items.DIAMOND_SHOVEL)) return 5.5F;
            if (stack.is(Items.NETHERITE_SHOVEL)) return 6.5F;
            if (stack.is(Items.GOLDEN_SHOVEL)) return 2.5F;

            if (stack.is(Items.WOODEN_HOE)) return 1.0F;
            if (stack.is(Items.STONE_HOE)) return 2.0F;
            if (stack.is(Items.IRON_HOE)) return 3.0F;
            if (stack.is(Items.DIAMOND_HOE)) return 4.0F;
            if (stack.is(Items.NETHERITE_HOE)) return 5.0F;
            if (stack.is(Items.GOLDEN_HOE)) return 1.0F;

            if (stack.is(Items.TRIDENT)) return 9.0F;
            if (stack.is(Items.MACE)) return 7.0F;
            if (stack.is(Items.BOW)) return 1.0F;   // bow has no melee damage
            if (stack.is(Items.CROSSBOW)) return 1.0F;

            return 1.0F;
        }
        // The 1.0 is the player's base damage. Example: modifiers adding up to 6 give 7.
        return 1.0F + dmg[0];
    }

    /** Read an enchantment level from an ItemStack. */
    private static int getEnchantLevel(ItemStack stack, ResourceKey<Enchantment> key, Player player) {
        try {
            // The key is resolved against the enchantment registry of the player's current level.
            // A missing entry or any exception gives 0, so callers treat the stack as unenchanted.
            Registry<Enchantment> lookup = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Optional<Holder.Reference<Enchantment>> holderOpt = lookup.get(key);
            if (holderOpt.isEmpty()) return 0;
            Holder<Enchantment> holder = holderOpt.get();
            return stack.getEnchantments().getLevel(holder);
        } catch (Throwable t) {
            return 0;
        }
    }

    // ===== Aliases =====

    public static int findBestHotbarSlot(Player player, BlockState state) {
        // Same result as findBestHotbarSlotForBlock, including -1 for no switch.
        return findBestHotbarSlotForBlock(player, state);
    }

    /**
     * Same behavior as tryAutoSwitchForBlock, and returns true only when the selected slot
     * actually changed.
     */
    public static boolean tryAutoSwitch(Player player, BlockState state) {
        return tryAutoSwitchForBlock(player, state);
    }
}
