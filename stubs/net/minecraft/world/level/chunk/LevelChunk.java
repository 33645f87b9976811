// Stand-in for the host's LevelChunk, not the real class: a loaded 16 x 16 column of the flat world (bedrock at
// -64, dirt to -61), the blocks set in it, and its motion-blocking height per column.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class LevelChunk {
    /** The first free Y above the generated terrain. */
    public static final int FLAT_SURFACE_Y = -60;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final int[] heights = new int[256];

    public LevelChunk() {
        Arrays.fill(heights, FLAT_SURFACE_Y);
    }

    public static BlockState generatedState(int y) {
        if (y == Level.MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return y > Level.MIN_Y && y < FLAT_SURFACE_Y ? Blocks.DIRT.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos);
        return state != null ? state : generatedState(pos.getY());
    }

    /** Returns the replaced state, or null when the state was already there. */
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (old == state) {
            return null;
        }
        changed.put(pos, state);
        int column = (pos.getX() & 15) << 4 | pos.getZ() & 15;
        if (state.getBlock().blocksMotion() && pos.getY() >= heights[column]) {
            heights[column] = pos.getY() + 1;
        } else if (!state.getBlock().blocksMotion() && pos.getY() == heights[column] - 1) {
            int y = pos.getY() - 1;
            while (y >= Level.MIN_Y && !getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).getBlock().blocksMotion()) {
                y--;
            }
            heights[column] = y + 1;
        }
        return old;
    }

    public int getHeight(int blockX, int blockZ) {
        return heights[(blockX & 15) << 4 | blockZ & 15];
    }
}
