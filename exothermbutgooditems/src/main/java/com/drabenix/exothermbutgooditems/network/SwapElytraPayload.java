/*
 * Defines an empty network payload whose meaning lies only in its type: the codec writes no bytes
 * and decodes to a new instance, so a receiver acts on the packet's arrival alone.
 */
package com.drabenix.exothermbutgooditems.network;

import com.drabenix.exothermbutgooditems.ExothermButGoodItems;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload that signals an elytra swap.
 */
public record SwapElytraPayload() implements CustomPacketPayload {

    public static final Identifier ID = ExothermButGoodItems.id("swap_elytra");
    /**
     * Wraps ID in the payload type; type() returns this so the networking layer can match the
     * payload to its registered codec.
     */
    public static final Type<SwapElytraPayload> TYPE = new Type<>(ID);

    // No data needed — pure action signal
    public static final StreamCodec<RegistryFriendlyByteBuf, SwapElytraPayload> CODEC =
            StreamCodec.unit(new SwapElytraPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
