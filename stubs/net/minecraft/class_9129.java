package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

/** Stand-in for the game's registry byte buffer: a netty ByteBuf. */
public class class_9129 extends UnpooledHeapByteBuf {
    public class_9129(byte[] bytes) {
        super(UnpooledByteBufAllocator.DEFAULT, bytes, Integer.MAX_VALUE);
    }

    public void method_52983(byte[] bytes) {
        writeBytes(bytes);
    }

    public void method_52979(byte[] bytes) {
        readBytes(bytes);
    }
}
