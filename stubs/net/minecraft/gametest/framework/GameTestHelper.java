// Stand-in for the host's GameTestHelper, not the real class: a running game test's view of its level, at an
// origin with no rotation. Checks throw; scheduled work runs as the test ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> successConditions = new ArrayList<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private int tick;
    private boolean succeeded;
    private @Nullable GameTestAssertException lastConditionFailure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return Vec3.atLowerCornerOf(origin).add(relative);
    }

    public void setBlock(BlockPos relative, Block block) {
        level.setBlock(absolutePos(relative), block.defaultBlockState(), 3);
    }

    /** Creates, places and adds the entity, without finalizing its spawn. */
    public <E extends Entity> E spawn(EntityType<E> type, Vec3 relative) {
        E entity = Objects.requireNonNull(type.create(level, EntitySpawnReason.COMMAND), "cannot create " + type);
        entity.setPos(absoluteVec(relative));
        level.addFreshEntity(entity);
        return entity;
    }

    /** A player at the origin that is not added to the level. */
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, gameType);
        player.setPos(absoluteVec(new Vec3(0.5, 0.0, 0.5)));
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public <T> void assertValueEqual(T actual, T expected, String name) {
        assertTrue(Objects.equals(actual, expected), "Expected " + name + " to be " + expected + ", but was " + actual);
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockState state = level.getBlockState(absolutePos(relative));
        assertTrue(state.is(block), "Expected " + block + " at " + relative + ", but found " + state);
    }

    public void assertBlockNotPresent(Block block, BlockPos relative) {
        assertFalse(level.getBlockState(absolutePos(relative)).is(block), "Did not expect " + block + " at " + relative);
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        // Only sets a flag here, so scheduled tasks and success conditions keep running on later
        // ticks, while Minecraft's helper ends the test as passed.
        succeeded = true;
    }

    /** Retries the condition every tick until it passes without throwing. */
    public void succeedWhen(Runnable condition) {
        successConditions.add(condition);
    }

    public void runAfterDelay(long ticks, Runnable task) {
        scheduled.add(new Scheduled(tick + ticks, task));
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    /** Why a test that never succeeded timed out. */
    public String timeoutMessage() {
        return lastConditionFailure != null ? lastConditionFailure.getMessage() : "timed out after " + tick + " ticks";
    }

    /** The host's side: runs what is due this tick, then the success conditions. */
    public void tick() {
        tick++;
        for (Scheduled task : List.copyOf(scheduled)) {
            if (task.dueTick <= tick) {
                scheduled.remove(task);
                task.task.run();
            }
        }
        for (Runnable condition : successConditions) {
            try {
                condition.run();
                succeed();
            } catch (GameTestAssertException failure) {
                lastConditionFailure = failure;
            }
        }
    }

    private record Scheduled(long dueTick, Runnable task) {
    }
}
