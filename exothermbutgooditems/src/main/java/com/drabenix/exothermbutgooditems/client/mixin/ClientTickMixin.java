/*
 * Hooks the end of every client tick and hands the running Minecraft client instance to the mod's
 * client tick handler.
 */
package com.drabenix.exothermbutgooditems.client.mixin;

import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
@Environment(EnvType.CLIENT)
public class ClientTickMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void exothermbutgooditems$onTickEnd(CallbackInfo ci) {
        // At runtime this is the Minecraft instance; casting through Object lets the mixin class
        // compile.
        ExothermButGoodItemsClient.onEndClientTick((Minecraft) (Object) this);
    }
}
