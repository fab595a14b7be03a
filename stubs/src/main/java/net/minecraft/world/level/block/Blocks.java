// Stand-in for Minecraft's blocks, which tools mine them, and which need a better tier for drops.
package net.minecraft.world.level.block;

import java.util.Set;

public final class Blocks {
    public static final Block AIR = new Block("air", true, false);
    public static final Block STONE = new Block("stone", false, false);
    public static final Block COBBLESTONE = new Block("cobblestone", false, false);
    public static final Block IRON_ORE = new Block("iron_ore", false, false);
    public static final Block DIRT = new Block("dirt", false, false);
    public static final Block GRASS_BLOCK = new Block("grass_block", false, false);
    public static final Block SAND = new Block("sand", false, false);
    public static final Block OAK_LOG = new Block("oak_log", false, false);
    public static final Block OAK_PLANKS = new Block("oak_planks", false, false);
    public static final Block CHEST = new Block("chest", false, false);
    public static final Block WATER = new Block("water", false, true);
    public static final Block LAVA = new Block("lava", false, true);

    /**
     * Fixed sets here; Minecraft uses block tags that hold many more blocks.
     */
    public static final Set<Block> MINEABLE_WITH_PICKAXE = Set.of(STONE, COBBLESTONE, IRON_ORE);
    /** Blocks a wooden or golden tool mines without drops. */
    public static final Set<Block> NEEDS_STONE_TOOL = Set.of(IRON_ORE);
    public static final Set<Block> MINEABLE_WITH_SHOVEL = Set.of(DIRT, GRASS_BLOCK, SAND);
    public static final Set<Block> MINEABLE_WITH_AXE = Set.of(OAK_LOG, OAK_PLANKS, CHEST);

    private Blocks() {}
}
