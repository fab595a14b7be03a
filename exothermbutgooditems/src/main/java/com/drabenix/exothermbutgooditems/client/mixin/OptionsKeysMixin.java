/*
 * Collects whichever of the three mod key mappings are non-null and appends those not yet present
 * by replacing the options' array with a longer copy; existing entries keep their order and any
 * exception is discarded.
 */
package com.drabenix.exothermbutgooditems.client.mixin;

import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends our key mappings to {@code Options.keyMappings} at the start of {@link Options#load()},
 * skipping any that are already present (same instance or same name).
 */
@Environment(EnvType.CLIENT)
@Mixin(Options.class)
public abstract class OptionsKeysMixin {

    @Shadow
    @Mutable
    public KeyMapping[] keyMappings;

    @Inject(method = "load()V", at = @At("HEAD"))
    private void exothermbutgooditems$appendKeys(CallbackInfo ci) {
        try {
            List<KeyMapping> ours = new ArrayList<>(3);
            if (ExothermButGoodItemsClient.SORT_KEY != null) ours.add(ExothermButGoodItemsClient.SORT_KEY);
            if (ExothermButGoodItemsClient.SETTINGS_KEY != null) ours.add(ExothermButGoodItemsClient.SETTINGS_KEY);
            if (ExothermButGoodItemsClient.AUTO_ATTACK_KEY != null) ours.add(ExothermButGoodItemsClient.AUTO_ATTACK_KEY);
            // Nothing to add, or no array to merge into, so the options are left untouched.
            if (ours.isEmpty() || keyMappings == null) return;

            for (KeyMapping have : keyMappings) {
                if (have == null) continue;
                // Example: if the array already holds a different instance with the same name as
                // SORT_KEY, the name match still drops SORT_KEY from the list.
                ours.removeIf(want -> want == have || want.getName().equals(have.getName()));
            }
            if (ours.isEmpty()) return;

            // Copies into a new list because Arrays.asList is fixed-size; the mod's keys go after
            // all existing ones.
            List<KeyMapping> merged = new ArrayList<>(Arrays.asList(keyMappings));
            merged.addAll(ours);
            keyMappings = merged.toArray(new KeyMapping[0]);
        } catch (Throwable ignored) {}
    }
}
