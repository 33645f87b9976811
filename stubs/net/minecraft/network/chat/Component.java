// Stand-in for the host's net.minecraft.network.chat.Component, not the real class: translatable text looked
// up in every assets/<namespace>/lang/en_us.json on the classpath; a missing key reads as itself.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Component {
    private static Map<String, String> language;
    private final String key;

    private Component(String key) {
        this.key = key;
    }

    public static Component translatable(String key) {
        return new Component(key);
    }

    public String getString() {
        return language().getOrDefault(key, key);
    }

    /**
     * The table is loaded once and kept for the whole run, unlike the game client, which reloads
     * translations whenever resources are reloaded.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> entries = new HashMap<>();
            try {
                // Resources are read from class folders, as the mod runs from target/classes.
                for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    List<Path> namespaces;
                    try (Stream<Path> listing = Files.list(Path.of(assets.toURI()))) {
                        namespaces = listing.toList();
                    }
                    for (Path namespace : namespaces) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (Files.isRegularFile(file)) {
                            try (Reader reader = Files.newBufferedReader(file)) {
                                entries.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (URISyntaxException exception) {
                throw new IllegalStateException(exception);
            }
            language = entries;
        }
        return language;
    }
}
