package net.minecraft;

import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for the game client, the mods' host; main(--gameDir DIR) starts it. */
public class class_310 {
    private static class_310 instance;
    public final class_315 field_1690;
    public class_634 networkHandler;

    public static void main(String[] args) throws Exception {
        class_310 client = new class_310(Path.of(args[Arrays.asList(args).indexOf("--gameDir") + 1]));
        client.join(new class_634(System.out::println));
        for (int tick = 0; tick < 100; tick++) {
            Thread.sleep(50);
            client.tick();
        }
        client.disconnect();
    }

    public class_310(Path gameDir) throws Exception {
        instance = this;
        field_1690 = new class_315(gameDir.resolve("options.txt"));
        FabricLoader.load(gameDir).invokeClientEntrypoints();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void join(class_634 handler) {
        networkHandler = handler;
        // The handler doubles as the sender, whereas the Fabric API passes its own PacketSender.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler, this);
    }

    public void tick() {
        // Only fires END_CLIENT_TICK, whereas the game's tick also updates the world, screens and
        // input.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        networkHandler = null;
    }
}
