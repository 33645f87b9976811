/*
 * Registers nine game-test functions that delegate to RamielGameTests methods, then wraps each in
 * a runnable test instance. register must be called with the mod event bus: it attaches the
 * deferred function register and the listener that builds the instances. Instances point at
 * functions only by registry key, so every key used in registerTestInstances must belong to a
 * holder registered through TEST_FUNCTIONS. All instances share one environment and one TestData.
 */
package com.mivavio.ramiel.registry;

import com.mivavio.ramiel.entity.RamielGameTests;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModGameTests {
    /**
     * Test functions live in the vanilla TEST_FUNCTION registry, so each entry's value is a
     * Consumer<GameTestHelper> that the framework invokes with a helper for the running test.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ramiel");

    /**
     * The supplier returns a method reference, so registration only stores
     * RamielGameTests::referenceTimelineLandmarks and does not run the test. The later holders
     * follow the same pattern.
     */
    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> TIMELINE =
            TEST_FUNCTIONS.register("reference_timeline_landmarks", () -> RamielGameTests::referenceTimelineLandmarks);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> BEAM_SAFETY =
            TEST_FUNCTIONS.register("beam_damages_and_alters_safe_blocks", () -> RamielGameTests::beamDamagesAndAltersOnlySafeBlocks);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> MULTI_WALL_BEAM =
            TEST_FUNCTIONS.register("beam_explodes_through_separated_walls", () -> RamielGameTests::beamExplodesThroughSeparatedWalls);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> MOB_GRIEFING =
            TEST_FUNCTIONS.register("beam_honors_mob_griefing", () -> RamielGameTests::beamHonorsMobGriefing);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> FLIGHT_AND_TARGETS =
            TEST_FUNCTIONS.register("massive_flight_and_target_policy", () -> RamielGameTests::massiveFlightAndTargetPolicy);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> SPAWN_AND_HITBOX =
            TEST_FUNCTIONS.register("spawn_routes_use_safe_compact_core", () -> RamielGameTests::spawnRoutesUseSafeCompactCore);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> PILLAGER_PURSUIT =
            TEST_FUNCTIONS.register("pillager_pursuit_preempts_village", () -> RamielGameTests::pillagerPursuitPreemptsVillage);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> PLAYER_PRIORITY_AIM =
            TEST_FUNCTIONS.register("player_priority_and_moving_aim", () -> RamielGameTests::playerPriorityAndMovingAim);

    public static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> VILLAGE_STRIKE_SPREAD =
            TEST_FUNCTIONS.register("village_bombardment_spreads_recent_strikes", () -> RamielGameTests::villageBombardmentSpreadsRecentStrikes);

    private ModGameTests() {
    }

    /**
     * Without this call the function entries are never added to the registry, and the instance
     * keys built later would resolve to nothing.
     */
    public static void register(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(ModGameTests::registerTestInstances);
    }

    /**
     * Runs when the game-test registration event fires. It builds the shared environment and
     * settings once, then pairs each test id with its function's registry key.
     */
    private static void registerTestInstances(RegisterGameTestsEvent event) {
        // AllOf over an empty list combines no environment definitions, so the
        // "ramiel:ramiel_server" environment applies no extra world setup before a test.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ramiel", "ramiel_server"),
                new TestEnvironmentDefinition.AllOf(List.of())
        );
        // In TestData's argument order these are: the environment above, the "minecraft:empty"
        // structure template, a 400-tick timeout, zero setup ticks, required, no rotation, not
        // manual-only, one attempt with one success needed, no sky access and zero padding.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                Identifier.fromNamespaceAndPath("minecraft", "empty"),
                400,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                false,
                0
        );

        // Each test id here is the same as the function registry name it wraps. A new test needs
        // both a holder above and a matching registerTest call, or it will not be run.
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "reference_timeline_landmarks"),
                new FunctionGameTestInstance(TIMELINE.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "beam_damages_and_alters_safe_blocks"),
                new FunctionGameTestInstance(BEAM_SAFETY.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "beam_explodes_through_separated_walls"),
                new FunctionGameTestInstance(MULTI_WALL_BEAM.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "beam_honors_mob_griefing"),
                new FunctionGameTestInstance(MOB_GRIEFING.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "massive_flight_and_target_policy"),
                new FunctionGameTestInstance(FLIGHT_AND_TARGETS.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "spawn_routes_use_safe_compact_core"),
                new FunctionGameTestInstance(SPAWN_AND_HITBOX.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "pillager_pursuit_preempts_village"),
                new FunctionGameTestInstance(PILLAGER_PURSUIT.getKey(), data)
        );
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "player_priority_and_moving_aim"),
                new FunctionGameTestInstance(PLAYER_PRIORITY_AIM.getKey(), data)
        );
        // The last instance reuses the shared data, so it gets the same 400-tick limit as the
        // other eight.
        event.registerTest(
                Identifier.fromNamespaceAndPath("ramiel", "village_bombardment_spreads_recent_strikes"),
                new FunctionGameTestInstance(VILLAGE_STRIKE_SPREAD.getKey(), data)
        );
    }
}
