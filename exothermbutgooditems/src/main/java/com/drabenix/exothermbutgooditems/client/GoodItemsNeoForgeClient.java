package com.drabenix.exothermbutgooditems.client;

import com.drabenix.exothermbutgooditems.GoodItemsShared;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge client entry point. Keys are registered through the mod event bus, while ticks and
 * screen keys come through the game event bus.
 */
@Mod(value = "exothermbutgooditems", dist = Dist.CLIENT)
public final class GoodItemsNeoForgeClient {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by modmaker CC-BY-ND-4.0";

    public GoodItemsNeoForgeClient(IEventBus modBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (c, parent) -> new GoodItemsScreen());
        modBus.addListener(this::registerKeys);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onScreenKey);
    }

    /**
     * Registers the same names, default keys and category as the Fabric entry point, and stores
     * each mapping in the shared fields so the tick handler can read it.
     */
    private void registerKeys(RegisterKeyMappingsEvent event) {
        KeyMapping.Category cat = GoodItemsClientShared.exothermCategory();
        InputConstants.Type type = GoodItemsClientShared.resolveKeyboardType();

        GoodItemsClientShared.SORT_KEY = new KeyMapping("key.exothermbutgooditems.sort", type, 82, cat);
        event.register(GoodItemsClientShared.SORT_KEY);

        GoodItemsClientShared.SETTINGS_KEY = new KeyMapping("key.exothermbutgooditems.settings", type, 79, cat);
        event.register(GoodItemsClientShared.SETTINGS_KEY);

        GoodItemsClientShared.AUTO_ATTACK_KEY = new KeyMapping("key.exothermbutgooditems.autoattack", type,
                InputConstants.UNKNOWN.getValue(), cat);
        event.register(GoodItemsClientShared.AUTO_ATTACK_KEY);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        GoodItemsClientShared.onEndClientTick(Minecraft.getInstance());
    }

    /**
     * The sort key works only on container screens and only while the cursor is over a slot.
     */
    private void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (GoodItemsClientShared.SORT_KEY == null
                || !GoodItemsClientShared.SORT_KEY.matches(event.getKeyEvent())) return;

        Slot hovered = hoveredSlot(screen);
        if (hovered == null) return;
        // The index is the slot's position in the menu's slot list, which is what sortSignal
        // receives. A slot not in that list sends nothing.
        int slotIndex = screen.getMenu().slots.indexOf(hovered);
        if (slotIndex < 0) return;

        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) return;

        client.getConnection().send(new ServerboundContainerButtonClickPacket(
                screen.getMenu().containerId,
                GoodItemsShared.sortSignal(slotIndex)));
        // Cancelling keeps the key press from also reaching the screen's own handling.
        event.setCanceled(true);
    }

    private static Field hoveredSlotField = null;
    private static boolean hoveredSlotProbed = false;

    /**
     * Looked up once and cached. Returns null when the field is missing or cannot be read, and the
     * caller then does nothing.
     */
    private static Slot hoveredSlot(AbstractContainerScreen<?> screen) {
        if (!hoveredSlotProbed) {
            hoveredSlotProbed = true;
            try {
                hoveredSlotField = AbstractContainerScreen.class.getDeclaredField("hoveredSlot");
                hoveredSlotField.setAccessible(true);
            } catch (NoSuchFieldException absent) {
                hoveredSlotField = null;
            }
        }
        if (hoveredSlotField == null) return null;
        try {
            return (Slot) hoveredSlotField.get(screen);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
