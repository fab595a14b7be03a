// Stand-in for Minecraft's GuiEventListener.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;

public interface GuiEventListener {
    default boolean mouseClicked(double x, double y, int button) { return false; }

    default boolean keyPressed(KeyEvent event) { return false; }

    default boolean charTyped(char c) { return false; }
}
