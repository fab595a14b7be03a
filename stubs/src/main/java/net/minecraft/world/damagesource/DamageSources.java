// Stand-in for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, false); }

    public DamageSource fall() { return new DamageSource("fall", null, false); }

    /** The /kill damage, which no invulnerability stops. */
    public DamageSource genericKill() { return new DamageSource("genericKill", null, true); }

    public DamageSource playerAttack(Entity player) { return new DamageSource("player", player, false); }
}
