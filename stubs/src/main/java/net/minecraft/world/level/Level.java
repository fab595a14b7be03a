// Stand-in for Minecraft's Level: blocks, entities, collision, the block pick along a ray,
// entity events and the registries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private static final RegistryAccess REGISTRIES = new RegistryAccess(Map.<ResourceKey<?>, Registry<?>>of(
            Registries.ITEM, BuiltInRegistries.ITEM,
            Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE,
            Registries.ENCHANTMENT, Enchantments.bootstrap()));

    protected final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;
    /** Entity events sent to the clients, as entity id and event byte. */
    protected final List<int[]> entityEvents;
    private final boolean isClientSide;
    private final DamageSources damageSources = new DamageSources();

    protected Level() {
        this.blocks = new HashMap<>();
        this.entities = new ArrayList<>();
        this.entityEvents = new ArrayList<>();
        this.isClientSide = false;
    }

    /** A client's level over the same blocks, entities and events as the server's. */
    protected Level(Level server) {
        // Client and server share these very collections here, while Minecraft's client keeps its
        // own copies fed by packets.
        this.blocks = server.blocks;
        this.entities = server.entities;
        this.entityEvents = server.entityEvents;
        this.isClientSide = true;
    }

    public boolean isClientSide() { return isClientSide; }

    public RegistryAccess registryAccess() { return REGISTRIES; }

    public DamageSources damageSources() { return damageSources; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // No neighbour updates or height limits, and it always returns true, where Minecraft's may
        // return false.
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    /** The entities this level shows; a client leaves its own player's server twin out. */
    protected List<Entity> visibleEntities() { return entities; }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(visibleEntities())) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) {
            if (filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    private Iterable<BlockPos> blocksIn(AABB box) {
        List<BlockPos> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) out.add(new BlockPos(x, y, z));
            }
        }
        return out;
    }

    /** True when no block that stops movement overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only blocks count here; Minecraft also checks block shapes, collidable entities and the
        // world border.
        for (BlockPos pos : blocksIn(box)) if (getBlockState(pos).blocksMotion()) return false;
        return true;
    }

    public boolean containsBlock(AABB box, Block block) {
        for (BlockPos pos : blocksIn(box)) if (getBlockState(pos).is(block)) return true;
        return false;
    }

    /** Steps along the segment to the first block that stops movement. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Samples 100 points per block of length, so a block touched for under a hundredth can be
        // missed; Minecraft walks every cell.
        int steps = (int) Math.ceil(Math.sqrt(delta.lengthSqr()) * 100);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale(steps == 0 ? 0 : (double) i / steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) continue;
            last = pos;
            if (getBlockState(pos).blocksMotion()) return new BlockHitResult(point, Direction.UP, pos, false);
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        entityEvents.add(new int[] {entity.getId(), event});
        // Runs the handler right away here; Minecraft's server only sends the event to clients.
        entity.handleEntityEvent(event);
    }

    public List<int[]> getEntityEvents() { return entityEvents; }

    /** Vibrations reach sculk sensors, of which the stand-in world has none. */
    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {}
}
