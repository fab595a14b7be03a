// Stand-in for Minecraft's Holder: a registry entry with its key and tags.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    boolean is(Holder<T> other);

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override
        public boolean is(Holder<T> other) { return other == this || other.value() == value; }

        /**
         * This adds one tag to the entry, while the game binds a reference's whole tag set at once
         * when tags are loaded.
         */
        public Reference<T> tag(TagKey<T> tag) {
            tags.add(tag);
            return this;
        }

        @Override
        public String toString() { return "Reference{" + key.location() + "}"; }
    }
}
