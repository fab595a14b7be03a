/*
 * Client-side mod entry that registers two key mappings and hooks the game's tick and screen key
 * events. At the end of each tick it drains the settings key. When GoodItemsConfig enables
 * auto-switch, it then moves the hotbar selection toward a tool for the targeted block, or a
 * weapon for the targeted or distant entity, through AutoSwitchHelper, and reports the new slot to
 * the server. Last, it watches for a double tap of jump. The sort key pressed over a container
 * slot sends that slot to the server as a container button click. Static fields hold the key
 * mappings, throttling state shared by the block and entity switch paths, and reflection handles
 * that are probed once and cached.
 */
package com.drabenix.exothermbutgooditems.client;

import com.drabenix.exothermbutgooditems.AutoSwitchHelper;
import com.drabenix.exothermbutgooditems.ExothermButGoodItems;
import com.drabenix.exothermbutgooditems.GoodItemsConfig;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * Client side only.
 */
@Mod(value = "exothermbutgooditems", dist = Dist.CLIENT)
public final class ExothermButGoodItemsClient {

    /**
     * Assigned in registerKeys during key mapping registration and null until then, which the tick
     * and screen handlers check before use.
     */
    private static KeyMapping SORT_KEY;
    private static KeyMapping SETTINGS_KEY;

    /* Double tap of the jump key, tracked on the client. */
    private static long lastSpacePress = 0;
    /**
     * Jump state from the previous tick, so only the press edge (up to down) counts as a tap and
     * holding the key does not repeat it.
     */
    private static boolean wasSpaceDown = false;
    /** block position the auto-switch last looked at */
    private static BlockPos lastSwitchPos = null;
    /** the tick of the last successful auto-switch */
    private static int lastSwitchTick = 0;
    /** last entity switched for, to stop re-switching for the same
     *  entity every tick under auto-switch weapon mode 1 */
    private static int lastSwitchEntityId = -1;

    /**
     * registerKeys goes on the mod bus, where key mapping registration is posted, while the tick
     * and screen key handlers go on the game event bus.
     */
    public ExothermButGoodItemsClient(IEventBus modBus, ModContainer container) {
        // The in-game config button in the mod list.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (c, parent) -> new GoodItemsScreen());

        modBus.addListener(this::registerKeys);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onScreenKey);
    }

    /**
     * Both mappings share one category and the input type found by resolveKeyboardType; R and O
     * are only the default keys.
     */
    private void registerKeys(RegisterKeyMappingsEvent event) {
        KeyMapping.Category cat = exothermCategory();
        InputConstants.Type type = resolveKeyboardType();
        SORT_KEY = new KeyMapping("key.exothermbutgooditems.sort", type, GLFW.GLFW_KEY_R, cat);
        event.register(SORT_KEY);

        SETTINGS_KEY = new KeyMapping("key.exothermbutgooditems.settings", type, GLFW.GLFW_KEY_O, cat);
        event.register(SETTINGS_KEY);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        onEndClientTick(Minecraft.getInstance());
    }

    /**
     * The sort key pressed over a container slot asks the server to sort,
     * via a container button click packet carrying the slot index. The key
     * event is canceled so the screen does not handle it as well.
     */
    private void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        // Only container screens have a menu and slots to sort, so every other screen is ignored.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        if (SORT_KEY == null || !SORT_KEY.matches(event.getKeyEvent())) {
            return;
        }
        Slot hovered = hoveredSlot(screen);
        if (hovered == null) {
            return;
        }
        // The position in the menu's slot list is what reaches the server; -1 means the hovered
        // slot is not in this menu, and nothing is sent.
        int slotIndex = screen.getMenu().slots.indexOf(hovered);
        if (slotIndex < 0) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return;
        }
        // sortSignal turns the slot index into the button id, and the container id ties the click
        // to the menu that is open now.
        client.getConnection().send(new ServerboundContainerButtonClickPacket(
                screen.getMenu().containerId,
                ExothermButGoodItems.sortSignal(slotIndex)));
        event.setCanceled(true);
    }

    /*
     * AbstractContainerScreen.hoveredSlot is not accessible, so read the
     * field through reflection.
     */
    private static Field hoveredSlotField = null;
    private static boolean hoveredSlotProbed = false;

    private static Slot hoveredSlot(AbstractContainerScreen<?> screen) {
        // The probed flag is set before the lookup, so a missing field is searched for once only
        // and every later call returns null at once.
        if (!hoveredSlotProbed) {
            hoveredSlotProbed = true;
            try {
                hoveredSlotField = AbstractContainerScreen.class.getDeclaredField("hoveredSlot");
                hoveredSlotField.setAccessible(true);
            } catch (NoSuchFieldException absent) {
                hoveredSlotField = null;
            }
        }
        if (hoveredSlotField == null) {
            return null;
        }
        try {
            // The live value is read on each call, so it gives the slot under the cursor at the
            // moment of the key press, or null when none is hovered.
            return (Slot) hoveredSlotField.get(screen);
        } catch (ReflectiveOperationException failed) {
            return null;
        }
    }

    /*
     * Reuse the exotherm:main key category when it is already registered,
     * otherwise register it. If registering fails because the id was taken
     * in the meantime, look it up again.
     */
    private static KeyMapping.Category exothermCategory() {
        Identifier id = Identifier.fromNamespaceAndPath("exotherm", "main");
        KeyMapping.Category found = findCategory(id);
        if (found != null) {
            return found;
        }
        try {
            // Reached only when no category with this id was found in SORT_ORDER.
            return KeyMapping.Category.register(id);
        } catch (IllegalArgumentException already) {
            found = findCategory(id);
            if (found != null) {
                return found;
            }
            // If the id is taken but still cannot be found through SORT_ORDER, the original
            // exception propagates and key registration fails.
            throw already;
        }
    }

    /**
     * Read Category.SORT_ORDER to look up an existing registration. Defensive
     * at every step: if anything fails, null is returned and the caller falls
     * back to register.
     */
    private static KeyMapping.Category findCategory(Identifier id) {
        List<KeyMapping.Category> order = sortOrder();
        if (order == null) {
            return null;
        }
        // Linear scan comparing ids; the first matching category wins.
        for (KeyMapping.Category c : order) {
            try {
                if (c.id().equals(id)) {
                    return c;
                }
            } catch (Throwable ignored) {
                // an entry whose id() throws is not a match
            }
        }
        return null;
    }

    private static Field categorySortOrderField = null;
    private static boolean categorySortOrderProbed = false;

    @SuppressWarnings("unchecked")
    private static List<KeyMapping.Category> sortOrder() {
        // Same probe-once pattern as hoveredSlot; SORT_ORDER is static, so get is called with a
        // null receiver.
        if (!categorySortOrderProbed) {
            categorySortOrderProbed = true;
            try {
                categorySortOrderField = KeyMapping.Category.class.getDeclaredField("SORT_ORDER");
                categorySortOrderField.setAccessible(true);
            } catch (NoSuchFieldException absent) {
                categorySortOrderField = null;
            }
        }
        if (categorySortOrderField == null) {
            return null;
        }
        try {
            return (List<KeyMapping.Category>) categorySortOrderField.get(null);
        } catch (ReflectiveOperationException failed) {
            return null;
        }
    }

    /**
     * Pick the keyboard input type by its constant name; as a last resort
     * take the first type that is not the mouse.
     */
    private static InputConstants.Type resolveKeyboardType() {
        // Matches by constant name; the first constant in declaration order whose name is one of
        // the four listed is returned.
        for (InputConstants.Type t : InputConstants.Type.values()) {
            String n = t.name();
            if (n.equals("KEYBOARD") || n.equals("KEYSYM") || n.equals("KEYCODE") || n.equals("KEY")) {
                return t;
            }
        }
        // Fallback to the first constant not named MOUSE; the exception below is reached only when
        // every constant is named MOUSE or there are none.
        for (InputConstants.Type t : InputConstants.Type.values()) {
            if (!t.name().equals("MOUSE")) {
                return t;
            }
        }
        throw new IllegalStateException("no keyboard type");
    }

    private static boolean autoSwitchBlock(Minecraft client, BlockState state) {
        if (client.player == null) {
            return false;
        }
        // The helper changes the selected slot on the client side, and syncSelected follows so the
        // server holds the same slot.
        if (!AutoSwitchHelper.tryAutoSwitchForBlock(client.player, state)) {
            return false;
        }
        syncSelected(client);
        return true;
    }

    private static boolean autoSwitchEntity(Minecraft client, Entity target) {
        if (client.player == null) {
            return false;
        }
        if (!AutoSwitchHelper.tryAutoSwitchForEntity(client.player, target)) {
            return false;
        }
        syncSelected(client);
        return true;
    }

    private static void syncSelected(Minecraft client) {
        // tell the server about the newly selected hotbar slot
        try {
            // The selected slot is read after the switch, so the packet carries the new index; if
            // sending throws, the error is swallowed and no retry is made.
            if (client.player != null && client.player.connection != null) {
                client.player.connection.send(new ServerboundSetCarriedItemPacket(
                        client.player.getInventory().getSelectedSlot()));
            }
        } catch (Throwable ignored) {
            // best effort
        }
    }

    /**
     * Runs at the end of every client tick: settings key, auto tool / weapon
     * switch and the double tap jump.
     */
    public static void onEndClientTick(Minecraft client) {
        if (SETTINGS_KEY != null) {
            // Clicks are drained in a loop so queued presses do not carry into later ticks;
            // presses made while a screen is open are dropped.
            while (SETTINGS_KEY.consumeClick()) {
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new GoodItemsScreen());
                }
            }
        }

        // Auto tool / weapon switch, only with no screen open and outside
        // creative and spectator.
        if (client.player != null && client.level != null
                && GoodItemsConfig.autoSwitchMode != 0
                && client.gui.screen() == null
                && !client.player.isCreative() && !client.player.isSpectator()) {
            // isBlockBreaking gates autoToolMode 2 below, and isEntityAttacking gates
            // autoWeaponMode 2.
            boolean isBlockBreaking = client.gameMode != null && client.gameMode.isDestroying();
            boolean isEntityAttacking = client.options.keyAttack.isDown() || client.player.isUsingItem()
                    || isSwinging(client.player);
            HitResult hit = client.hitResult;
            if (hit != null) {
                if (hit.getType() == HitResult.Type.BLOCK) {
                    // mode 1: whenever a block is targeted, mode 2: only while breaking
                    boolean shouldCheck = GoodItemsConfig.autoToolMode == 1
                            || GoodItemsConfig.autoToolMode == 2 && isBlockBreaking;
                    if (shouldCheck) {
                        BlockHitResult blockHit = (BlockHitResult) hit;
                        BlockPos pos = blockHit.getBlockPos();
                        int tick = client.player.tickCount;
                        // in mode 1 the same block is re-checked at most every 4 ticks
                        if (GoodItemsConfig.autoToolMode != 1 || !pos.equals(lastSwitchPos)
                                || tick - lastSwitchTick >= 4) {
                            BlockState state = client.level.getBlockState(pos);
                            if (!state.isAir()) {
                                // A success records both position and tick; a failure records only
                                // a new position and keeps the tick of the last success.
                                if (autoSwitchBlock(client, state)) {
                                    lastSwitchPos = pos;
                                    lastSwitchTick = tick;
                                } else if (!pos.equals(lastSwitchPos)) {
                                    lastSwitchPos = pos;
                                }
                            }
                        }
                    }
                } else if (hit.getType() == HitResult.Type.ENTITY) {
                    EntityHitResult entityHit = (EntityHitResult) hit;
                    Entity target = entityHit.getEntity();
                    // mode 1: whenever an entity is targeted, mode 2: only while attacking
                    boolean shouldCheck = GoodItemsConfig.autoWeaponMode == 1
                            || GoodItemsConfig.autoWeaponMode == 2 && isEntityAttacking;
                    if (shouldCheck) {
                        int tick = client.player.tickCount;
                        int entityId = target.getId();
                        // Same 4 tick gate as for blocks, keyed by entity id instead of position.
                        if (GoodItemsConfig.autoWeaponMode != 1 || entityId != lastSwitchEntityId
                                || tick - lastSwitchTick >= 4) {
                            if (autoSwitchEntity(client, target)) {
                                lastSwitchEntityId = entityId;
                                lastSwitchTick = tick;
                            } else if (entityId != lastSwitchEntityId) {
                                lastSwitchEntityId = entityId;
                            }
                        }
                    }
                } else if (hit.getType() == HitResult.Type.MISS && GoodItemsConfig.autoWeaponMode == 1) {
                    // nothing in reach: look for an entity further along the view line
                    Entity far = findFarEntity(client);
                    if (far != null) {
                        int tick = client.player.tickCount;
                        int entityId = far.getId();
                        // Here the gate is 6 ticks and is tested first, so autoSwitchEntity is not
                        // called while gated; only a success updates the id and tick.
                        if ((entityId != lastSwitchEntityId || tick - lastSwitchTick >= 6)
                                && autoSwitchEntity(client, far)) {
                            lastSwitchEntityId = entityId;
                            lastSwitchTick = tick;
                        }
                    }
                }
            }
        }

        // Double tap jump: signal the server and start gliding when an
        // elytra is carried but not worn.
        if (client.player != null && client.gui.screen() == null) {
            boolean isDown = client.options.keyJump.isDown();
            // Taps at 1000 ms and 1200 ms differ by 200, which is under 250, so the second tap
            // fires. lastSpacePress is then zeroed, so a third tap at 1350 ms starts a new pair
            // instead of firing again. Because the start value is 0, the first tap of a session
            // never fires.
            if (isDown && !wasSpaceDown) {
                long now = System.currentTimeMillis();
                if (now - lastSpacePress < 250L) {
                    // Index 38 is read as the chest slot, before the swap packet is sent, so it
                    // shows the state before the server acts.
                    boolean chestIsElytra = client.player.getInventory()
                            .getItem(38).is(Items.ELYTRA);
                    // SWAP_ID is sent on every double tap, whether or not an elytra is found on
                    // the client.
                    client.player.connection.send(
                            new ServerboundContainerButtonClickPacket(
                                    client.player.containerMenu.containerId,
                                    ExothermButGoodItems.SWAP_ID));
                    // Gliding is started locally through ensureGliding and asked of the server
                    // with START_FALL_FLYING only when the chest lacks an elytra and one is
                    // carried elsewhere.
                    if (!chestIsElytra && hasElytraSomewhere(client.player)) {
                        ExothermButGoodItems.ensureGliding(client.player);
                        if (client.player.connection != null) {
                            client.player.connection.send(
                                    new ServerboundPlayerCommandPacket(client.player,
                                            ServerboundPlayerCommandPacket.Action.START_FALL_FLYING));
                        }
                    }
                    lastSpacePress = 0;
                } else {
                    lastSpacePress = now;
                }
            }
            // Updated only while no screen is open.
            wasSpaceDown = isDown;
        }
    }

    private static boolean swingProbed = false;
    private static Method swingMethod = null;

    /** Uses an isSwinging() method when present, else the swinging field. */
    private static boolean isSwinging(Player player) {
        // getMethod finds public methods only; the probe runs once, and if the method is missing,
        // every later call reads the field instead.
        if (!swingProbed) {
            swingProbed = true;
            try {
                swingMethod = Player.class.getMethod("isSwinging");
            } catch (NoSuchMethodException absent) {
                swingMethod = null;
            }
        }
        if (swingMethod != null) {
            try {
                return (Boolean) swingMethod.invoke(player);
            } catch (ReflectiveOperationException failed) {
                return false;
            }
        }
        try {
            // Direct field read; NoSuchFieldError is caught in case the field does not exist at
            // link time.
            return player.swinging;
        } catch (NoSuchFieldError gone) {
            return false;
        }
    }

    /**
     * An elytra anywhere in the inventory except the chest slot, including
     * inside container items and bundles.
     */
    private static boolean hasElytraSomewhere(Player player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // The condition reduces to i < 36 or i > 39, so indices 36 through 39 are skipped,
            // including 38.
            if ((i < 36 || i > 39 || i == 38) && i != 38) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    if (stack.is(Items.ELYTRA)) {
                        return true;
                    }
                    ItemContainerContents container = stack.get(DataComponents.CONTAINER);
                    if (container != null) {
                        // Container contents are copied into a fresh list of 27 empty stacks,
                        // which is then scanned.
                        NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                        container.copyInto(copy);
                        for (ItemStack inner : copy) {
                            if (!inner.isEmpty() && inner.is(Items.ELYTRA)) {
                                return true;
                            }
                        }
                    }
                    BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
                    if (bundle != null) {
                        // Bundle entries are templates, and each one is turned into a stack only
                        // to test its item.
                        for (ItemStackTemplate template : bundle.items()) {
                            if (template.create().is(Items.ELYTRA)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The closest entity along the view line within 30 blocks. */
    private static Entity findFarEntity(Minecraft client) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        if (player != null && level != null) {
            double maxDist = 30.0;
            Vec3 eye = player.getEyePosition(0.0F);
            Vec3 look = player.getViewVector(0.0F);
            // end is the point 30 blocks along the look vector from the eye; partial tick 0 uses
            // the positions at the start of the tick.
            Vec3 end = eye.add(look.x * maxDist, look.y * maxDist, look.z * maxDist);
            // The player's box, swept along the whole ray and padded by one block, bounds the
            // entity query, so only entities near the line are tested.
            AABB searchBox = player.getBoundingBox().expandTowards(look.x * maxDist, look.y * maxDist, look.z * maxDist)
                    .inflate(1.0);
            Entity closest = null;
            // Distances are compared squared, and the start value of 30 squared (900) limits hits
            // to 30 blocks. A hit 10 blocks away gives 100 and replaces any farther candidate.
            double closestDist = maxDist * maxDist;
            try {
                List<Entity> entities = level.getEntities(player, searchBox,
                        candidate -> candidate != null && candidate.isAlive() && candidate.isPickable()
                                && candidate != player && !candidate.isSpectator());
                for (Entity e : entities) {
                    // Each box is padded by 0.3 so the ray need not pass exactly through the
                    // entity; clip gives the entry point, whose distance ranks the candidate.
                    AABB box = e.getBoundingBox().inflate(0.3);
                    Optional<Vec3> hit = box.clip(eye, end);
                    if (hit.isPresent()) {
                        double d = eye.distanceToSqr(hit.get());
                        if (d < closestDist) {
                            closestDist = d;
                            closest = e;
                        }
                    }
                }
            } catch (Throwable ignore) {
                // If the first query throws, a query by class repeats the search with a filter
                // that lacks the spectator and null checks; if that also throws, null is returned.
                try {
                    List<Entity> list = level.getEntitiesOfClass(Entity.class, searchBox,
                            candidate -> candidate.isAlive() && candidate.isPickable() && candidate != player);
                    for (Entity e : list) {
                        AABB box = e.getBoundingBox().inflate(0.3);
                        Optional<Vec3> hit = box.clip(eye, end);
                        if (hit.isPresent()) {
                            double d = eye.distanceToSqr(hit.get());
                            if (d < closestDist) {
                                closestDist = d;
                                closest = e;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // no candidates
                }
            }
            return closest;
        }
        return null;
    }
}
