// Stand-in for Minecraft's attribute holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Two attributes only, as holders made outside any registry; Minecraft registers them.
 */
public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = create("attack_damage");
    public static final Holder<Attribute> ATTACK_SPEED = create("attack_speed");

    private Attributes() {}

    private static Holder<Attribute> create(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new Holder.Reference<>(ResourceKey.create(Registries.ATTRIBUTE, id), new Attribute(name));
    }
}
