// Stand-in for Minecraft's Equippable: the equipment slot an item goes in.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {}
