// Stand-in for Minecraft's KeyboardHandler and mouse buttons: a press clicks the mappings bound to
// the key and, on NeoForge after ScreenEvent.KeyPressed.Pre, goes to the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(int key, boolean down) {
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        KeyMapping.set(input, down);
        if (!down) return;
        KeyMapping.click(input);
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        KeyEvent event = new KeyEvent(key, 0, 0);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) {
            screen.keyPressed(event);
        }
    }

    public void mouseButton(int button, boolean down) {
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(input, down);
        if (down) KeyMapping.click(input);
    }
}
