// Stand-in for the host's net.minecraft.world.level.block.Blocks, not the real class: the blocks in use.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;

public final class Blocks {
    public static final Block AIR = new Block("air", 0.0F, false, false, false, Set.of(), null);
    public static final Block STONE = new Block("stone", 1.5F, true, true, false, Set.of(), null);
    public static final Block DIRT = new Block("dirt", 0.5F, true, true, false, Set.of(), null);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, true, true, false,
            Set.of(BlockTags.WITHER_IMMUNE, BlockTags.DRAGON_IMMUNE), null);
    public static final Block BELL = new Block("bell", 5.0F, false, true, true, Set.of(), PoiTypes.MEETING);
    public static final Block CHEST = new Block("chest", 2.5F, false, true, true, Set.of(), null);
    public static final Block BLACKSTONE = new Block("blackstone", 1.5F, true, true, false, Set.of(), null);
    public static final Block NETHERRACK = new Block("netherrack", 0.4F, true, true, false, Set.of(), null);
    /**
     * Fire is a plain BaseFireBlock here, whereas the game's fire is a FireBlock that can also
     * stand beside flammable blocks.
     */
    public static final Block FIRE = new BaseFireBlock("fire");

    private Blocks() {
    }
}
