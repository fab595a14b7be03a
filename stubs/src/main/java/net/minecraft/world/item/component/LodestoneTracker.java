// Stand-in for Minecraft's LodestoneTracker: the lodestone a compass points at.
package net.minecraft.world.item.component;

import net.minecraft.core.BlockPos;

public record LodestoneTracker(BlockPos target, boolean tracked) {}
