package net.minecraft;

import java.util.function.Consumer;

import io.netty.buffer.ByteBufUtil;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/** Stand-in for the game's connection to a server; the stand-in server decodes each packet and prints "channel field". */
public class class_634 implements PacketSender {
    private final Consumer<String> out;

    public class_634(Consumer<String> out) {
        this.out = out;
    }

    @SuppressWarnings("unchecked")
    public void send(class_8710 payload) {
        class_2960 channel = payload.method_56479().id();
        class_9129 buf = new class_9129(new byte[0]);
        ((class_9139<class_9129, class_8710>) PayloadTypeRegistry.playC2S().codec(channel)).encoder().accept(payload, buf);
        // The bytes go straight to receive in-process, whereas the game sends them over the
        // connection.
        receive(channel, ByteBufUtil.getBytes(buf));
    }

    public void receive(class_2960 channel, byte[] bytes) {
        Object payload = PayloadTypeRegistry.playC2S().codec(channel).decoder().apply(new class_9129(bytes));
        try {
            out.accept(channel + " " + payload.getClass().getRecordComponents()[0].getAccessor().invoke(payload));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
