// Stand-in for Minecraft's UsedTotemTrigger: counts the totems each player used, as the
// advancement the stand-in has not got would.
package net.minecraft.advancements.triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class UsedTotemTrigger {
    private final Map<UUID, Integer> triggered = new HashMap<>();

    public void trigger(ServerPlayer player, ItemStack totem) {
        triggered.merge(player.getUUID(), 1, Integer::sum);
    }

    public int timesTriggered(ServerPlayer player) { return triggered.getOrDefault(player.getUUID(), 0); }
}
