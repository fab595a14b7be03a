// Stand-in for Minecraft's AbstractContainerScreen: a menu's slots on screen, with the slot
// under the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected Slot hoveredSlot;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() { return menu; }

    /** The slot under the mouse, if any, becomes the hovered slot. */
    public void mouseMoved(double x, double y) {
        // The hovered slot changes only through mouseMoved here; Minecraft's container screen
        // works it out again as it renders.
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            double sx = x - leftPos - slot.x;
            double sy = y - topPos - slot.y;
            if (sx >= -1 && sx < 17 && sy >= -1 && sy < 17) hoveredSlot = slot;
        }
    }

    /** The screen position of a slot's centre. */
    public double[] slotCentre(Slot slot) {
        return new double[] {leftPos + slot.x + 8, topPos + slot.y + 8};
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        // Only the inventory key is handled here; Minecraft's container screen also takes hotbar
        // number keys and the drop key over a hovered slot.
        if (minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
