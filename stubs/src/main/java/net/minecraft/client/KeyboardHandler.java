// Stand-in for Minecraft's KeyboardHandler and mouse buttons: with no screen open a press clicks
// the mappings bound to the key; with one open it goes to the screen, on NeoForge after
// ScreenEvent.KeyPressed.Pre.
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
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            KeyMapping.click(input);
            return;
        }
        KeyEvent event = new KeyEvent(key, 0, 0);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) {
            screen.keyPressed(event);
        }
    }

    public void mouseButton(int button, boolean down) {
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(input, down);
        if (down && minecraft.gui.screen() == null) KeyMapping.click(input);
    }
}
