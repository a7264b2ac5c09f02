// Stand-in for Fabric Loader: loads the mods of a game folder and creates their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FabricLoader {
    private static FabricLoader instance;
    private final List<ModContainer> mods = new ArrayList<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();
    private ClassLoader classLoader;

    public static FabricLoader getInstance() {
        // Null until load() has run, unlike Fabric Loader, where the instance exists once the game
        // starts.
        return instance;
    }

    public static FabricLoader load(Path gameDir) throws IOException {
        FabricLoader loader = new FabricLoader();
        List<URL> urls = new ArrayList<>();
        try (Stream<Path> files = Files.list(gameDir.resolve("mods"))) {
            for (Path jar : files.filter(f -> f.toString().endsWith(".jar")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(jar)) {
                    loader.add(in, ModContainer.Kind.PATH, List.of(jar));
                }
                urls.add(jar.toUri().toURL());
            }
        }
        loader.classLoader = new URLClassLoader(urls.toArray(URL[]::new), FabricLoader.class.getClassLoader());
        return instance = loader;
    }

    private void add(InputStream in, ModContainer.Kind kind, List<Path> paths) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        JsonObject meta = JsonParser.parseString(new String(entries.get("fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mods.add(new ModContainer(new ModContainer.Metadata(meta.get("id").getAsString(),
                new ModContainer.Version(meta.get("version").getAsString())), new ModContainer.Origin(kind, paths)));
        JsonObject declared = meta.getAsJsonObject("entrypoints");
        if (declared != null) {
            declared.entrySet().forEach(e -> e.getValue().getAsJsonArray().forEach(
                    name -> entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(name.getAsString())));
        }
        if (meta.has("jars")) {
            for (JsonElement jar : meta.getAsJsonArray("jars")) {
                byte[] nested = entries.get(jar.getAsJsonObject().get("file").getAsString());
                add(new ByteArrayInputStream(nested), ModContainer.Kind.NESTED, List.of());
            }
        }
    }

    public List<ModContainer> getAllMods() {
        // Holds only jars from the mods folder and the jars nested in them, while Fabric Loader's
        // list also has built-in mods such as minecraft and java.
        return mods;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        List<T> created = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            created.add(type.cast(classLoader.loadClass(name).getDeclaredConstructor().newInstance()));
        }
        return created;
    }
}
