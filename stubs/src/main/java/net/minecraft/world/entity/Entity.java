// Stand-in for Minecraft's Entity: position, box, view, motion, ground, fluids and picking.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Position, rotation and motion are plain fields, without Minecraft's collision, movement or data
 * syncing.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean removed;
    private boolean shiftKeyDown;
    public float fallDistance;
    public int tickCount;
    public boolean hurtMarked;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public RandomSource getRandom() { return random; }

    /**
     * Only counts ticks: unlike Minecraft, the motion never moves the entity and no fluid or fall
     * updates run.
     */
    public void tick() { tickCount++; }

    public void playerTouch(Player player) {}

    public void handleEntityEvent(byte event) {}

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() { return new Vec3(x, y, z); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** Yaw and pitch in degrees; pitch 90 looks straight down. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /**
     * Every type's eyes sit at 0.9 of its height; Minecraft sets the eye height per type.
     */
    public float getEyeHeight() { return type.getHeight() * 0.9F; }

    /**
     * The partial tick is ignored here and in getViewVector; Minecraft interpolates with it.
     */
    public Vec3 getEyePosition(float partialTick) { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceTo(Entity other) { return position().distanceTo(other.position()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
        if (onGround) fallDistance = 0;
    }

    protected void markHurt() { hurtMarked = true; }

    public boolean isInWater() { return level.containsBlock(getBoundingBox(), Blocks.WATER); }

    public boolean isInLava() { return level.containsBlock(getBoundingBox(), Blocks.LAVA); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isAlive() { return !removed; }

    public boolean isPickable() { return false; }

    public boolean isSpectator() { return false; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }

    /** The first solid block along the view within range, or a miss. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        // The fluids flag is ignored here.
        Vec3 eye = getEyePosition(partialTick);
        return level.clip(eye, eye.add(getViewVector(partialTick).scale(range)));
    }
}
