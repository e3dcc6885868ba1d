/*
 * Defines a client-to-server payload that carries one string under the id "roseguard:handshake".
 * The codec writes the string's UTF-8 bytes with no length prefix. The reader therefore takes
 * every remaining readable byte as the string, which holds only while this payload is the last
 * thing in the buffer.
 */
package land.roseland.roseguardmod;

import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RoseGuardHandshakePayload(String payload) implements class_8710 {
    public static final class_8710.class_9154<RoseGuardHandshakePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("roseguard", "handshake"));

    // Payload is written as raw UTF-8 bytes without a length prefix
    public static final class_9139<class_9129, RoseGuardHandshakePayload> CODEC = class_9139.method_56438(
            (RoseGuardHandshakePayload value, class_9129 buf) -> {
                buf.method_52983(value.payload().getBytes(StandardCharsets.UTF_8));
            },
            (class_9129 buf) -> {
                byte[] b = new byte[buf.readableBytes()];
                buf.method_52979(b);
                return new RoseGuardHandshakePayload(new String(b, StandardCharsets.UTF_8));
            }
    );

    public static void register() {
        // Registered for client-to-server only.
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
