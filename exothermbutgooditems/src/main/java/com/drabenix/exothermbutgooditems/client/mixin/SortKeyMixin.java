/*
 * Intercepts key presses in container screens before the screen handles them, and when the sort
 * key fires over a slot of the open menu, reports the press as handled.
 */
package com.drabenix.exothermbutgooditems.client.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsShared;
import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When the player presses the configured sort key while hovering a slot in
 * any {@link AbstractContainerScreen}, sends a
 * {@code ServerboundContainerButtonClickPacket} carrying the sort signal with
 * the hovered slot index encoded in it.
 */
@Mixin(AbstractContainerScreen.class)
@Environment(EnvType.CLIENT)
public abstract class SortKeyMixin extends Screen {

    /**
     * Checked for null before use, since the cursor may rest on no slot.
     */
    @Shadow protected Slot hoveredSlot;
    @Shadow protected AbstractContainerMenu menu;

    /**
     * Never called; it exists because extending Screen requires a constructor, which is what lets
     * the mixin use the inherited minecraft field.
     */
    private SortKeyMixin(Component title) { super(title); }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void exothermbutgooditems$sortOnKeyPress(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        KeyMapping sortKey = ExothermButGoodItemsClient.SORT_KEY;
        // Returning without setting a value lets the screen process the key normally.
        if (sortKey == null || !sortKey.matches(event) || hoveredSlot == null) return;

        // Uses the position within menu.slots rather than the slot's own index; for example, the
        // third entry in the list gives 2.
        int slotIndex = menu.slots.indexOf(hoveredSlot);
        // A result of -1 means the hovered slot is not in this menu's slot list.
        if (slotIndex < 0) return;

        this.minecraft.getConnection().send(new ServerboundContainerButtonClickPacket(
                menu.containerId,
                GoodItemsShared.sortSignal(slotIndex)));
        // Setting a return value cancels the original keyPressed, so the key is not also handled
        // as an ordinary press.
        cir.setReturnValue(true);
    }
}
