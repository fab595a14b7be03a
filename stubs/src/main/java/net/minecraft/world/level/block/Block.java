// Stand-in for Minecraft's Block: full cubes, air, and the two liquids.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean air;
    private final boolean liquid;
    private final BlockState defaultState;

    public Block(String name, boolean air, boolean liquid) {
        this.name = name;
        this.air = air;
        this.liquid = liquid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean isAir() { return air; }

    public boolean isLiquid() { return liquid; }

    /**
     * Minecraft's Block prints as Block{id}; this prints just the id.
     */
    @Override
    public String toString() { return "minecraft:" + name; }
}
