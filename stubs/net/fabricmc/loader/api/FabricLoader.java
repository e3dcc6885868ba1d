package net.fabricmc.loader.api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for the Fabric loader: mods by their fabric.mod.json, on the class path and in mods/*.jar with nested jars. */
public final class FabricLoader {
    private static FabricLoader instance;
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<String> clientEntrypoints = new ArrayList<>();

    public static FabricLoader getInstance() {
        return instance;
    }

    public static FabricLoader load(Path gameDir) throws IOException {
        instance = new FabricLoader();
        instance.add(Map.of("fabric.mod.json", FabricLoader.class.getResourceAsStream("/fabric.mod.json").readAllBytes()), null);
        File[] jars = gameDir.resolve("mods").toFile().listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) instance.addJar(Files.readAllBytes(jar.toPath()), null);
        return instance;
    }

    private ModContainer addJar(byte[] jar, ModContainer parent) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) files.put(e.getName(), zip.readAllBytes());
        }
        return add(files, parent);
    }

    private ModContainer add(Map<String, byte[]> files, ModContainer parent) throws IOException {
        JsonObject json = JsonParser.parseString(new String(files.get("fabric.mod.json"), "UTF-8")).getAsJsonObject();
        ModContainer mod = new ModContainer(new ModMetadata(json), parent);
        mods.add(mod);
        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        // Only plain class-name strings work, whereas the Fabric loader also accepts adapter/value
        // objects.
        for (JsonElement e : entrypoints.has("client") ? entrypoints.getAsJsonArray("client") : new JsonArray()) {
            clientEntrypoints.add(e.getAsString());
        }
        for (JsonElement jar : json.has("jars") ? json.getAsJsonArray("jars") : new JsonArray()) {
            // A repeated id is added again, whereas the Fabric loader keeps one mod per id.
            mod.contained.add(addJar(files.get(jar.getAsJsonObject().get("file").getAsString()), mod));
        }
        return mod;
    }

    public void invokeClientEntrypoints() throws ReflectiveOperationException {
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    public List<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }
}
