package com.drabenix.exothermbutgooditems.client;

import com.drabenix.exothermbutgooditems.AutoSwitchHelper;
import com.drabenix.exothermbutgooditems.GoodItemsConfig;
import com.drabenix.exothermbutgooditems.GoodItemsShared;
import com.drabenix.exothermbutgooditems.GoodItemsTrace;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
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

/**
 * Client logic shared by the Fabric and NeoForge entry points. The key fields stay null until one
 * of those entry points fills them in, and every reader checks for null.
 */
public final class GoodItemsClientShared {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by modmaker CC-BY-ND-4.0";
    private GoodItemsClientShared() {}

    public static KeyMapping SORT_KEY;
    public static KeyMapping SETTINGS_KEY;
    public static KeyMapping AUTO_ATTACK_KEY;

    /**
     * Both entry points call this, so it has to work whether or not the "exotherm:main" category
     * already exists.
     */
    public static KeyMapping.Category exothermCategory() {
        Identifier id = Identifier.fromNamespaceAndPath("exotherm", "main");
        KeyMapping.Category found = findCategory(id);
        if (found != null) return found;

        // If registration rejects the id as a duplicate, the lookup is tried once more. The
        // exception is rethrown only when the category still cannot be found.
        try {
            return KeyMapping.Category.register(id);
        } catch (IllegalArgumentException already) {
            
            found = findCategory(id);
            if (found != null) return found;
            throw already;
        }
    }

    /**
     * Returns null when the sort-order list cannot be read or holds no category with this id.
     */
    private static KeyMapping.Category findCategory(Identifier id) {
        List<KeyMapping.Category> order = sortOrder();
        if (order == null) return null;
        for (KeyMapping.Category c : order) {
            try {
                // A failure while reading one entry skips that entry instead of ending the search.
                if (c.id().equals(id)) return c;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static Field categorySortOrderField = null;
    private static boolean categorySortOrderProbed = false;

    /**
     * The field is looked up only on the first call and then cached. If it is missing, every later
     * call returns null at once without probing again.
     */
    @SuppressWarnings("unchecked")
    private static List<KeyMapping.Category> sortOrder() {
        if (!categorySortOrderProbed) {
            categorySortOrderProbed = true;
            try {
                categorySortOrderField = KeyMapping.Category.class.getDeclaredField("SORT_ORDER");
                categorySortOrderField.setAccessible(true);
            } catch (NoSuchFieldException absent) {
                categorySortOrderField = null;
            }
        }
        if (categorySortOrderField == null) return null;
        try {
            return (List<KeyMapping.Category>) categorySortOrderField.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Prefers a type with one of the known keyboard names. Otherwise it takes the first type that
     * is not MOUSE, and it throws only when MOUSE is the sole type.
     */
    public static InputConstants.Type resolveKeyboardType() {
        for (InputConstants.Type t : InputConstants.Type.values()) {
            String n = t.name();
            if (n.equals("KEYBOARD") || n.equals("KEYSYM")
                    || n.equals("KEYCODE") || n.equals("KEY")) {
                return t;
            }
        }
        for (InputConstants.Type t : InputConstants.Type.values()) {
            if (!t.name().equals("MOUSE")) return t; 
        }
        throw new IllegalStateException("no keyboard type");
    }

    /**
     * Tick-to-tick state. lastSwitchTick is shared by the block and entity branches, so a switch
     * for one also restarts the cooldown checked by the other.
     */
    private static long lastSpacePress = 0;
    private static boolean wasSpaceDown = false;
    private static BlockPos lastSwitchPos = null;
    private static int lastSwitchTick = 0;
    private static int lastSwitchEntityId = -1;

    /**
     * Returns true only when the helper actually changed the selection, and only then is the
     * server told about it.
     */
    private static boolean autoSwitchBlock(Minecraft client, BlockState state) {
        if (client.player == null) return false;
        if (!AutoSwitchHelper.tryAutoSwitchForBlock(client.player, state)) return false;
        syncSelected(client);
        return true;
    }

    private static boolean autoSwitchEntity(Minecraft client, Entity target) {
        if (client.player == null) return false;
        if (!AutoSwitchHelper.tryAutoSwitchForEntity(client.player, target)) return false;
        syncSelected(client);
        return true;
    }

    /**
     * Sends the selected hotbar slot so the server's held item matches the client's after a local
     * switch. Any failure here is swallowed.
     */
    private static void syncSelected(Minecraft client) {
        try {
            if (client.player != null && client.player.connection != null) {
                client.player.connection.send(new ServerboundSetCarriedItemPacket(
                        client.player.getInventory().getSelectedSlot()));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Order: settings key, then auto-attack toggle and attack, then tool or weapon switching, then
     * the double-tap jump.
     */
    public static void onEndClientTick(Minecraft client) {
        if (SETTINGS_KEY != null) {
            // All queued presses are drained. Presses that arrive while a screen is open are
            // consumed without opening anything.
            while (SETTINGS_KEY.consumeClick()) {
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new GoodItemsScreen());
                }
            }
        }

        if (AUTO_ATTACK_KEY != null) {
            while (AUTO_ATTACK_KEY.consumeClick()) {
                // Each press flips the setting and saves it, so two presses in one tick cancel out
                // but are still saved twice.
                GoodItemsConfig.autoAttack = !GoodItemsConfig.autoAttack;
                GoodItemsConfig.save();
                if (GoodItemsTrace.ENABLED) {
                    GoodItemsTrace.log("auto attack " + (GoodItemsConfig.autoAttack ? "on" : "off"));
                }
            }
        }
        autoAttackTick(client);

        boolean autoOn = GoodItemsConfig.autoSwitchMode != 0
                || GoodItemsConfig.autoToolMode != 0
                || GoodItemsConfig.autoWeaponMode != 0;

        // Switching never runs with a screen open or in creative or spectator mode.
        if (client.player != null && client.level != null && autoOn
                && client.gui.screen() == null
                && !client.player.isCreative()
                && !client.player.isSpectator()) {

            boolean isBlockBreaking = client.gameMode != null && client.gameMode.isDestroying();
            // In mode 2 the weapon counts as needed while attack is held, an item is being used,
            // or the arm is swinging.
            boolean isEntityAttacking = client.options.keyAttack.isDown()
                    || client.player.isUsingItem()
                    || isSwinging(client.player);

            HitResult hit = client.hitResult;
            if (hit != null) {
                if (hit.getType() == HitResult.Type.BLOCK) {
                    boolean shouldCheck = GoodItemsConfig.autoToolMode == 1
                            || (GoodItemsConfig.autoToolMode == 2
                                && isBlockBreaking);

                    if (shouldCheck) {
                        BlockHitResult blockHit = (BlockHitResult) hit;
                        BlockPos pos = blockHit.getBlockPos();
                        int tick = client.player.tickCount;
                        // In mode 1 this runs on every tick spent looking at a block, so the same
                        // block within 4 ticks of a switch is skipped.
                        if (GoodItemsConfig.autoToolMode == 1
                                && pos.equals(lastSwitchPos) && tick - lastSwitchTick < 4) {
                            // cooldown in mode 1; mode 2 skips it.
                        } else {
                            BlockState state = client.level.getBlockState(pos);
                            if (!state.isAir()) {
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
                    boolean shouldCheck = GoodItemsConfig.autoWeaponMode == 1
                            || (GoodItemsConfig.autoWeaponMode == 2
                                && isEntityAttacking);

                    if (shouldCheck) {
                        int tick = client.player.tickCount;
                        int entityId = target.getId();
                        // Same 4-tick rule as for blocks, applied to the entity id and used only
                        // in mode 1.
                        if (!(GoodItemsConfig.autoWeaponMode == 1
                                && entityId == lastSwitchEntityId
                                && tick - lastSwitchTick < 4)) {
                            if (autoSwitchEntity(client, target)) {
                                lastSwitchEntityId = entityId;
                                lastSwitchTick = tick;
                            } else if (entityId != lastSwitchEntityId) {
                                lastSwitchEntityId = entityId;
                            }
                        }
                    }
                } else if (hit.getType() == HitResult.Type.MISS
                        && GoodItemsConfig.autoWeaponMode == 1) {
                    Entity far = findFarEntity(client);
                    if (far != null) {
                        int tick = client.player.tickCount;
                        int entityId = far.getId();
                        // A different entity switches at once; the same entity is tried again only
                        // after 6 ticks. Failures update nothing here.
                        if ((entityId != lastSwitchEntityId || tick - lastSwitchTick >= 6)
                                && autoSwitchEntity(client, far)) {
                            lastSwitchEntityId = entityId;
                            lastSwitchTick = tick;
                        }
                    }
                }
            }
        }

        // Double-tap jump within 250 ms
        if (client.player != null && client.gui.screen() == null) {
            boolean isDown = client.options.keyJump.isDown();
            // Acts only on the tick the key goes from up to down, so holding jump never counts as
            // repeated taps.
            if (isDown && !wasSpaceDown) {
                long now = System.currentTimeMillis();
                // Example: taps at 1000 ms and 1200 ms are 200 ms apart and count as a double tap;
                // taps 300 ms apart just restart the timer.
                if (now - lastSpacePress < 250) {
                    boolean chestIsElytra = client.player.getInventory().getItem(38)
                            .is(Items.ELYTRA);

                    client.player.connection.send(new ServerboundContainerButtonClickPacket(
                            client.player.containerMenu.containerId,
                            GoodItemsShared.SWAP_ID
                    ));

                    // Gliding is started from an elytra found elsewhere in the inventory only when
                    // slot 38 does not already hold one.
                    if (!chestIsElytra && hasElytraSomewhere(client.player)) {
                        GoodItemsShared.ensureGliding(client.player);
                        if (client.player.connection != null) {
                            client.player.connection.send(new ServerboundPlayerCommandPacket(
                                    client.player,
                                    ServerboundPlayerCommandPacket.Action.START_FALL_FLYING));
                        }
                    }
                    // Clearing the timestamp means a third quick tap starts a new pair instead of
                    // firing again.
                    lastSpacePress = 0L;
                } else {
                    lastSpacePress = now;
                }
            }
            // Only updated while no screen is open, so a press held across closing a screen still
            // counts as a fresh press.
            wasSpaceDown = isDown;
        }
    }

    
    private static void autoAttackTick(Minecraft client) {
        if (!GoodItemsConfig.autoAttack) return;
        if (client.player == null) return;
        if (client.level == null) return;
        if (client.gui.screen() != null) return;
        if (client.player.isCreative() || client.player.isSpectator()) return;
        if (client.player.isUsingItem()) return;
        // Stays out of the way while the player attacks by hand, which avoids a second click on
        // top of the manual one.
        if (client.options.keyAttack.isDown()) return; 

        HitResult hit = client.hitResult;
        // Only an entity under the crosshair is attacked, never a block.
        if (hit == null || hit.getType() != HitResult.Type.ENTITY) return;

        // Only attack at full strength.
        if (client.player.getAttackStrengthScale(0.5f) < 1.0f) return;

        // The click goes to whatever key attack is bound to, so the game handles it as an ordinary
        // attack press.
        KeyMapping.click(attackBindingKey(client.options.keyAttack));
    }

    private static Field attackKeyField = null;
    private static boolean attackKeyProbed = false;

    /**
     * Reads the current binding by reflection. If that fails it returns the default key, which
     * ignores any rebinding.
     */
    private static InputConstants.Key attackBindingKey(KeyMapping mapping) {
        if (!attackKeyProbed) {
            attackKeyProbed = true;
            try {
                attackKeyField = KeyMapping.class.getDeclaredField("key");
                attackKeyField.setAccessible(true);
            } catch (NoSuchFieldException absent) {
                attackKeyField = null;
            }
        }
        if (attackKeyField != null) {
            try {
                return (InputConstants.Key) attackKeyField.get(mapping);
            } catch (ReflectiveOperationException ignored) {
                // fall through
            }
        }
        return mapping.getDefaultKey();
    }

    // Player.isSwinging() may be absent; probe it reflectively, else read the field.
    private static boolean swingProbed = false;
    private static Method swingMethod = null;

    private static boolean isSwinging(Player player) {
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
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        }
        try {
            // Fallback when no method was found. A field missing at runtime shows up as
            // NoSuchFieldError and is treated as not swinging.
            return player.swinging; 
        } catch (NoSuchFieldError gone) {
            return false;
        }
    }

    private static boolean hasElytraSomewhere(Player player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Together with the next check, this skips slots 36 through 39 entirely. Slot 38 is
            // checked for an elytra separately by the caller.
            if (i >= 36 && i <= 39 && i != 38) continue;
            if (i == 38) continue;
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;

            if (stack.is(Items.ELYTRA)) return true;

            ItemContainerContents container = stack.get(DataComponents.CONTAINER);
            if (container != null) {
                // At most 27 stacks from a container item are looked at.
                NonNullList<ItemStack> copy = NonNullList.withSize(27, ItemStack.EMPTY);
                container.copyInto(copy);
                for (ItemStack inner : copy) {
                    if (!inner.isEmpty() && inner.is(Items.ELYTRA)) return true;
                }
            }
            BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundle != null) {
                // Bundle entries are templates, so a stack is built from each one before testing
                // it.
                for (ItemStackTemplate t : bundle.items()) {
                    if (t.create().is(Items.ELYTRA)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the entity whose slightly enlarged box is hit first along a 30-block line from the
     * eyes, or null if none is.
     */
    private static Entity findFarEntity(Minecraft client) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        if (player == null || level == null) return null;

        final double maxDist = 30.0;
        Vec3 eye = player.getEyePosition(0.0f);
        Vec3 look = player.getViewVector(0.0f); 
        Vec3 end = eye.add(look.x * maxDist, look.y * maxDist, look.z * maxDist);
        // The box spans the whole 30-block line plus 1 block of margin, so entities near the line
        // are gathered before the exact ray test.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(look.x * maxDist, look.y * maxDist, look.z * maxDist)
                .inflate(1.0);

        Entity closest = null;
        // Starts at 30 squared, which is 900, so a hit is kept only when its squared distance is
        // below that and below every earlier hit.
        double closestDist = maxDist * maxDist;
        try {
            List<Entity> entities = level.getEntities(player, searchBox, e ->
                    e != null && e.isAlive() && e.isPickable() && e != player && !e.isSpectator());
            for (Entity e : entities) {
                // Adding 0.3 to each side makes small or thin targets easier to catch with the
                // ray.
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
            
            try {
                List<Entity> list = level.getEntitiesOfClass(Entity.class, searchBox,
                        e -> e.isAlive() && e.isPickable() && e != player);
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
            }
        }
        return closest;
    }
}
