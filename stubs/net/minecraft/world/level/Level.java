// Stand-in for the host's net.minecraft.world.level.Level, not the real class: what the mod asks of any level.
// ServerLevel is the one kind of level in the stand-in.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public abstract class Level {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public int getMinY() {
        // Fixed at -64 here, whereas the game's level takes it from its dimension type.
        return MIN_Y;
    }

    public abstract ChunkSource getChunkSource();

    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public abstract boolean isLoaded(BlockPos pos);

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract Difficulty getDifficulty();

    public abstract DamageSources damageSources();

    public abstract List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    public abstract void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch);

    /**
     * Only NONE here; the game also has BLOCK, MOB, TNT and TRIGGER.
     */
    public enum ExplosionInteraction {
        NONE
    }
}
