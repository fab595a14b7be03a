/*
 * Runs the mod's language injector with the currently selected language code each time the
 * language manager finishes a resource reload.
 */
package com.drabenix.exothermbutgooditems.client.mixin;

import com.drabenix.exothermbutgooditems.client.LangInjector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(LanguageManager.class)
public abstract class LanguageReloadMixin {

    /**
     * Shadowed so the injector receives the active language code straight from the manager's
     * private field.
     */
    @Shadow private String currentCode;

    @Inject(method = "onResourceManagerReload", at = @At("TAIL"))
    private void exothermbutgooditems$applyLang(ResourceManager manager, CallbackInfo ci) {
        // Any error from the injector is discarded, so it does not propagate out of the reload.
        try { LangInjector.apply(currentCode); } catch (Throwable ignored) {}
    }
}
