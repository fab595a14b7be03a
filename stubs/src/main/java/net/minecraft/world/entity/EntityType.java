// Stand-in for Minecraft's EntityType: size, factory and the registry holder with its tags.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Only seven types; each type's tags are added to its holder at registration instead of coming
 * from data packs.
 */
public final class EntityType<T extends Entity> {
    /**
     * PLAYER, ITEM and EXPERIENCE_ORB have no factory here, so create throws NullPointerException;
     * in Minecraft, ITEM and EXPERIENCE_ORB create entities.
     */
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", null, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", null, 0.5F, 0.5F);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, 0.6F, 1.95F, EntityTypeTags.SENSITIVE_TO_SMITE);
    public static final EntityType<Mob> SPIDER = register("spider", Mob::new, 1.4F, 0.9F, EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS);
    public static final EntityType<Mob> DROWNED = register("drowned", Mob::new, 0.6F, 1.95F,
            EntityTypeTags.SENSITIVE_TO_SMITE, EntityTypeTags.SENSITIVE_TO_IMPALING);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9F, 1.4F);

    private final Factory<T> factory;
    private final float width;
    private final float height;
    private Holder.Reference<EntityType<?>> holder;

    private EntityType(Factory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    @SafeVarargs
    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, float width, float height,
                                                             TagKey<EntityType<?>>... tags) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        type.holder = BuiltInRegistries.ENTITY_TYPE.add(Identifier.withDefaultNamespace(name), type);
        for (TagKey<EntityType<?>> tag : tags) type.holder.tag(tag);
        return type;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public T create(Level level) { return factory.create(this, level); }

    @Override
    public String toString() { return String.valueOf(holder.key().location()); }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
