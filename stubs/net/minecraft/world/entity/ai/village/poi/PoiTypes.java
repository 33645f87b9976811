// Stand-in for the host's PoiTypes, not the real class: the meeting point that a bell registers.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.PoiTypeTags;

public final class PoiTypes {
    public static final Holder<PoiType> MEETING = new Holder.Reference<>(
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace("meeting")),
            new PoiType(), Set.of(PoiTypeTags.VILLAGE));

    private PoiTypes() {
    }
}
