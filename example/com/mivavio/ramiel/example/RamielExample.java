/*
 * Boots the mod by reading the annotations on its entry classes, constructing and subscribing them
 * on a new mod event bus, then posting registration events in a fixed order and keeping the
 * game-test, renderer and pipeline events for later use. main picks one mode from the first
 * argument, and every mode calls boot once before anything else, because the registries it fills
 * persist for the process. The game-test runner builds a level, loads chunks, runs one test
 * function and ticks until success or timeout. The attack demo ticks an egg-spawned Ramiel through
 * one sequence, snapshotting blocks around the beam before the ticks that edit them and saving the
 * entity twice to reload it afterward. The render demo feeds entities through the registered
 * renderer and summarises what it submits.
 */
package com.mivavio.ramiel.example;

import com.mivavio.ramiel.ramiel;
import com.mivavio.ramiel.ramielClient;
import com.mivavio.ramiel.client.render.RamielRenderState;
import com.mivavio.ramiel.client.render.RamielRenderer;
import com.mivavio.ramiel.entity.RamielAttackPhase;
import com.mivavio.ramiel.entity.RamielEntity;
import com.mivavio.ramiel.registry.ModEntities;
import com.mivavio.ramiel.registry.ModItems;
import com.mivavio.ramiel.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Does the host's part of loading the mod on the stand-in host in stubs/, then shows what it registered.
 * Modes: none (print the registrations), gametest, attack, render.
 */
public final class RamielExample {
    private static final List<Class<?>> MOD_CLASSES = List.of(ramiel.class, ramielClient.class);

    /**
     * Holds only static members; no instances are made.
     */
    private RamielExample() {
    }

    /** What the host keeps from loading the mod. */
    public record Loaded(RegisterGameTestsEvent gameTests, EntityRenderersEvent.RegisterRenderers renderers,
            RegisterRenderPipelinesEvent pipelines) {
    }

    /** Loads the mod as the host does on the given side. Once per process: registries do not unload. */
    public static Loaded boot(Dist side) throws ReflectiveOperationException {
        // A new bus on every call; only what is constructed or registered on it here receives the
        // events posted below.
        IEventBus modBus = BusBuilder.builder().build();
        // Handed to any constructor parameter that is not an IEventBus.
        ModContainer container = new ModContainer(ramiel.MODID);
        for (Class<?> modClass : MOD_CLASSES) {
            Mod mod = modClass.getAnnotation(Mod.class);
            // A class is constructed only when its @Mod dist list names the requested side;
            // otherwise its constructor never runs.
            if (mod != null && Arrays.asList(mod.dist()).contains(side)) {
                construct(modClass, modBus, container);
            }
            EventBusSubscriber subscriber = modClass.getAnnotation(EventBusSubscriber.class);
            // Registering the class itself subscribes its static handlers, and only on the sides
            // listed in value().
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(side)) {
                modBus.register(modClass);
            }
        }
        // Sound events first, then entity types: the spawn egg's factory reads the entity type.
        for (Registry<?> registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.TEST_FUNCTION)) {
            // Each registry gets its own RegisterEvent, so handlers see one event per registry and
            // the list order decides when each one is filled.
            modBus.post(new RegisterEvent(registry));
        }
        // Posted on every side; the default attributes read later by printRegistrations and by
        // created entities come from handlers of this event.
        modBus.post(new EntityAttributeCreationEvent());
        // Both client events are created on every side so Loaded never holds null; on the server
        // they are never posted and hold nothing.
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        RegisterRenderPipelinesEvent pipelines = new RegisterRenderPipelinesEvent();
        if (side == Dist.CLIENT) {
            modBus.post(renderers);
            modBus.post(pipelines);
        }
        // Posted last, after TEST_FUNCTION was filled; post returns the same event object, so the
        // tests its handlers collected go straight into Loaded.
        return new Loaded(modBus.post(new RegisterGameTestsEvent()), renderers, pipelines);
    }

    /**
     * Picks the first public constructor and fills each parameter by type alone: the bus for
     * IEventBus, the container for any other type. A class with no public constructor makes the
     * array index throw.
     */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> constructor = modClass.getConstructors()[0];
        List<Object> arguments = new ArrayList<>();
        for (Class<?> parameter : constructor.getParameterTypes()) {
            arguments.add(parameter == IEventBus.class ? modBus : container);
        }
        // The new instance is not kept.
        constructor.newInstance(arguments.toArray());
    }

    public static void main(String[] args) throws Exception {
        // Set before boot so the slf4j simple logger, which reads these properties when it first
        // starts, writes to standard output without thread names.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        // No argument selects the empty mode, which only prints registrations.
        String mode = args.length > 0 ? args[0] : "";
        switch (mode) {
            case "" -> printRegistrations(boot(Dist.DEDICATED_SERVER));
            case "gametest" -> {
                // Every test still runs first; any failure then turns into exit status 1 for
                // scripts.
                if (runGameTests(boot(Dist.DEDICATED_SERVER)) > 0) {
                    System.exit(1);
                }
            }
            case "attack" -> {
                // The attack demo needs only the server-side registrations, so boot's result is
                // dropped.
                boot(Dist.DEDICATED_SERVER);
                showAttack();
            }
            // Only this mode boots as CLIENT, the one side on which renderers and pipelines are
            // registered.
            case "render" -> showRender(boot(Dist.CLIENT));
            default -> throw new IllegalArgumentException("Unknown mode " + mode + "; use gametest, attack or render");
        }
    }

    private static void printRegistrations(Loaded loaded) {
        var ramielType = ModEntities.RAMIEL.get();
        // Size comes from the entity type, max health from the default attribute supplier that
        // boot's attribute event filled.
        System.out.printf("Entity type %s: %.1f x %.1f blocks, max health %.0f%n", ModEntities.RAMIEL.getId(),
                ramielType.getWidth(), ramielType.getHeight(),
                DefaultAttributes.getSupplier(ramielType).getValue(Attributes.MAX_HEALTH));
        ItemStack egg = new ItemStack(ModItems.RAMIEL_SPAWN_EGG.get());
        // getType reads which entity type the egg stack spawns, showing the egg was linked to the
        // type registered before it.
        System.out.printf("Spawn egg %s spawns %s%n", ModItems.RAMIEL_SPAWN_EGG.getId(), SpawnEggItem.getType(egg));
        System.out.printf("Sound event %s%n", ModSounds.ATTACK_SEQUENCE.get().location());
        CreativeModeTab tab = ramiel.RAMIEL_TAB.get();
        // Icon and display items are stacks, turned into registry ids by itemId.
        System.out.printf("Creative tab %s: title \"%s\", icon %s, items %s%n", ramiel.RAMIEL_TAB.getId(),
                tab.getDisplayName().getString(), itemId(tab.getIconItem()),
                tab.getDisplayItems().stream().map(RamielExample::itemId).toList());
        System.out.println("Game tests:");
        // Keys under which the game-test event collected its tests.
        loaded.gameTests().getTests().keySet().forEach(id -> System.out.println("  " + id));
    }

    /** Runs every registered game test; returns how many failed. */
    private static int runGameTests(Loaded loaded) {
        int passed = 0;
        int failed = 0;
        // Each test runs in its own new level through runGameTest, so one failure neither stops
        // nor affects the rest.
        for (Map.Entry<Identifier, FunctionGameTestInstance> test : loaded.gameTests().getTests().entrySet()) {
            String failure = runGameTest(test.getValue());
            if (failure == null) {
                passed++;
                System.out.println(test.getKey() + " passed");
            } else {
                failed++;
                System.out.println(test.getKey() + " failed: " + failure);
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        // main turns any nonzero count into exit status 1.
        return failed;
    }

    /**
     * Runs one game test as the host's game-test server does: the function looked up by the test's key, a fresh
     * level with the chunks around the origin loaded, then ticks until it succeeds or reaches its maxTicks.
     * Returns null when it passes, otherwise why it failed.
     */
    public static @Nullable String runGameTest(FunctionGameTestInstance test) {
        // The function is looked up by key in TEST_FUNCTION as boot filled it; an unregistered key
        // fails the test with a message instead of throwing.
        Consumer<GameTestHelper> function = BuiltInRegistries.TEST_FUNCTION.getValue(test.function());
        if (function == null) {
            return "no test function " + test.function().location();
        }
        ServerLevel level = new ServerLevel();
        // Chunks -10 to 10 on both axes, 21 by 21, cover blocks -160 to 175 in x and z, so setup
        // and the test work in loaded chunks.
        for (int chunkX = -10; chunkX <= 10; chunkX++) {
            for (int chunkZ = -10; chunkZ <= 10; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
        // The environment prepares the level before the function runs.
        test.info().environment().value().setup(level);
        // Every test shares this origin at y -60.
        GameTestHelper helper = new GameTestHelper(level, new BlockPos(0, -60, 0));
        try {
            // The function runs once; after that the level and helper tick in step, and a test
            // that already succeeded inside accept skips the loop.
            function.accept(helper);
            // With maxTicks 0 no tick runs and the result rests on accept alone.
            for (int tick = 0; tick < test.info().maxTicks() && !helper.hasSucceeded(); tick++) {
                level.tick();
                helper.tick();
            }
        } catch (GameTestAssertException failure) {
            return failure.getMessage();
        } catch (RuntimeException failure) {
            return failure.toString();
        }
        // Running out of ticks without success yields the helper's timeout message.
        return helper.hasSucceeded() ? null : helper.timeoutMessage();
    }

    /**
     * A survival player stands about 100 blocks from where Ramiel is spawned with its egg, a village bell lies
     * elsewhere; the world ticks until the first attack sequence ends.
     */
    private static void showAttack() {
        ServerLevel level = new ServerLevel();
        // Chunks -12 to 12 cover blocks -192 to 207 in x and z, which holds Ramiel at the origin,
        // the player at x 100 and the bell at (-90, 70).
        for (int chunkX = -12; chunkX <= 12; chunkX++) {
            for (int chunkZ = -12; chunkZ <= 12; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
        // The bell is about 114 blocks from Ramiel's spawn point: the square root of 90 squared
        // plus 70 squared.
        level.setBlock(new BlockPos(-90, -60, 70), Blocks.BELL.defaultBlockState(), 3);
        ServerPlayer player = new ServerPlayer(level, GameType.SURVIVAL);
        // x 100.5 stands the player in the middle of a block 100 blocks east of Ramiel's spawn
        // point at (0, -60, 0).
        player.setPos(100.5, -60.0, 0.5);
        level.addFreshEntity(player);
        // Spawned through the entity type with the egg stack, the player and SPAWN_ITEM_USE, the
        // same path as using the egg.
        RamielEntity ramiel = ModEntities.RAMIEL.get().spawn(level, new ItemStack(ModItems.RAMIEL_SPAWN_EGG.get()), player,
                new BlockPos(0, -60, 0), EntitySpawnReason.SPAWN_ITEM_USE, true, true);
        // Height above ground is Ramiel's y minus the motion-blocking heightmap at column (0, 0).
        System.out.printf("Ramiel spawned from its egg at %s, %.0f blocks above the ground%n", ramiel.position(),
                ramiel.getY() - level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0));
        System.out.printf("Survival player at %s with %.0f health%n", player.position(), player.getHealth());

        // The snapshots fill when the sequence reaches ticks 100 and 200; if the loop ends first
        // they stay null and are handed to showRestored as they are.
        CompoundTag savedMidCharge = null;
        CompoundTag savedAfterBeam = null;
        LivingEntity target = null;
        // Last seen phase and target, compared each tick so that only changes are printed.
        RamielAttackPhase phase = RamielAttackPhase.IDLE;
        // Capped at 2000 world ticks; the break below ends the loop as soon as the sequence is
        // back to idle.
        for (int tick = 1; tick <= 2000; tick++) {
            // Read before level.tick, so every check below refers to the tick about to run, while
            // the entity has moved on after it.
            int sequenceTick = ramiel.getSequenceTick();
            if (sequenceTick == 100) {
                savedMidCharge = saved(ramiel);
            } else if (sequenceTick == 200) {
                savedAfterBeam = saved(ramiel);
            }
            // A snapshot is taken only before the ticks that fire the beam or the impact, spanning
            // the box between beam origin and target grown by 25 blocks on every side, and is
            // compared after the tick.
            boolean editsBlocks = sequenceTick == RamielEntity.BEAM_FIRE_TICK || sequenceTick == RamielEntity.IMPACT_EXPLOSION_TICK;
            WorldRegion region = editsBlocks
                    ? new WorldRegion(level, new AABB(ramiel.getBeamOrigin(), ramiel.getBeamTarget()).inflate(25.0)) : null;
            level.tick();
            if (ramiel.getAttackPhase() != phase) {
                phase = ramiel.getAttackPhase();
                System.out.printf("tick %d: phase %s (sequence tick %d)%n", tick, phase,
                        ramiel.isAttackSequenceActive() ? ramiel.getSequenceTick() - 1 : sequenceTick);
            }
            // Blocks that differ from the snapshot after this tick, and the player's health right
            // after it.
            if (region != null) {
                System.out.printf("tick %d: the %s changed %d blocks; player health %.1f of %.0f%n", tick,
                        sequenceTick == RamielEntity.BEAM_FIRE_TICK ? "beam" : "impact", region.countChanged(),
                        player.getHealth(), player.getMaxHealth());
            }
            if (ramiel.getTarget() != target) {
                target = ramiel.getTarget();
                System.out.printf("tick %d: target %s%n", tick, target == null ? "none" : target.getType() + " at " + target.position());
            }
            // IDLE after the tick while the value read before it was not negative means a running
            // sequence ended on this tick, not that none had started.
            if (phase == RamielAttackPhase.IDLE && sequenceTick >= 0) {
                // The cooldown is read back from a fresh save of the entity.
                System.out.printf("Attack over: cooldown %s ticks%n", saved(ramiel).get("AttackCooldown"));
                break;
            }
        }
        // Reloading both snapshots shows how a save taken during the charge and one taken after
        // the beam come back.
        showRestored(level, "mid-charge (sequence tick 100)", savedMidCharge);
        showRestored(level, "after the beam (sequence tick 200)", savedAfterBeam);
    }

    /**
     * Renders an idle Ramiel and one attacking at several sequence ticks with its beam target 60 blocks away,
     * through the renderer registered for its type, and checks culling for a view that holds it and one that
     * does not.
     */
    private static void showRender(Loaded loaded) {
        System.out.println("Pipelines: " + loaded.pipelines().getPipelines());
        // The provider for the Ramiel type exists only in a CLIENT boot; it is created with a new
        // context.
        RamielRenderer renderer = (RamielRenderer) loaded.renderers().getRenderers().get(ModEntities.RAMIEL.get())
                .create(new EntityRendererProvider.Context());
        ServerLevel level = new ServerLevel();
        RamielEntity idle = ModEntities.RAMIEL.get().create(level, EntitySpawnReason.COMMAND);
        idle.setPos(0.5, 100.0, 0.5);
        level.addFreshEntity(idle);
        showFrame(renderer, idle);
        RamielEntity attacker = ModEntities.RAMIEL.get().create(level, EntitySpawnReason.COMMAND);
        attacker.setPos(200.5, 100.0, 0.5);
        level.addFreshEntity(attacker);
        // The target is 36 blocks east and 48 below the beam origin, which puts it 60 blocks away,
        // since 36, 48 and 60 form a right triangle.
        attacker.beginAttackAt(attacker.getBeamOrigin().add(36.0, -48.0, 0.0));
        // The while loop only moves forward, so these ticks must stay ascending and each must be
        // one the sequence reaches.
        for (int sequenceTick : new int[] {40, 120, 165, 200, 260}) {
            while (attacker.getSequenceTick() < sequenceTick) {
                level.tick();
            }
            showFrame(renderer, attacker);
        }
    }

    private static void showFrame(RamielRenderer renderer, RamielEntity entity) {
        // Partial tick 0 builds the state at the entity's current tick with no interpolation.
        RamielRenderState state = renderer.createRenderState(entity, 0.0F);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // The collector records submissions instead of drawing them, so they can be counted and
        // measured.
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        System.out.printf("%s at sequence tick %d:%n", entity.getAttackPhase(), state.sequenceTick);
        // LinkedHashMap keeps render types in the order they were first submitted, so the printout
        // follows the renderer's order.
        Map<RenderType, List<SubmitNodeCollector.Submission>> byType = new LinkedHashMap<>();
        collector.getSubmissions().forEach(submission ->
                byType.computeIfAbsent(submission.renderType(), type -> new ArrayList<>()).add(submission));
        byType.forEach((type, submissions) -> {
            // All vertices of one render type are pooled before their extent is measured.
            List<SubmitNodeCollector.Vertex> vertices = submissions.stream().flatMap(s -> s.vertices().stream()).toList();
            System.out.printf("  %-34s %2d submissions, %5d vertices, extent %s%n", type, submissions.size(),
                    vertices.size(), extent(vertices));
        });
        // One camera 100 blocks south of Ramiel looks north at it; one 300 blocks south looks away from it.
        Vec3 near = entity.getBoundingBox().getCenter().add(0.0, 0.0, 100.0);
        Vec3 far = entity.getBoundingBox().getCenter().add(0.0, 0.0, 300.0);
        // Each call passes the camera position both to the frustum and as the render position.
        System.out.printf("  shouldRender: view that holds it %b, view that does not %b%n",
                renderer.shouldRender(entity, frustum(near, -1.0F), near.x, near.y, near.z),
                renderer.shouldRender(entity, frustum(far, 1.0F), far.x, far.y, far.z));
    }

    /**
     * Built at the origin facing along z in the direction of lookZ, with a 70-degree field of
     * view, 16:9 aspect and planes from 0.05 to 1024 blocks; prepare then moves it to the camera,
     * so direction and position are set apart. A lookZ of -1 faces back toward the entity from the
     * south, +1 faces away.
     */
    private static Frustum frustum(Vec3 camera, float lookZ) {
        Frustum frustum = new Frustum(new Matrix4f().lookAt(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, lookZ, 0.0F, 1.0F, 0.0F),
                new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 1024.0F));
        frustum.prepare(camera.x, camera.y, camera.z);
        return frustum;
    }

    /** The box around the vertices, in blocks from the entity. */
    private static String extent(List<SubmitNodeCollector.Vertex> vertices) {
        // Bounds start at the opposite extremes so the first vertex sets both; -Float.MAX_VALUE is
        // used because Float.MIN_VALUE is the smallest positive float, not the most negative. With
        // no vertices the extremes are printed unchanged.
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (SubmitNodeCollector.Vertex vertex : vertices) {
            float[] position = {vertex.x, vertex.y, vertex.z};
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], position[axis]);
                max[axis] = Math.max(max[axis], position[axis]);
            }
        }
        // Locale.ROOT keeps a dot as the decimal mark whatever the default locale.
        return String.format(Locale.ROOT, "x %.1f..%.1f, y %.1f..%.1f, z %.1f..%.1f",
                min[0], max[0], min[1], max[1], min[2], max[2]);
    }

    /** Saves the entity the way the host does. */
    private static CompoundTag saved(Entity entity) {
        CompoundTag tag = new CompoundTag();
        // saveWithoutId leaves out the type id; showRestored supplies the type itself by creating
        // a Ramiel before loading.
        entity.saveWithoutId(new ValueOutput(tag));
        return tag;
    }

    private static void showRestored(ServerLevel level, String when, CompoundTag tag) {
        // Created with LOAD as the reason and then filled from the tag, the way a saved entity is
        // read back.
        RamielEntity restored = ModEntities.RAMIEL.get().create(level, EntitySpawnReason.LOAD);
        restored.load(new ValueInput(tag));
        // The reloaded cooldown is read by saving it again.
        System.out.printf("Saved %s, reloaded: phase %s, sequence tick %d, cooldown %s%n", when,
                restored.getAttackPhase(), restored.getSequenceTick(), saved(restored).get("AttackCooldown"));
    }

    /** The block states in a box, to count what changed since. */
    private static final class WorldRegion {
        /**
         * positions and states are parallel lists: index i in one belongs to index i in the other.
         */
        private final ServerLevel level;
        private final List<BlockPos> positions = new ArrayList<>();
        private final List<BlockState> states = new ArrayList<>();

        private WorldRegion(ServerLevel level, AABB box) {
            this.level = level;
            for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
                // y is clamped to the level's min y and Level.MAX_Y - 1, so no position outside
                // the build height is recorded; x and z are not clamped. One position and one
                // state are kept per block in the box.
                for (int y = Math.max(level.getMinY(), Mth.floor(box.minY)); y <= Math.min(Level.MAX_Y - 1, Mth.floor(box.maxY)); y++) {
                    for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        positions.add(pos);
                        states.add(level.getBlockState(pos));
                    }
                }
            }
        }

        private long countChanged() {
            long changed = 0;
            for (int i = 0; i < positions.size(); i++) {
                // Identity comparison works because block states are shared instances, so an
                // unchanged block returns the very same object.
                if (level.getBlockState(positions.get(i)) != states.get(i)) {
                    changed++;
                }
            }
            return changed;
        }
    }

    private static String itemId(ItemStack stack) {
        // Linear scan of the item registry for the entry whose item is the stack's item; an item
        // not found prints as ?.
        return BuiltInRegistries.ITEM.entries().entrySet().stream()
                .filter(entry -> entry.getValue() == stack.getItem())
                .map(entry -> entry.getKey().toString()).findFirst().orElse("?");
    }
}
