// Stand-in for Minecraft's items: those the mod names, and a few more to set a scene.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.DeathProtection;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item ENDER_CHEST = register("ender_chest", new Item(new Item.Properties()));
    public static final Item SHULKER_BOX = register("shulker_box",
            new Item(new Item.Properties().stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY)));
    public static final Item BUNDLE = register("bundle",
            new BundleItem(new Item.Properties().stacksTo(1).component(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY)));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying",
            new Item(new Item.Properties().stacksTo(1).component(DataComponents.DEATH_PROTECTION, DeathProtection.TOTEM_OF_UNDYING)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item(new Item.Properties()));
    public static final Item TIPPED_ARROW = register("tipped_arrow", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().durability(465)));
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().durability(250).attack(8, 1.1)));
    public static final Item MACE = register("mace", new Item(new Item.Properties().durability(500).attack(5, 0.6)));
    public static final Item ELYTRA = register("elytra", armor(432, EquipmentSlot.CHEST));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", armor(80, EquipmentSlot.CHEST));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(240, EquipmentSlot.CHEST));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(528, EquipmentSlot.CHEST));
    public static final Item IRON_HELMET = register("iron_helmet", armor(165, EquipmentSlot.HEAD));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(363, EquipmentSlot.HEAD));
    /**
     * Swords here get no mining rule, so they break every block at speed 1; Minecraft's swords cut
     * cobwebs fast.
     */
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item(new Item.Properties().durability(59).attack(3, 1.6)));
    public static final Item STONE_SWORD = register("stone_sword", new Item(new Item.Properties().durability(131).attack(4, 1.6)));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250).attack(5, 1.6)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().durability(1561).attack(6, 1.6)));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(new Item.Properties().durability(2031).attack(7, 1.6)));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item(new Item.Properties().durability(32).attack(3, 1.6)));
    /**
     * Wooden and stone axes attack at 0.8 per second and iron axes at 0.9 in Minecraft; here every
     * axe gets 1.0.
     */
    public static final Item WOODEN_AXE = register("wooden_axe", new Item(new Item.Properties().durability(59).attack(6, 1.0).tool(Blocks.MINEABLE_WITH_AXE, 2F)));
    public static final Item STONE_AXE = register("stone_axe", new Item(new Item.Properties().durability(131).attack(8, 1.0).tool(Blocks.MINEABLE_WITH_AXE, 4F)));
    public static final Item IRON_AXE = register("iron_axe", new Item(new Item.Properties().durability(250).attack(8, 1.0).tool(Blocks.MINEABLE_WITH_AXE, 6F)));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item(new Item.Properties().durability(1561).attack(8, 1.0).tool(Blocks.MINEABLE_WITH_AXE, 8F)));
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item(new Item.Properties().durability(2031).attack(9, 1.0).tool(Blocks.MINEABLE_WITH_AXE, 9F)));
    public static final Item GOLDEN_AXE = register("golden_axe", new Item(new Item.Properties().durability(32).attack(6, 1.0).tool(Blocks.MINEABLE_WITH_AXE, 12F)));
    /**
     * Only the wooden and golden pickaxes have blocks they mine without drops here; Minecraft's
     * stone and iron pickaxes also lose drops from blocks that need a higher tier.
     */
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item(new Item.Properties().durability(59).attack(1, 1.2).tool(Blocks.MINEABLE_WITH_PICKAXE, 2F).incorrectFor(Blocks.NEEDS_STONE_TOOL)));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item(new Item.Properties().durability(131).attack(2, 1.2).tool(Blocks.MINEABLE_WITH_PICKAXE, 4F)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().durability(250).attack(3, 1.2).tool(Blocks.MINEABLE_WITH_PICKAXE, 6F)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561).attack(4, 1.2).tool(Blocks.MINEABLE_WITH_PICKAXE, 8F)));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(new Item.Properties().durability(2031).attack(5, 1.2).tool(Blocks.MINEABLE_WITH_PICKAXE, 9F)));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new Item(new Item.Properties().durability(32).attack(1, 1.2).tool(Blocks.MINEABLE_WITH_PICKAXE, 12F).incorrectFor(Blocks.NEEDS_STONE_TOOL)));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new Item(new Item.Properties().durability(59).attack(1.5, 1.0).tool(Blocks.MINEABLE_WITH_SHOVEL, 2F)));
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item(new Item.Properties().durability(131).attack(2.5, 1.0).tool(Blocks.MINEABLE_WITH_SHOVEL, 4F)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item(new Item.Properties().durability(250).attack(3.5, 1.0).tool(Blocks.MINEABLE_WITH_SHOVEL, 6F)));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item(new Item.Properties().durability(1561).attack(4.5, 1.0).tool(Blocks.MINEABLE_WITH_SHOVEL, 8F)));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item(new Item.Properties().durability(2031).attack(5.5, 1.0).tool(Blocks.MINEABLE_WITH_SHOVEL, 9F)));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new Item(new Item.Properties().durability(32).attack(1.5, 1.0).tool(Blocks.MINEABLE_WITH_SHOVEL, 12F)));
    /**
     * Minecraft's hoes are mining tools that all deal 1 damage, with attack speeds rising to 4 per
     * second; here they mine at speed 1, the stone to netherite hoes add 1 to 4 damage, and every
     * hoe attacks at 1.0 per second.
     */
    public static final Item WOODEN_HOE = register("wooden_hoe", new Item(new Item.Properties().durability(59).attack(0, 1.0)));
    public static final Item STONE_HOE = register("stone_hoe", new Item(new Item.Properties().durability(131).attack(1, 1.0)));
    public static final Item IRON_HOE = register("iron_hoe", new Item(new Item.Properties().durability(250).attack(2, 1.0)));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new Item(new Item.Properties().durability(1561).attack(3, 1.0)));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new Item(new Item.Properties().durability(2031).attack(4, 1.0)));
    public static final Item GOLDEN_HOE = register("golden_hoe", new Item(new Item.Properties().durability(32).attack(0, 1.0)));

    private Items() {}

    /**
     * Armor here carries only durability and a slot, with none of the armor or toughness modifiers
     * that Minecraft's armor has.
     */
    private static Item armor(int durability, EquipmentSlot slot) {
        return new Item(new Item.Properties().durability(durability).component(DataComponents.EQUIPPABLE, new Equippable(slot)));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }
}
