// Stand-in for Minecraft's Screen: title, widgets, focus, keys and closing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        focused = null;
        init();
    }

    protected void init() {}

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<GuiEventListener> children() { return children; }

    public void setFocused(GuiEventListener listener) { focused = listener; }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes the screen here; Minecraft's Screen first asks shouldCloseOnEsc and
        // also moves focus with Tab.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char c) { return focused != null && focused.charTyped(c); }

    public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(x, y, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public void onClose() { minecraft.gui.setScreen(null); }

    public void removed() {}
}
