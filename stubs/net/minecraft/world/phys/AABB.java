// Stand-in for the host's net.minecraft.world.phys.AABB, not the real class: an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

/**
 * Sorts any two corners into a min and max per axis, so every box it builds, including inflate,
 * minmax and ofSize, keeps min no greater than max. contains counts the max faces as outside the
 * box. clip narrows an enter and exit fraction along the segment one axis at a time, and returns
 * empty when the segment misses the box or starts inside it.
 */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 first, Vec3 second) {
        this(first.x, first.y, first.z, second.x, second.y, second.z);
    }

    public static AABB ofSize(Vec3 center, double xSize, double ySize, double zSize) {
        return new AABB(center.x - xSize / 2, center.y - ySize / 2, center.z - zSize / 2,
                center.x + xSize / 2, center.y + ySize / 2, center.z + zSize / 2);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB minmax(AABB other) {
        return new AABB(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY
                && point.z >= minZ && point.z < maxZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    /** The mean edge length. */
    public double getSize() {
        return (maxX - minX + maxY - minY + maxZ - minZ) / 3.0;
    }

    /** Squared distance from the point to the nearest point of the box; zero inside. */
    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(Math.max(minX - point.x, point.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - point.y, point.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - point.z, point.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Where the segment from {@code from} to {@code to} enters the box, if it does from outside. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] enterExit = {0.0, 1.0};
        if (!clipAxis(from.x, to.x, minX, maxX, enterExit) || !clipAxis(from.y, to.y, minY, maxY, enterExit)
                || !clipAxis(from.z, to.z, minZ, maxZ, enterExit) || contains(from)) {
            return Optional.empty();
        }
        return Optional.of(from.add(to.subtract(from).scale(enterExit[0])));
    }

    private static boolean clipAxis(double from, double to, double min, double max, double[] enterExit) {
        double delta = to - from;
        if (Math.abs(delta) < 1.0E-12) {
            return from >= min && from <= max;
        }
        double first = (min - from) / delta;
        double second = (max - from) / delta;
        enterExit[0] = Math.max(enterExit[0], Math.min(first, second));
        enterExit[1] = Math.min(enterExit[1], Math.max(first, second));
        return enterExit[0] <= enterExit[1];
    }
}
