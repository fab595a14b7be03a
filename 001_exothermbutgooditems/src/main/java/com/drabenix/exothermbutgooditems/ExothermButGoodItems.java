package com.drabenix.exothermbutgooditems;

import com.drabenix.exothermbutgooditems.network.SortSlotPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExothermButGoodItems implements ModInitializer {
    public static final String MOD_ID = "exothermbutgooditems";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Sorting only applies to the main inventory, not the hotbar.
    private static final int HOTBAR_SIZE = 9;

    @Override
    public void onInitialize() {
        // The payload type must be registered before the receiver so the server can decode sort
        // requests.
        PayloadTypeRegistry.serverboundPlay().register(SortSlotPayload.TYPE, SortSlotPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(SortSlotPayload.TYPE, (payload, context) -> {
            var player = context.player();
            // Spectators may look into a container but not rearrange it.
            if (player.isSpectator()) return;
            var slots = player.containerMenu.slots;
            // The index comes from the client and refers to the player's currently open menu.
            // Out-of-range values are dropped silently.
            if (payload.slotIndex() < 0 || payload.slotIndex() >= slots.size()) return;

            var slot = slots.get(payload.slotIndex());
            var container = slot.container;

            // Slots backed by the player's own inventory sort only indices 9 to 35, leaving the
            // hotbar and everything from 36 on untouched.
            if (container instanceof Inventory inv && inv == player.getInventory()) {
                InventorySorter.sortRange(inv, HOTBAR_SIZE, 36);
            } else {
                // Any other container is sorted in full, unless one of its slots refuses an item it
                // holds (furnace fuel and output).
                for (int i = 0; i < container.getContainerSize(); i++)
                    for (int j = 0; j < container.getContainerSize(); j++)
                        if (!container.getItem(j).isEmpty() && !container.canPlaceItem(i, container.getItem(j))) return;
                InventorySorter.sortRange(container, 0, container.getContainerSize());
            }
        });
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
