package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsShared;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BundleItem.class)
public class BundleItemMixin {

    /**
     * Check whether a bundle contains a lodestone compass.  We look at:
     *   the immediate bundle contents,
     *   the first 27 slots of any item's CONTAINER contents,
     *   the contents of any bundle nested directly inside.
     */
    private boolean exotherm$hasLodestone(ItemStack bundle) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null) return false;
        for (ItemStackTemplate tmpl : contents.items()) {
            // Each template is built into a fresh stack only for inspection.
            ItemStack s = tmpl.create();
            // direct tracker
            if (s.has(DataComponents.LODESTONE_TRACKER)) return true;
            // tracker inside a container item
            ItemContainerContents innerContainer = s.get(DataComponents.CONTAINER);
            if (innerContainer != null) {
                // Only 27 slots are allocated, so container entries beyond them are never checked.
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                innerContainer.copyInto(copy);
                for (ItemStack inner : copy) {
                    if (!inner.isEmpty() && inner.has(DataComponents.LODESTONE_TRACKER)) return true;
                }
            }
            // tracker inside a nested bundle (bundle-of-bundles)
            BundleContents innerBundle = s.get(DataComponents.BUNDLE_CONTENTS);
            if (innerBundle != null) {
                // Only one level of nesting is searched; a compass deeper than a bundle inside a
                // bundle is not found.
                for (ItemStackTemplate innerTmpl : innerBundle.items()) {
                    if (innerTmpl.create().has(DataComponents.LODESTONE_TRACKER)) return true;
                }
            }
        }
        return false;
    }

    /** Block using a bundle that holds a lodestone compass; the use passes instead. */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void exotherm$blockLodestoneUse(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the plain bundle item passes this check; other items handled by BundleItem return
        // here unblocked.
        if (!stack.is(Items.BUNDLE)) return;
        if (exotherm$hasLodestone(stack)) {
            GoodItemsShared.LOGGER.info("[EXOTHERM-BUT-GOODITEMS] blocked bundle use with lodestone");
            // Setting a return value cancels the vanilla use entirely.
            cir.setReturnValue(InteractionResult.PASS);
        }
    }

    /** Block dropping the contents of a bundle containing a lodestone compass. */
    @Inject(method = "dropContent(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("HEAD"), cancellable = true)
    private void exotherm$blockDrop(Level level, Player player, ItemStack stack, CallbackInfo ci) {
        // Cancelling leaves the contents in the bundle.
        if (exotherm$hasLodestone(stack)) ci.cancel();
    }

    @Inject(method = "dropContent(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"), cancellable = true)
    private void exotherm$blockDropSingle(ItemStack stack, Player player, CallbackInfoReturnable<Boolean> cir) {
        // False reports that nothing was dropped, and the vanilla drop never runs.
        if (exotherm$hasLodestone(stack)) cir.setReturnValue(false);
    }

    /** Cancel use ticks by a player while a lodestone compass is inside the bundle. */
    @Inject(method = "onUseTick", at = @At("HEAD"), cancellable = true)
    private void exotherm$blockUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining, CallbackInfo ci) {
        // Only players are blocked; other living entities using the bundle still tick normally.
        if (entity instanceof Player && exotherm$hasLodestone(stack)) ci.cancel();
    }
}
