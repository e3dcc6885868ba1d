package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/** Stand-in for the game's options: the resourcePacks line of options.txt. */
public class class_315 {
    private static final String PACKS = "resourcePacks:";
    public final List<String> field_1887 = new ArrayList<>();
    private final Path file;

    public class_315(Path file) throws IOException {
        this.file = file;
        for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
            if (line.startsWith(PACKS)) field_1887.addAll(List.of(new Gson().fromJson(line.substring(PACKS.length()), String[].class)));
        }
    }

    public void method_1640() throws IOException {
        // Writes only the resourcePacks line and drops everything else, whereas the game saves
        // every option.
        Files.writeString(file, PACKS + new Gson().toJson(field_1887) + "\n");
    }
}
