// Stand-in for Minecraft's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public record DamageSource(String msgId, Entity attacker, boolean bypassesInvulnerability) {
    /** The stand-in knows one damage type tag: the invulnerability bypass. */
    public boolean is(TagKey<DamageType> tag) {
        return bypassesInvulnerability && tag.equals(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
}
