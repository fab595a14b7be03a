/*
 * Defines the client-to-server packet carrying one slot index, under the id
 * exothermbutgooditems:sort_slot. The server registers TYPE and CODEC for serverbound play.
 */
package com.drabenix.exothermbutgooditems.network;

import com.drabenix.exothermbutgooditems.ExothermButGoodItems;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SortSlotPayload(int slotIndex) implements CustomPacketPayload {
    public static final Identifier ID = ExothermButGoodItems.id("sort_slot");
    public static final Type<SortSlotPayload> TYPE = new Type<>(ID);

    /**
     * Writes the index as a plain int, so any value, negative ones included, reaches the receiver,
     * which checks it against the open menu's slot count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SortSlotPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SortSlotPayload::slotIndex,
                    SortSlotPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
