// Stand-in for the host's net.minecraft.tags.PoiTypeTags, not the real class: the village POI tag.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.village.poi.PoiType;

public final class PoiTypeTags {
    public static final TagKey<PoiType> VILLAGE = new TagKey<>(Identifier.withDefaultNamespace("village"));

    private PoiTypeTags() {
    }
}
