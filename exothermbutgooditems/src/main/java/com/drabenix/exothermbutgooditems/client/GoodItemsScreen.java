/*
 * Builds a two-column settings screen whose buttons read and write GoodItemsConfig's static fields
 * directly through getter and setter lambdas. The shared row counter hands each control the next
 * grid cell in call order, so the order of the calls in init is the layout. Below the buttons, a
 * text field rewrites blockedItems on every edit. Done and any other close path go through
 * onClose, which saves the config.
 */
package com.drabenix.exothermbutgooditems.client;

import com.drabenix.exothermbutgooditems.GoodItemsConfig;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings screen. Every GoodItemsConfig field has a control: booleans toggle on each press,
 * numbers step up within the range GoodItemsConfig clamps to and wrap back to the lowest value,
 * and blockedItems is a comma-separated list of item ids. Closing saves the config.
 */
public class GoodItemsScreen extends Screen {
    /**
     * Prefix for every translation key; each button's label key is this prefix plus the field
     * name, with the current value passed as the argument.
     */
    private static final String KEY = "screen.exothermbutgooditems.";

    /**
     * Next free grid cell, taken and advanced by toggle and step; even cells are the left column
     * and odd cells the right.
     */
    private int row = 0;

    public GoodItemsScreen() {
        super(Component.translatable(KEY + "title"));
    }

    @Override
    protected void init() {
        // init can run again for the same screen, and without this reset the rebuilt controls
        // would continue from the old count and sit further down.
        row = 0;
        toggle("vertical", () -> GoodItemsConfig.vertical, v -> GoodItemsConfig.vertical = v);
        toggle("autoRefill", () -> GoodItemsConfig.autoRefill, v -> GoodItemsConfig.autoRefill = v);
        toggle("autoSwap", () -> GoodItemsConfig.autoSwap, v -> GoodItemsConfig.autoSwap = v);
        // Wraps at the top: from 10 the next value 11 is past max, so the button shows 1.
        step("autoSwapAt", 1, 10, 1, () -> GoodItemsConfig.autoSwapAt, v -> GoodItemsConfig.autoSwapAt = v);
        toggle("mendingMostDamaged", () -> GoodItemsConfig.mendingMostDamaged, v -> GoodItemsConfig.mendingMostDamaged = v);
        toggle("elytraAutoLand", () -> GoodItemsConfig.elytraAutoLand, v -> GoodItemsConfig.elytraAutoLand = v);
        toggle("smarterElytra", () -> GoodItemsConfig.smarterElytra, v -> GoodItemsConfig.smarterElytra = v);
        // Steps of ten: 50 becomes 60, and a stored 95 would become 105, which is past 100, so it
        // wraps to 0.
        step("smarterElytraSensitivity", 0, 100, 10,
                () -> GoodItemsConfig.smarterElytraSensitivity, v -> GoodItemsConfig.smarterElytraSensitivity = v);
        // The three mode buttons cycle 0, 1, 2 and back to 0.
        step("autoSwitchMode", 0, 2, 1, () -> GoodItemsConfig.autoSwitchMode, v -> GoodItemsConfig.autoSwitchMode = v);
        step("autoToolMode", 0, 2, 1, () -> GoodItemsConfig.autoToolMode, v -> GoodItemsConfig.autoToolMode = v);
        step("autoWeaponMode", 0, 2, 1, () -> GoodItemsConfig.autoWeaponMode, v -> GoodItemsConfig.autoWeaponMode = v);
        toggle("autoAttack", () -> GoodItemsConfig.autoAttack, v -> GoodItemsConfig.autoAttack = v);
        toggle("pickupBlocker", () -> GoodItemsConfig.pickupBlocker, v -> GoodItemsConfig.pickupBlocker = v);

        // The text field and Done take whole rows below the two columns. Ids are split on commas
        // and trimmed; empty entries are dropped.
        row += row % 2;
        // Thirteen controls fill cells 0 to 12, so row ends at 13 and is rounded up to 14; the
        // field sits at y(14) = 24 + 7 * 24 = 192. Its width of 310 spans both columns: 150, a
        // 10-pixel gap, and 150.
        EditBox blocked = new EditBox(font, width / 2 - 155, y(row), 310, 20,
                Component.translatable(KEY + "blockedItems"));
        blocked.setMaxLength(1024);
        // Joining with ", " matches the responder's split and strip, so opening the screen without
        // editing leaves the list unchanged.
        blocked.setValue(String.join(", ", GoodItemsConfig.blockedItems));
        // Runs on every edit and rebuilds the list from the whole text. For example,
        // "minecraft:dirt, ,stone" becomes minecraft:dirt and stone, because blank pieces are
        // skipped before stripping.
        blocked.setResponder(text -> {
            GoodItemsConfig.blockedItems.clear();
            for (String id : text.split(",")) {
                if (!id.isBlank()) GoodItemsConfig.blockedItems.add(id.strip());
            }
        });
        addRenderableWidget(blocked);

        // Placed one row pair below the text field, at y(16) = 216, and centred with a width of
        // 200.
        addRenderableWidget(Button.builder(Component.translatable(KEY + "done"), b -> onClose())
                .bounds(width / 2 - 100, y(row + 2), 200, 20).build());
    }

    /** Two columns of 150-wide controls, 24 pixels per row pair. */
    private int y(int index) {
        // index 3 is in row pair 1, so y = 24 + 24 = 48.
        return 24 + (index / 2) * 24;
    }

    private int x(int index) {
        // With a width of 400, even cells start at x 45 and odd cells at 205, which is 160 further
        // right.
        return width / 2 - 155 + (index % 2) * 160;
    }

    /**
     * The cell is captured before row advances, so each toggle keeps its own position. A press
     * flips the stored value, then reads it back to relabel the button, so the label always shows
     * what the config holds.
     */
    private void toggle(String name, Supplier<Boolean> get, Consumer<Boolean> set) {
        int at = row++;
        addRenderableWidget(Button.builder(label(name, onOff(get.get())), b -> {
            set.accept(!get.get());
            b.setMessage(label(name, onOff(get.get())));
        }).bounds(x(at), y(at), 150, 20).build());
    }

    private void step(String name, int min, int max, int by, IntSupplier get, IntConsumer set) {
        int at = row++;
        addRenderableWidget(Button.builder(label(name, String.valueOf(get.getAsInt())), b -> {
            int next = get.getAsInt() + by;
            // Adds the step; anything past max wraps to min, and Math.max raises any result below
            // min up to min.
            set.accept(next > max ? min : Math.max(next, min));
            b.setMessage(label(name, String.valueOf(get.getAsInt())));
        }).bounds(x(at), y(at), 150, 20).build());
    }

    private static String onOff(boolean on) {
        // Resolved to a plain string because label passes it as a format argument.
        return Component.translatable(KEY + (on ? "on" : "off")).getString();
    }

    private static Component label(String name, String value) {
        return Component.translatable(KEY + name, value);
    }

    @Override
    public void onClose() {
        // Saves before the screen closes, so Done and Escape both persist the values.
        GoodItemsConfig.save();
        super.onClose();
    }
}
