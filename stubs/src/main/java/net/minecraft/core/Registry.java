// Stand-in for Minecraft's Registry: entries by id, with their holders.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <T, V extends T> V register(Registry<T> registry, Identifier id, V value) {
        registry.add(id, value);
        return value;
    }

    public Holder.Reference<T> add(Identifier id, T value) {
        // A duplicate id throws IllegalArgumentException here, not Minecraft's
        // IllegalStateException, and a value already registered under another id is accepted,
        // which Minecraft rejects.
        if (byId.containsKey(id)) throw new IllegalArgumentException("duplicate id " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
        return Optional.ofNullable(byId.get(entry.location()));
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> entry) {
        return get(entry).orElseThrow(() -> new IllegalStateException("missing " + entry.location()));
    }
}
