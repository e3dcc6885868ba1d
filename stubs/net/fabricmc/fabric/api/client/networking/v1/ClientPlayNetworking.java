package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.class_310;
import net.minecraft.class_8710;

/** Stand-in for the Fabric API's client play networking. */
public final class ClientPlayNetworking {
    public static void send(class_8710 payload) {
        // With no connection this throws NullPointerException, where Fabric throws
        // IllegalStateException.
        class_310.method_1551().networkHandler.send(payload);
    }
}
