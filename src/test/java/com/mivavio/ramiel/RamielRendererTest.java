/*
 * Boots the client side once, checks the two pipelines it registers and takes the renderer made
 * for the Ramiel type, then draws Ramiels, idle or ticked to a given sequence tick, into a
 * recording collector. Tests inspect the recorded submissions by render type and vertex position,
 * and call shouldRender with a hand-built frustum.
 */
package com.mivavio.ramiel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivavio.ramiel.client.render.RamielRenderTypes;
import com.mivavio.ramiel.client.render.RamielRenderer;
import com.mivavio.ramiel.entity.RamielEntity;
import com.mivavio.ramiel.example.RamielExample;
import com.mivavio.ramiel.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ramiel drawn through the renderer that the client registers for its type. */
class RamielRendererTest {
    /**
     * Shared by every test; set once in loadClient.
     */
    private static RamielRenderer renderer;
    /**
     * JUnit makes a new instance per test method by default, so each test gets its own level.
     */
    private final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void loadClient() throws Exception {
        RamielExample.Loaded loaded = RamielExample.boot(Dist.CLIENT);
        // Both pipelines must be registered in exactly this order: the opaque body's first, then
        // the transformation body's.
        assertEquals(List.of(RamielRenderTypes.opaqueBody().setup().pipeline(),
                RamielRenderTypes.transformationBody().setup().pipeline()), loaded.pipelines().getPipelines());
        renderer = (RamielRenderer) loaded.renderers().getRenderers().get(ModEntities.RAMIEL.get())
                .create(new EntityRendererProvider.Context());
    }

    /**
     * A negative sequenceTick leaves Ramiel idle; otherwise it aims an attack 60 blocks away, 36
     * east and 48 down, and ticks until the sequence reaches that tick. The attack's start is
     * asserted, since a refused one would leave the loop waiting.
     */
    private RamielEntity ramielAt(double x, int sequenceTick) {
        RamielEntity ramiel = ModEntities.RAMIEL.get().create(level, EntitySpawnReason.COMMAND);
        ramiel.setPos(x, 100.0, 0.5);
        level.addFreshEntity(ramiel);
        if (sequenceTick >= 0) {
            assertTrue(ramiel.beginAttackAt(ramiel.getBeamOrigin().add(36.0, -48.0, 0.0)));
            while (ramiel.getSequenceTick() < sequenceTick) {
                level.tick();
            }
        }
        return ramiel;
    }

    private static List<SubmitNodeCollector.Submission> frame(RamielEntity ramiel) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // Partial tick 0 renders the entity exactly at its current tick.
        renderer.submit(renderer.createRenderState(ramiel, 0.0F), new PoseStack(), collector, new CameraRenderState());
        return collector.getSubmissions();
    }

    private static List<SubmitNodeCollector.Vertex> vertices(List<SubmitNodeCollector.Submission> frame, RenderType type) {
        // Submissions are matched by render type identity, so the expected type must be the same
        // instance the renderer submits.
        return frame.stream().filter(s -> s.renderType() == type).flatMap(s -> s.vertices().stream()).toList();
    }

    /** Whether a vertex lies within the beam's widest radius of the point, in entity-local space. */
    private static boolean reaches(List<SubmitNodeCollector.Vertex> vertices, Vec3 point) {
        // Squared distances are compared against 25, so a vertex counts when it lies within 5
        // blocks of the point.
        return vertices.stream().anyMatch(v -> point.distanceToSqr(new Vec3(v.x, v.y, v.z)) < 5.0 * 5.0);
    }

    @Test
    void beamIsDrawnToItsTargetWhileFiringAndNotWhileIdle() {
        List<SubmitNodeCollector.Submission> idle = frame(ramielAt(0.5, -1));
        // Idle, the only render type submitted is the opaque body, with no beam.
        assertEquals(List.of(RamielRenderTypes.opaqueBody()), idle.stream().map(SubmitNodeCollector.Submission::renderType).toList());

        RamielEntity firing = ramielAt(200.5, 165);
        // Vertices are in entity-local space, so the beam target is made relative to Ramiel's
        // position before the comparison.
        Vec3 targetOffset = firing.getBeamTarget().subtract(firing.position());
        List<SubmitNodeCollector.Submission> frame = frame(firing);
        assertTrue(reaches(vertices(frame, RenderTypes.dragonRays()), targetOffset));
    }

    @Test
    void bodyLeavesTheIdleOctahedronOnceTheArmsUnfold() {
        List<SubmitNodeCollector.Vertex> idleBody = vertices(frame(ramielAt(0.5, -1)), RamielRenderTypes.opaqueBody());
        // The idle body has 32 vertices, all inside the octahedron where |x| + |y - 2| + |z| is at
        // most 48, centred 2 blocks up, with 0.01 slack for float rounding; for example a vertex
        // at (48, 2, 0) sums to exactly 48.
        assertEquals(32, idleBody.size());
        assertTrue(idleBody.stream().allMatch(v -> Math.abs(v.x) + Math.abs(v.y - 2.0F) + Math.abs(v.z) <= 48.01F));

        // At sequence tick 120 the body submits more vertices and at least one outside that
        // octahedron.
        List<SubmitNodeCollector.Vertex> unfolded = vertices(frame(ramielAt(200.5, 120)), RamielRenderTypes.opaqueBody());
        assertTrue(unfolded.size() > idleBody.size());
        assertTrue(unfolded.stream().anyMatch(v -> Math.abs(v.x) + Math.abs(v.y - 2.0F) + Math.abs(v.z) > 48.01F));
    }

    @Test
    void invisibleRamielSubmitsNothing() {
        RamielEntity ramiel = ramielAt(0.5, 165);
        // Made invisible during an active attack, it still submits nothing, beam included.
        ramiel.setInvisible(true);
        assertTrue(frame(ramiel).isEmpty());
    }

    @Test
    void anAttackStaysInViewWhileOnlyItsBeamIs() {
        RamielEntity idle = ramielAt(0.5, -1);
        RamielEntity attacking = ramielAt(400.5, 120);
        // 300 blocks east of each, looking west past them: too far to draw the body alone.
        for (RamielEntity ramiel : List.of(idle, attacking)) {
            Vec3 camera = ramiel.position().add(300.0, 0.0, 0.0);
            Frustum frustum = new Frustum(new Matrix4f().lookAt(0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F),
                    new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 1024.0F));
            frustum.prepare(camera.x, camera.y, camera.z);
            // Only the attacker passes the culling check: the result must be true exactly when the
            // entity is the attacking one.
            assertEquals(ramiel == attacking, renderer.shouldRender(ramiel, frustum, camera.x, camera.y, camera.z));
        }
    }
}
