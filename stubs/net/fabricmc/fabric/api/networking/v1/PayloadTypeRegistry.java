package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Stand-in for the Fabric API's payload type registry. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();
    private final Map<class_2960, class_9139<class_9129, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    public void register(class_8710.class_9154<?> id, class_9139<class_9129, ?> codec) {
        // A repeated id replaces the codec here, whereas the Fabric API throws instead.
        codecs.put(id.id(), codec);
    }

    public class_9139<class_9129, ?> codec(class_2960 channel) {
        return codecs.get(channel);
    }
}
