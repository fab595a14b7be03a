// Stand-in for Minecraft's MobEffectInstance: an effect by name, with duration and amplifier.
package net.minecraft.world.effect;

public record MobEffectInstance(String effect, int duration, int amplifier) {}
