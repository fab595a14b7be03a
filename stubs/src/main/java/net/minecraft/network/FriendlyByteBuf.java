// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer read in write order.
package net.minecraft.network;

import java.nio.ByteBuffer;

public class FriendlyByteBuf {
    private ByteBuffer buffer = ByteBuffer.allocate(64);
    private int readIndex;

    public FriendlyByteBuf writeInt(int value) {
        if (buffer.remaining() < 4) {
            ByteBuffer bigger = ByteBuffer.allocate(buffer.capacity() * 2);
            bigger.put(buffer.flip());
            buffer = bigger;
        }
        buffer.putInt(value);
        return this;
    }

    public int readInt() {
        // Reads by index regardless of what was written, where Netty's readInt throws past the
        // written bytes.
        int value = buffer.getInt(readIndex);
        readIndex += 4;
        return value;
    }
}
