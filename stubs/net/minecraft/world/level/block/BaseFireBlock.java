// Stand-in for the host's BaseFireBlock, not the real class: fire, which survives only on a full block.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(String name) {
        super(name, 0.0F, false, false, false, Set.of(), null);
    }

    public static BlockState getState(Level level, BlockPos pos) {
        return Blocks.FIRE.defaultBlockState();
    }

    @Override
    public boolean canSurvive(Level level, BlockPos pos) {
        return level.getBlockState(pos.below()).isCollisionShapeFullBlock(level, pos.below());
    }
}
