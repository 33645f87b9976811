// Stand-in for the host's PoiType, not the real class: a kind of point of interest.
package net.minecraft.world.entity.ai.village.poi;

public final class PoiType {
}
