// Stand-in for the host's net.minecraft.world.level.block.Block, not the real class: a block kind and the
// properties the mod reads (destroy speed, full cube, motion, block entity, tags, point of interest).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class Block {
    private final String name;
    private final float destroySpeed;
    private final boolean fullCube;
    private final boolean blocksMotion;
    private final boolean hasBlockEntity;
    private final Set<TagKey<Block>> tags;
    private final @Nullable Holder<PoiType> poiType;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, float destroySpeed, boolean fullCube, boolean blocksMotion, boolean hasBlockEntity,
            Set<TagKey<Block>> tags, @Nullable Holder<PoiType> poiType) {
        this.name = name;
        this.destroySpeed = destroySpeed;
        this.fullCube = fullCube;
        this.blocksMotion = blocksMotion;
        this.hasBlockEntity = hasBlockEntity;
        this.tags = tags;
        this.poiType = poiType;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float getDestroySpeed() {
        return destroySpeed;
    }

    public boolean isFullCube() {
        return fullCube;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    /**
     * Tags are fixed at construction here, whereas the game loads block tags from data packs.
     */
    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public @Nullable Holder<PoiType> getPoiType() {
        return poiType;
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return true;
    }

    @Override
    public String toString() {
        // Gives minecraft:<name>, whereas the game's block prints as Block{<registered name>}.
        return "minecraft:" + name;
    }
}
