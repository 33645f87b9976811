// Stand-in for the host's net.minecraft.tags.BlockTags, not the real class: the block tags the beam checks.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> WITHER_IMMUNE = new TagKey<>(Identifier.withDefaultNamespace("wither_immune"));
    public static final TagKey<Block> DRAGON_IMMUNE = new TagKey<>(Identifier.withDefaultNamespace("dragon_immune"));

    private BlockTags() {
    }
}
