// Stand-in for Minecraft's Item: default components, mining, attack modifiers and use.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item {
    final Map<DataComponentType<?>, Object> components;
    private final Set<Block> mineable;
    private final float miningSpeed;
    private final Set<Block> incorrectFor;
    final double attackDamage;
    final double attackSpeed;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.mineable = properties.mineable;
        this.miningSpeed = properties.miningSpeed;
        this.incorrectFor = properties.incorrectFor;
        this.attackDamage = properties.attackDamage;
        this.attackSpeed = properties.attackSpeed;
    }

    /**
     * Always passes here; Minecraft's Item.use also starts eating consumable items and swaps an
     * equippable item in hand into its slot, so armor or elytra used from the hand stay put in
     * this stub.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {}

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return mineable.contains(state.getBlock()) ? miningSpeed : 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mineable.contains(state.getBlock()) && !incorrectFor.contains(state.getBlock());
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private Set<Block> mineable = Set.of();
        private float miningSpeed = 1.0F;
        private Set<Block> incorrectFor = Set.of();
        private double attackDamage = Double.NaN;
        private double attackSpeed = Double.NaN;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int max) {
            stacksTo(1);
            component(DataComponents.MAX_DAMAGE, max);
            return component(DataComponents.DAMAGE, 0);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties tool(Set<Block> blocks, float speed) {
            this.mineable = blocks;
            this.miningSpeed = speed;
            return this;
        }

        /** Blocks this tool mines at its speed but without drops (its tier is too low). */
        public Properties incorrectFor(Set<Block> blocks) {
            this.incorrectFor = blocks;
            return this;
        }

        /** Attack damage added to the player's base 1, and attacks per second. */
        public Properties attack(double damage, double speed) {
            this.attackDamage = damage;
            this.attackSpeed = speed;
            return this;
        }
    }
}
