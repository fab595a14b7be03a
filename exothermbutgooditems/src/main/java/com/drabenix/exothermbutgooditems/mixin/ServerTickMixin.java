/*
 * Calls GoodItemsShared.onEndServerTick with the running server at the end of each server tick.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsShared;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public class ServerTickMixin {

    @Inject(method = "tickServer", at = @At("TAIL"))
    private void exothermbutgooditems$onTickEnd(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        // Injecting at TAIL means the hook runs after the rest of the tick's work.
        GoodItemsShared.onEndServerTick((MinecraftServer) (Object) this);
    }
}
