// Stand-in for the host's net.minecraft.core.SectionPos, not the real class: block to chunk coordinates.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
