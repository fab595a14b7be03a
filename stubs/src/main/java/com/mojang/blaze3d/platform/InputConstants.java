// Stand-in for Minecraft's InputConstants: key types and keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** Reads a key back from {@link Key#getName()}. */
    public static Key getKey(String name) {
        int dot = name.indexOf('.');
        return Type.valueOf(name.substring(0, dot)).getOrCreate(Integer.parseInt(name.substring(dot + 1)));
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        /**
         * In this stub, names come out as type and code, such as KEYSYM.82, unlike Minecraft's
         * translation keys such as key.keyboard.r.
         */
        public String getName() { return type.name() + "." + value; }

        @Override
        public String toString() { return getName(); }
    }
}
