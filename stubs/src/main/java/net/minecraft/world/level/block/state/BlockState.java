// Stand-in for Minecraft's BlockState: one state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.isAir(); }

    /** Whether the block stops movement: every block but air and the liquids. */
    public boolean blocksMotion() { return !block.isAir() && !block.isLiquid(); }

    @Override
    public String toString() { return block.toString(); }
}
