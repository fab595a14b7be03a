// Stand-in for Minecraft's KeyMapping: named bindings, their clicks and down state, and the
// categories they are listed under.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        KeyMapping replaced = ALL.put(name, this);
        if (replaced != null) MAP.getOrDefault(replaced.key, new ArrayList<>()).remove(replaced);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key clicks every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(down);
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * This matches only keys bound by key code, so a mapping bound by scancode never matches here;
     * the game's KeyMapping also matches a scancode binding when the event's key code is unknown.
     */
    public boolean matches(KeyEvent event) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key() && !isUnbound();
    }

    public static final class Category {
        private static final List<Category> SORT_ORDER = new ArrayList<>();
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));

        private final Identifier id;

        private Category(Identifier id) {
            this.id = id;
        }

        public static Category register(Identifier id) {
            for (Category category : SORT_ORDER) {
                if (category.id.equals(id)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            Category category = new Category(id);
            SORT_ORDER.add(category);
            return category;
        }

        public Identifier id() { return id; }

        /**
         * This returns the translation key as a String, while the game's Category.label() returns
         * a translatable Component built from the same key.
         */
        public String label() { return "key.category." + id.getNamespace() + "." + id.getPath(); }
    }
}
