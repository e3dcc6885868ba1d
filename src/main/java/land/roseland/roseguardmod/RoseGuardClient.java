/*
 * Builds a pipe-delimited report and sends it to the server as a handshake payload. The report
 * covers the loaded mods, their names, dependency ids and nesting relations, and the enabled
 * resource packs. On each join the code first strips enabled packs whose ids contain "xray" or
 * "x-ray". It then sends once and arms a tick counter that the tick and disconnect handlers share.
 * The end-of-tick handler counts that counter down from 80 and resends at 40 and at 0, so there
 * are three sends unless a disconnect resets it to -1 first.
 */
package land.roseland.roseguardmod;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_156;
import net.minecraft.class_310;

public final class RoseGuardClient implements ClientModInitializer {
    // Use -1 to indicate "inactive". Counts down once we join a server.
    private static volatile int resendTicks = -1;

    @Override
    public void onInitializeClient() {
        // Registering here at startup means the codec is known before the join handler first
        // sends.
        RoseGuardHandshakePayload.register();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Auto-disable XRay resource packs before sending handshake
            tryDisableXrayResourcePacks();

            sendHandshakeOnce();

            // Start a short retry window (80 ticks)
            resendTicks = 80;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Stops the countdown, so nothing is resent after leaving the server.
            resendTicks = -1;
        });

        // Resend twice shortly after join.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // While the counter is -1 the handler does nothing, including no decrement.
            if (resendTicks < 0) return;
            resendTicks--;
            // Send at ~2s and ~4s (relative to when counter starts)
            if (resendTicks == 40 || resendTicks == 0) {
                sendHandshakeOnce();
            }
            // Parks the counter at -1 right after the final send at 0, so the next tick returns
            // early.
            if (resendTicks <= 0) {
                resendTicks = -1;
            }
        });
    }

    /**
     * Everything is gathered afresh on each call, so the three sends can differ if mods' packs
     * change in between. Each section has its own catch, so a failure in one mod's metadata leaves
     * only that part out and the rest is still sent.
     */
    private static void sendHandshakeOnce() {
        String version = "unknown";
        try {
            // Falls back to "unknown" when no "roseguard" container exists or the lookup throws.
            version = FabricLoader.getInstance().getModContainer("roseguard").map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
        } catch (Throwable ignored) {}

        StringJoiner modIds = new StringJoiner(",");
        StringJoiner modNames = new StringJoiner(";");
        // Sections use ';' between entries and ',' inside an entry, e.g. deps "a=b,c;d=e".
        StringJoiner deps = new StringJoiner(";");
        StringJoiner nested = new StringJoiner(";");
        StringJoiner children = new StringJoiner(";");
        StringJoiner roots = new StringJoiner(";");
        Map<String, Set<String>> deepChildren = new HashMap<>();

        for (ModContainer c : FabricLoader.getInstance().getAllMods()) {
            String id = c.getMetadata().getId();
            // A mod without an id is left out of every section.
            if (id == null || id.isBlank()) continue;
            modIds.add(id);
            String name = c.getMetadata().getName();
            if (name != null && !name.isBlank()) {
                // Encoding keeps '=', ';', ',' and '|' in a name from breaking the payload's
                // separators.
                modNames.add(id + "=" + percentEncode(name));
            }
            // Build a deps list of this mod's depends/recommends/suggests ids
            try {
                // The set merges an id listed under more than one of depends, recommends and
                // suggests into one entry. Its order follows the HashSet, not the declaration
                // order.
                Set<String> depIds = new HashSet<>();
                c.getMetadata().getDepends().forEach(dep -> appendDepId(depIds, dep.getModId()));
                c.getMetadata().getRecommends().forEach(dep -> appendDepId(depIds, dep.getModId()));
                c.getMetadata().getSuggests().forEach(dep -> appendDepId(depIds, dep.getModId()));
                if (!depIds.isEmpty()) {
                    deps.add(id + "=" + String.join(",", depIds));
                }
            } catch (Throwable ignored) {}

            // Capture nested parent relationship, all nested children and the root mod
            try {
                c.getContainingMod().ifPresent(parent -> {
                    String parentId = parent.getMetadata().getId();
                    if (parentId != null && !parentId.isBlank()) {
                        // Only the immediate parent is recorded; roots gives the top of the chain.
                        nested.add(id + "=" + parentId);
                    }
                });
                Set<String> childIds = new HashSet<>();
                // Collects grandchildren and deeper too, not just direct children.
                collectContainedRecursive(c, childIds);
                if (!childIds.isEmpty()) {
                    deepChildren.put(id, childIds);
                }
                String rootId = findRootId(c);
                // A top-level mod maps to itself, e.g. "a=a".
                if (rootId != null && !rootId.isBlank()) roots.add(id + "=" + rootId);
            } catch (Throwable ignored) {}
        }

        // Build children joined map
        for (Map.Entry<String, Set<String>> e : deepChildren.entrySet()) {
            // Entry order follows HashMap iteration, not load order.
            children.add(e.getKey() + "=" + String.join(",", e.getValue()));
        }

        // Snapshot enabled resource packs
        StringJoiner packs = new StringJoiner(",");
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1690 != null && mc.field_1690.field_1887 != null) {
                for (String id : mc.field_1690.field_1887) {
                    // On join this runs after the xray packs were removed, so those packs do not
                    // appear.
                    if (id != null && !id.isBlank()) packs.add(id);
                }
            }
        } catch (Throwable ignored) {}

        // The result is "RG1|", then the value of class_156.method_658(), then key=value sections
        // joined by '|'. A section may be empty, e.g. "|nested=" when no mod is nested.
        String payload = "RG1|" + class_156.method_658()
                + "|ver=" + version
                + "|mods=" + modIds
                + "|modnames=" + modNames
                + "|deps=" + deps
                + "|nested=" + nested
                + "|children=" + children
                + "|roots=" + roots
                + "|packs=" + packs;
        ClientPlayNetworking.send(new RoseGuardHandshakePayload(payload));
    }

    private static void collectContainedRecursive(ModContainer container, Set<String> out) {
        for (ModContainer child : container.getContainedMods()) {
            String childId = child.getMetadata().getId();
            if (childId == null || childId.isBlank()) continue;
            // Descending only when the id is new stops a subtree from being walked again.
            if (out.add(childId)) {
                collectContainedRecursive(child, out);
            }
        }
    }

    private static String findRootId(ModContainer container) {
        String id = container.getMetadata().getId();
        if (id == null || id.isBlank()) return null;
        // Walks containing mods upward to the topmost one. If an ancestor's id is blank, its null
        // result turns into an empty Optional, so the chain stops at this mod's own id. Null is
        // returned only when this mod's id is blank.
        return container.getContainingMod().map(RoseGuardClient::findRootId).orElse(id);
    }

    private static void appendDepId(Set<String> depIds, String depId) {
        if (depId != null && !depId.isBlank()) depIds.add(depId);
    }

    /**
     * Letters, digits, '-', '_', '.' and space are kept as is. Every other UTF-8 byte becomes '%'
     * and two lowercase hex digits, e.g. "é" becomes "%c3%a9". The builder is sized for the worst
     * case of three chars per byte.
     */
    private static String percentEncode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(b.length * 3);
        for (int i = 0; i < b.length; i++) {
            // Masking turns the negative bytes of multi-byte characters into 128-255, so none of
            // them match the ASCII ranges.
            int c = b[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c=='-' || c=='_' || c=='.' || c==' ') {
                sb.append((char) c);
            } else {
                sb.append('%');
                sb.append(Character.forDigit((c >> 4) & 0xF, 16));
                sb.append(Character.forDigit(c & 0xF, 16));
            }
        }
        return sb.toString();
    }

    private static void tryDisableXrayResourcePacks() {
        // This attempts to remove any enabled resource pack that appears to be an X-Ray pack
        // based on a simple name containment check.
        class_310 mc = class_310.method_1551();
        try {
            if (mc == null || mc.field_1690 == null) return;
            // The options' resource pack list contains enabled pack ids
            boolean changed = mc.field_1690.field_1887.removeIf(id -> id != null && (id.toLowerCase().contains("xray") || id.toLowerCase().contains("x-ray")));
            if (changed) {
                // Saving only when something was removed avoids rewriting the options on every
                // join.
                mc.field_1690.method_1640(); // save options
            }
        } catch (Throwable ignored) {}
    }
}
