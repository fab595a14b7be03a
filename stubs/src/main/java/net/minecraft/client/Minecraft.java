// Stand-in for Minecraft's client: player, level, screens, options and keys, the hit result under
// the crosshair, the connection, and the language.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final Options options;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    /**
     * The language is fixed at en_us here; Minecraft takes it from the saved options.
     */
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ResourceManager resourceManager;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    private ClientPacketListener connection;

    public Minecraft(Path gameDirectory) {
        this(gameDirectory, Set.of("minecraft"));
    }

    /** The resources hold the given namespaces, as a loader serves the assets of each mod it loads. */
    public Minecraft(Path gameDirectory, Set<String> namespaces) {
        instance = this;
        resourceManager = ResourceManager.of(Minecraft.class.getClassLoader(), namespaces);
        options = new Options(this, gameDirectory);
        reloadResourcePacks();
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public void reloadResourcePacks() { languageManager.onResourceManagerReload(resourceManager); }

    /** Joins the integrated server as the given player. */
    public void joinGame(MinecraftServer server, ServerPlayer serverPlayer) {
        level = new ClientLevel(server.overworld());
        connection = new ClientPacketListener(serverPlayer.connection);
        player = new LocalPlayer(level, connection, serverPlayer);
        level.setPlayer(player);
        gameMode = new MultiPlayerGameMode(this, connection);
    }

    public void tick() {
        if (player != null) {
            followServerMenu();
            player.tick();
            hitResult = pick();
            handleKeybinds();
        }
        // Only ClientTickEvent.Post is posted, once each tick even with no player; NeoForge's
        // client also posts ClientTickEvent.Pre at the start of each tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A menu the server opened or closed shows up as a screen opened or closed here. */
    private void followServerMenu() {
        if (player.containerMenu == player.serverPlayer().containerMenu) return;
        player.containerMenu = player.serverPlayer().containerMenu;
        if (player.containerMenu instanceof ChestMenu chest) {
            gui.setScreen(new ContainerScreen(chest, Component.translatable("container.chest")));
        } else if (gui.screen() instanceof AbstractContainerScreen<?>) {
            gui.setScreen(null);
        }
    }

    /**
     * Only the inventory and attack mappings act here; keyUse is never consumed, unlike Minecraft,
     * whose key handling also uses items and blocks on the use key.
     */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            if (gui.screen() == null) gui.setScreen(new InventoryScreen(player.inventoryMenu));
        }
        boolean attacked = false;
        while (options.keyAttack.consumeClick()) {
            if (gui.screen() == null) {
                startAttack();
                attacked = true;
            }
        }
        if (!options.keyAttack.isDown() || gui.screen() != null) {
            gameMode.stopDestroyBlock();
        } else if (!attacked && hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
            gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection());
        }
    }

    /**
     * Unlike Minecraft, nothing checks the miss time or attack cooldown, and a block hit is not
     * checked for air; the hand swings on every call, even with nothing targeted.
     */
    private void startAttack() {
        if (hitResult instanceof EntityHitResult entityHit) {
            gameMode.attack(player, entityHit.getEntity());
        } else if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection());
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** The nearer of the block in reach and a pickable entity within attack reach. */
    private HitResult pick() {
        HitResult block = player.pick(player.blockInteractionRange(), 1.0F, false);
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 view = player.getViewVector(1.0F);
        double reach = player.entityInteractionRange();
        if (block.getType() != HitResult.Type.MISS) reach = Math.min(reach, eye.distanceTo(block.getLocation()));
        Vec3 end = eye.add(view.scale(reach));
        AABB search = player.getBoundingBox().expandTowards(view.x * reach, view.y * reach, view.z * reach).inflate(1.0);
        Entity nearest = null;
        Vec3 nearestHit = null;
        for (Entity e : level.getEntities(player, search, Entity::isPickable)) {
            var hit = e.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && (nearestHit == null || eye.distanceToSqr(hit.get()) < eye.distanceToSqr(nearestHit))) {
                nearest = e;
                nearestHit = hit.get();
            }
        }
        return nearest != null ? new EntityHitResult(nearest, nearestHit) : block;
    }
}
