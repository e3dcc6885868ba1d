package net.fabricmc.loader.api.metadata;

import java.util.List;

import com.google.gson.JsonObject;

/** Stand-in for the Fabric loader's mod metadata. */
public final class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public String getName() {
        return json.has("name") ? json.get("name").getAsString() : null;
    }

    public Version getVersion() {
        return json.get("version")::getAsString;
    }

    public List<ModDependency> getDepends() {
        return dependencies("depends");
    }

    public List<ModDependency> getRecommends() {
        return dependencies("recommends");
    }

    public List<ModDependency> getSuggests() {
        return dependencies("suggests");
    }

    private List<ModDependency> dependencies(String key) {
        JsonObject ids = json.has(key) ? json.getAsJsonObject(key) : new JsonObject();
        // Version ranges are ignored, whereas the Fabric loader keeps them in each dependency.
        return ids.keySet().stream().map(id -> (ModDependency) () -> id).toList();
    }

    public interface Version {
        String getFriendlyString();
    }

    public interface ModDependency {
        String getModId();
    }
}
