// Stand-in for the host's PathNavigation, not the real class: the stand-in plans no paths, so there is none
// to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() {
    }
}
