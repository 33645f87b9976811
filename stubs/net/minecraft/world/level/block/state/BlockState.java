// Stand-in for the host's BlockState, not the real class: a block's one state, answering from its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.is(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        // Always empty here, whereas the game's state reports its block's fluid, such as water in
        // a waterlogged block.
        return FluidState.EMPTY;
    }

    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) {
        return block.isFullCube();
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.getDestroySpeed();
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return block.canSurvive(level, pos);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
