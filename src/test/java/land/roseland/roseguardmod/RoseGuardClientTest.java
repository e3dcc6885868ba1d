/*
 * Checks a client mod's handshake on the class_310 client. start fills a temp dir with a mods
 * folder and options.txt, builds the client (which loads the mods and runs their client
 * entrypoints) and joins once. Every send is kept decoded in lines and raw in wire, and all tests
 * share both lists, so a test that reads index 0 relies on that first join in start.
 */
package land.roseland.roseguardmod;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** Starts the stand-in client once, as its main does; each join ends with a disconnect. */
class RoseGuardClientTest {
    @TempDir
    static Path dir;
    static final List<String> lines = new ArrayList<>();
    static final List<byte[]> wire = new ArrayList<>();
    /**
     * Stores the bytes before super decodes them and appends the line, so wire and lines stay
     * index-aligned.
     */
    static final class_634 server = new class_634(lines::add) {
        @Override
        public void receive(class_2960 channel, byte[] bytes) {
            wire.add(bytes);
            super.receive(channel, bytes);
        }
    };
    static class_310 client;

    /** A mod jar with this fabric.mod.json (' for ") and any nested jar as in.jar. */
    static byte[] jar(String json, byte[]... nested) throws Exception {
        // Every nested jar is written as in.jar, the name the JSON's jars entries give. The quote
        // swap leaves no way to write a literal apostrophe.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(json.replace('\'', '"').getBytes("UTF-8"));
            for (byte[] n : nested) {
                zip.putNextEntry(new ZipEntry("in.jar"));
                zip.write(n);
            }
        }
        return out.toByteArray();
    }

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectory(dir.resolve("mods"));
        // The chain a→in→deep yields nested=deep=in;in=a, and every root is a. The name's = and ;
        // and é arrive as A%3db%3b%c3%a9. b, listed in both depends and suggests, shows once in
        // deps=a=b,c.
        Files.write(dir.resolve("mods/a.jar"), jar("{'id':'a','name':'A=b;é','version':'2','depends':{'b':''},'suggests':{'b':'','c':''},"
                + "'jars':[{'file':'in.jar'}]}", jar("{'id':'in','name':'In','version':'1','jars':[{'file':'in.jar'}]}", jar("{'id':'deep','version':'1'}"))));
        // Both entries naming x-ray must vanish from the handshake and from the file, while Café
        // checks that non-ASCII text survives.
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/XRay_1.zip\",\"file/Café.zip\",\"Cave X-RAY\"]");
        client = new class_310(dir);
        sendTicks(1);
    }

    /** Joins, ticks 120 times, leaving before tick disconnectAt; gives the tick of each send. */
    static List<Integer> sendTicks(int disconnectAt) {
        List<Integer> ticks = new ArrayList<>();
        int seen = lines.size();
        client.join(server);
        for (int tick = 0; tick <= 120; tick++) {
            // The disconnect runs before that iteration's tick, so disconnectAt 100 leaves ticks 1
            // to 99 connected. The later ticks still run, which shows nothing is sent while
            // disconnected.
            if (tick == disconnectAt) client.disconnect();
            if (tick > 0) client.tick();
            for (; seen < lines.size(); seen++) ticks.add(tick);
        }
        return ticks;
    }

    /** "key=x=b,a;c" with its entries and their values sorted; a repeat still shows. */
    static String sorted(String field) {
        // An entry without '=' gets indexOf -1, so it is sorted whole: mods=in,a gives mods=a,in,
        // and deps=a=c,b;x=y gives deps=a=b,c;x=y.
        return field.substring(0, field.indexOf('=') + 1) + Arrays.stream(field.substring(field.indexOf('=') + 1).split(";"))
                .map(e -> e.substring(0, e.indexOf('=') + 1) + Arrays.stream(e.substring(e.indexOf('=') + 1).split(",")).sorted().collect(joining(",")))
                .sorted().collect(joining(";"));
    }

    @Test
    void handshakeDescribesEveryModAndPack() {
        // All-digit fields go unchecked. deep has no name, so it is missing from modnames, and the
        // x-ray packs are gone.
        assertEquals("roseguard:handshake RG1|ver=1.0.0|mods=a,deep,in,roseguard|modnames=a=A%3db%3b%c3%a9;in=In;roseguard=RoseGuard"
                + "|deps=a=b,c;roseguard=fabric-api,fabricloader,minecraft|nested=deep=in;in=a|children=a=deep,in;in=deep"
                + "|roots=a=a;deep=a;in=a;roseguard=roseguard|packs=file/Café.zip,vanilla",
                Arrays.stream(lines.get(0).split("\\|")).filter(f -> !f.matches("\\d+")).map(RoseGuardClientTest::sorted).collect(joining("|")));
    }

    @Test
    void lineTravelsAsItsRawUtf8Bytes() throws Exception {
        String line = lines.get(0);
        assertTrue(line.matches("roseguard:handshake RG1\\|.*\\|packs=vanilla,file/Café.zip"), line);
        // The payload is the field's UTF-8 bytes alone, with é as two bytes and no length or other
        // framing.
        assertArrayEquals(line.substring("roseguard:handshake ".length()).getBytes("UTF-8"), wire.get(0));
    }

    @Test
    void xrayPacksAreRemovedFromOptionsWhichAreSavedOnlyThen() throws Exception {
        Path options = dir.resolve("options.txt");
        assertEquals("resourcePacks:[\"vanilla\",\"file/Café.zip\"]\n", Files.readString(options));
        // A join with nothing to remove must leave this mtime untouched, showing the file is not
        // rewritten when no pack is dropped.
        Files.setLastModifiedTime(options, FileTime.fromMillis(0));
        sendTicks(1);
        assertEquals(FileTime.fromMillis(0), Files.getLastModifiedTime(options));
    }

    @Test
    void resendsAtTicks40And80UntilDisconnectAndAgainOnRejoin() {
        // Sends come at ticks 0, 40 and 80 after a join. Disconnecting at 30 stops the resend at
        // 40, and a rejoin counts from 0 again.
        assertEquals(List.of(0, 40, 80), sendTicks(100));
        assertEquals(List.of(0), sendTicks(30));
        assertEquals(List.of(0, 40, 80), sendTicks(100));
    }
}
