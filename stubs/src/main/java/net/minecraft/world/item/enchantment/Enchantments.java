// Stand-in for Minecraft's enchantment keys and their registry.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> IMPALING = key("impaling");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");

    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /**
     * Registers just these eight, and only mending and binding curse carry an effect component;
     * Minecraft's bootstrap builds full definitions from a bootstrap context.
     */
    public static Registry<Enchantment> bootstrap() {
        Registry<Enchantment> registry = new Registry<>(Registries.ENCHANTMENT);
        for (ResourceKey<Enchantment> key : new ResourceKey[] {SHARPNESS, SMITE, BANE_OF_ARTHROPODS, POWER, IMPALING, INFINITY}) {
            registry.add(key.location(), new Enchantment(Set.of()));
        }
        registry.add(MENDING.location(), new Enchantment(Set.of(EnchantmentEffectComponents.REPAIR_WITH_XP)));
        registry.add(BINDING_CURSE.location(), new Enchantment(Set.of(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)));
        return registry;
    }
}
