// Stand-in for Minecraft's UsedTotemTrigger. The stand-in keeps no advancements, so the trigger
// has no criteria to grant.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class UsedTotemTrigger {
    public void trigger(ServerPlayer player, ItemStack totem) {}
}
