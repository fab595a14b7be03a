/*
 * Injects at the head of every container screen's keyPressed. When the sort key is pressed over a
 * slot, it sends that slot's menu index to the server and consumes the key press. The server then
 * sorts whichever container that slot belongs to.
 */
package com.drabenix.exothermbutgooditems.client.mixin;

import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;
import com.drabenix.exothermbutgooditems.network.SortSlotPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class SortKeyMixin extends Screen {
    @Shadow protected Slot hoveredSlot;
    @Shadow protected AbstractContainerMenu menu;

    private SortKeyMixin(Component component) {
        super(component);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void exothermbutgooditems$sortOnKeyPress(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (ExothermButGoodItemsClient.SORT_KEY.matches(event) && this.hoveredSlot != null) {
            // The index is the slot's position in the menu's slot list, which the server looks up
            // in the player's open containerMenu.
            int index = this.menu.slots.indexOf(this.hoveredSlot);
            // If the slot is not in the list, this returns without cancelling, so the screen
            // handles the key normally.
            if (index < 0) return;
            ClientPlayNetworking.send(new SortSlotPayload(index));
            // Setting a return value cancels the rest of keyPressed, so the key press goes no
            // further.
            cir.setReturnValue(true);
        }
    }
}
