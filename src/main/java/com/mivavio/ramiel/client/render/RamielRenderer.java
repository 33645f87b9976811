/*
 * Turns an entity's attack-sequence state into custom geometry submitted each frame.
 * extractRenderState copies the entity's attack flag and tick, takes either a timeline sample or
 * the idle sample, and stores the beam target as an offset from the interpolated entity position.
 * submit then reads only that state and emits the shell body, the camera-facing charge rings and,
 * when an offset exists, the beam, impact and explosion. Shapes are built from triangles and quads
 * through the private Vector3 record and a few vertex writers, with colours packed as ARGB ints
 * from float alphas. While attacking, the culling bounds widen to cover the beam span.
 */
package com.mivavio.ramiel.client.render;

import com.mivavio.ramiel.entity.RamielEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the shell body, the arms unfolding from it, the charge halos and the attack beam
 * from a {@link RamielAnimationTimeline} sample. All geometry is built in entity-local space.
 */
public final class RamielRenderer extends EntityRenderer<RamielEntity, RamielRenderState> {

    /**
     * Scale applied to the body pose and multiplied into ring, lens and beam radii and widths.
     * Beam end points are not scaled by it.
     */
    private static final float VISUAL_SCALE = 2.0f;
    /**
     * Size multiplier for the impact streak and glow, explosion lobes, ejecta and shock ring. It
     * is applied to lengths directly, not through the pose stack.
     */
    private static final float EXPLOSION_SCALE = 3.0f;
    /**
     * Height of the body centre above the entity origin. The body pose, the ring pose and the beam
     * start all begin here.
     */
    private static final float BODY_CENTER_Y = 2.0f;
    /**
     * Shell half-extent at morph 0, before VISUAL_SCALE, so the idle shell reaches 48 units from
     * its centre.
     */
    private static final float IDLE_RADIUS = 24.0f;
    /**
     * Shell half-extent at morph 1. lerp between the two shrinks the shell as the arms unfold.
     */
    private static final float ATTACK_CORE_RADIUS = 7.8f;
    /**
     * Growth on every side of the entity's own bounding box when culling the body.
     */
    private static final float BODY_CULL_MARGIN = 56.0f;
    /**
     * Padding around the box spanned by the beam origin and target, used only during an attack.
     */
    private static final float EFFECT_CULL_MARGIN = 256.0f;
    /**
     * The timeline supplies degrees, but rotateAroundLine, rotateZ and rotateY take radians.
     */
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Eight RGB values read with index & 7 by faces, arm segments and fins, so every index wraps
     * at eight.
     */
    private static final int SHELL_COLORS[] = {15034, 31206, 22232, 10397, 4175, 8329, 6759, 13992};
    /**
     * Paired index by index with SHELL_COLORS. shellColor blends towards these as the
     * transformation material rises.
     */
    private static final int TRANSFORMATION_COLORS[] = {10217471, 15268863, 12119295, 7524351, 14219519, 9427967,
            16187391, 6669556};

    /**
     * Seven arm directions in body-local space, not normalised here. Faces also read them modulo
     * seven as their outward drift, so face 7 reuses arm 0's direction.
     */
    private static final Vector3 ARM_DIRECTIONS[] = {
            new Vector3(-0.24f, 0.97f, 0.03f),
            new Vector3(0.43f, 0.90f, 0.07f),
            new Vector3(-0.99f, -0.09f, 0.06f),
            new Vector3(0.98f, -0.16f, 0.08f),
            new Vector3(-0.15f, -0.98f, -0.12f),
            new Vector3(0.06f, -0.14f, 0.99f),
            new Vector3(-0.08f, 0.20f, -0.98f)
    };
    /**
     * Length of each arm at full extension. At zero extension an arm still spans 5.616.
     */
    private static final float ARM_LENGTHS[] = {31.0f, 34.0f, 32.0f, 35.0f, 28.0f, 27.0f, 25.0f};
    /**
     * Base half-width of each arm's first diamond ring. It tapers along the arm and narrows under
     * compression.
     */
    private static final float ARM_WIDTHS[] = {6.1f, 6.7f, 6.0f, 6.4f, 5.4f, 5.2f, 5.0f};
    /**
     * Signed hinge factors per arm, also read by faces modulo seven. The sign sets the swing
     * direction and the magnitude scales the hinge angle.
     */
    private static final float ARM_HINGE_SIGNS[] = {1.0f, -0.82f, -0.72f, 0.94f, -0.58f, 0.67f, -0.76f};

    public RamielRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius turns off the ground shadow for this entity.
        shadowRadius = 0.0f;
    }

    @Override
    public RamielRenderState createRenderState() {
        return new RamielRenderState();
    }

    @Override
    public void extractRenderState(RamielEntity entity, RamielRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.attackSequenceActive = entity.isAttackSequenceActive();
        state.sequenceTick = entity.getSequenceTick();
        // While attacking, the sample uses the sequence tick plus the partial tick, so the pose
        // moves smoothly between ticks. Otherwise the fixed idle sample is used.
        state.animation = state.attackSequenceActive ? RamielAnimationTimeline.sample(state.sequenceTick, partialTicks)
                : RamielAnimationTimeline.idle();
        // The offset is taken from the interpolated position so it lives in the same entity-local
        // space that submit draws in. Null outside an attack is what makes submit skip the beam.
        state.beamTargetOffset = state.attackSequenceActive
                ? entity.getBeamTarget().subtract(entity.getPosition(partialTicks)) : null;
    }

    @Override
    public void submit(RamielRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Invisible entities skip all custom geometry but still reach the superclass submit below.
        if (!state.isInvisible) {
            submitBody(state.animation, poseStack, collector);
            submitChargeRings(state.animation, poseStack, collector, camera);
            if (state.beamTargetOffset != null) {
                submitBeamAndImpact(state.animation, state.beamTargetOffset, poseStack, collector, camera);
            }
        }
        super.submit(state, poseStack, collector, camera);
    }

    @Override
    protected AABB getBoundingBoxForCulling(RamielEntity entity) {
        // Starts from the entity box grown by the body margin. Outside an attack this is the whole
        // result.
        AABB bounds = entity.getBoundingBox().inflate(BODY_CULL_MARGIN);
        if (entity.isAttackSequenceActive()) {
            // The beam reaches far beyond the body, so include its whole span while attacking.
            Vec3 origin = entity.getBeamOrigin();
            Vec3 target = entity.getBeamTarget();
            // A non-finite target cannot form a usable box, so in that case the body bounds alone
            // are kept.
            if (isFinite(target)) {
                bounds = bounds.minmax(new AABB(origin, target).inflate(EFFECT_CULL_MARGIN));
            }
        }
        return bounds;
    }

    @Override
    public boolean shouldRender(RamielEntity entity, Frustum culler, double camX, double camY, double camZ) {
        // Because && binds tighter than ||, the widened attack bounds are only tested while
        // attacking. This lets the beam and explosion render when the body itself is off screen.
        return super.shouldRender(entity, culler, camX, camY, camZ)
                || entity.isAttackSequenceActive() && culler.isVisible(getBoundingBoxForCulling(entity));
    }

    /**
     * Sets the body pose once, then submits the shell and, while charging or flashing, an emissive
     * core in that same pose.
     */
    private static void submitBody(RamielAnimationTimeline.Sample s, PoseStack poseStack,
            SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.translate(0.0f, BODY_CENTER_Y, 0.0f);
        // The rotations about Y, then X, then Z act about the body centre. Changing their order
        // changes the tumble.
        poseStack.mulPose(Axis.YP.rotationDegrees(s.tumbleYDegrees()));
        poseStack.mulPose(Axis.XP.rotationDegrees(s.tumbleXDegrees()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(s.tumbleZDegrees()));
        float compression = s.compression();
        // Compression widens X and squashes Y hardest. At compression 1 the scales are 2.16, 1.52
        // and 1.74.
        poseStack.scale(VISUAL_SCALE * (1.0f + compression * 0.08f), VISUAL_SCALE * (1.0f - compression * 0.24f),
                VISUAL_SCALE * (1.0f - compression * 0.13f));
        // The threshold is decided once, so the render type chosen here and the colours built in
        // shellColor always agree.
        boolean transformationMaterial = s.transformationMaterial() > 0.001f;
        collector.submitCustomGeometry(poseStack,
                transformationMaterial ? RamielRenderTypes.transformationBody() : RamielRenderTypes.opaqueBody(),
                (pose, buffer) -> drawShellBody(pose, buffer, s, transformationMaterial));
        // The 0.001 thresholds skip submissions whose contribution would be negligible.
        if (s.charge() > 0.001f || s.flash() > 0.001f) {
            collector.submitCustomGeometry(poseStack, RenderTypes.dragonRays(),
                    (pose, buffer) -> drawEmissiveBody(pose, buffer, s));
        }
        poseStack.popPose();
    }

    private static void drawShellBody(PoseStack.Pose pose, VertexConsumer buffer,
            RamielAnimationTimeline.Sample s, boolean transformationMaterial) {
        drawHingedOctahedron(pose, buffer, s, transformationMaterial);
        // Arms and fins appear only after morphing begins. Each of them then applies its own later
        // fade-in ramp.
        if (s.morph() > 0.001f) {
            for (int arm = 0; arm < ARM_DIRECTIONS.length; arm++) {
                drawSegmentedSpike(pose, buffer, s, arm, transformationMaterial);
            }
            drawPinwheel(pose, buffer, s, transformationMaterial);
        }
    }

    private static void drawEmissiveBody(PoseStack.Pose pose, VertexConsumer buffer,
            RamielAnimationTimeline.Sample s) {
        float charge = s.charge();
        // The core grows with charge and flash. Charge 1 with flash 0 gives radius 4.28, stretched
        // 8 percent taller in Y.
        float coreRadius = 0.48f + charge * 3.8f + s.flash() * 2.5f;
        // Alpha stays at 0.92 while charge blends between the two RGB values.
        int coreColor = mixArgb(0.92f, 16717877, 16775423, charge);
        drawOctahedronTriangles(pose, buffer, Vector3.ZERO, coreRadius, coreRadius * 1.08f, coreRadius, coreColor);
        // The outer shell exists only while flashing. At flash 1 its radius is 44 and its alpha
        // 0.42 packs to 107.
        if (s.flash() > 0.0f) {
            float radius = 7.0f + s.flash() * 37.0f;
            drawOctahedronTriangles(pose, buffer, Vector3.ZERO, radius, radius, radius,
                    argb(s.flash() * 0.42f, 16775679));
        }
    }

    private static void drawHingedOctahedron(PoseStack.Pose pose, VertexConsumer buffer,
            RamielAnimationTimeline.Sample s, boolean transformationMaterial) {
        float morph = s.morph();
        // Example: at morph 0.5 the radius is 24 + 0.5 × (7.8 − 24) = 15.9.
        float radius = lerp(morph, IDLE_RADIUS, ATTACK_CORE_RADIUS);
        Vector3 top = new Vector3(0.0f, radius, 0.0f);
        Vector3 bottom = new Vector3(0.0f, -radius, 0.0f);
        Vector3 equator[] = {
                new Vector3(radius, 0.0f, 0.0f), new Vector3(0.0f, 0.0f, radius),
                new Vector3(-radius, 0.0f, 0.0f), new Vector3(0.0f, 0.0f, -radius)
        };
        // bloom follows sin(morph·π), so it is zero at morph 0 and 1 and peaks at 0.5. With a 40
        // degree hinge the peak is 2 + 1.4 = 3.4.
        float bloom = (float) Math.sin(morph * Math.PI) * (2.0f + Math.abs(s.hingeDegrees()) * 0.035f);
        // The hinge reaches full strength by morph 0.5 and stays there. At morph 0.25 only half of
        // the angle applies.
        float hinge = s.hingeDegrees() * DEG_TO_RAD * Math.min(1.0f, morph * 2.0f);
        // Upper faces take indices 0 to 3 and lower faces 4 to 7. Each upper face shares its
        // equator edge with the lower face below it.
        for (int side = 0; side < 4; side++) {
            int next = (side + 1) & 3;
            drawHingedFace(pose, buffer, top, equator[side], equator[next], side, hinge, bloom, s, true,
                    transformationMaterial);
            // The edge endpoints are passed in reverse so that lower faces wind the same way as
            // upper ones, keeping the computed normals consistent.
            drawHingedFace(pose, buffer, bottom, equator[next], equator[side], side + 4, hinge, bloom, s,
                    false, transformationMaterial);
        }
    }

    private static void drawHingedFace(PoseStack.Pose pose, VertexConsumer buffer, Vector3 apex, Vector3 hingeA,
            Vector3 hingeB, int face, float hinge, float bloom, RamielAnimationTimeline.Sample s, boolean upper,
            boolean transformationMaterial) {
        // Lower faces flip the sign, so the upper and lower faces on one edge swing in mirrored
        // directions. Face 7 wraps to factor index 0.
        float sign = ARM_HINGE_SIGNS[face % ARM_HINGE_SIGNS.length] * (upper ? 1.0f : -1.0f);
        // The apex swings around the face's equator edge; the whole face then drifts outward.
        Vector3 transformedApex = rotateAroundLine(apex, hingeA, hingeB, hinge * sign);
        Vector3 shift = ARM_DIRECTIONS[face % ARM_DIRECTIONS.length].normalized().scale(bloom);
        Vector3 a = transformedApex.add(shift);
        // The edge moves only 42 percent of the shift while the apex moves all of it, so the face
        // opens out instead of sliding rigidly.
        Vector3 b = hingeA.add(shift.scale(0.42f));
        Vector3 c = hingeB.add(shift.scale(0.42f));
        int color = shellColor(face, s, transformationMaterial, 1.0f);
        triangleAsQuad(pose, buffer, a, b, c, color);
    }

    private static void drawSegmentedSpike(PoseStack.Pose pose, VertexConsumer buffer,
            RamielAnimationTimeline.Sample s, int arm, boolean transformationMaterial) {
        float morph = s.morph();
        float extension = s.arm(arm);
        // Arms fade in over morph 0.04 to 0.38. For example, morph 0.21 gives visibility 0.5.
        float visibility = clamp((morph - 0.04f) / 0.34f, 0.0f, 1.0f);
        // An arm with no extension is skipped entirely rather than drawn at its minimum length.
        if (visibility <= 0.0f || extension <= 0.0f) {
            return;
        }
        float hinge = s.hingeDegrees() * DEG_TO_RAD * ARM_HINGE_SIGNS[arm];
        Vector3 base = ARM_DIRECTIONS[arm].normalized();
        // The hinge swings each arm about Z and then about Y. Arms 5 and 6 use a different Y share
        // and sign than the rest.
        Vector3 direction = rotateZ(base, hinge * 0.36f);
        direction = rotateY(direction, hinge * (arm >= 5 ? 0.31f : -0.17f)).normalized();
        Vector3 side = perpendicular(direction);
        // Example: at extension 0.5, arm 0 spans 5.616 + 0.5 × (31 − 5.616) = 18.308.
        float length = lerp(extension, 5.616f, ARM_LENGTHS[arm]);
        float width = ARM_WIDTHS[arm] * (1.0f - s.compression() * 0.28f);
        Vector3 points[] = new Vector3[5];
        // Ring half-widths taper along the arm to a near-point tip of 0.04.
        float widths[] = {width, width * 0.78f, width * 0.52f, width * 0.27f, 0.04f};
        // The chain starts 1.56 out from the centre along the arm direction.
        points[0] = direction.scale(1.5600001f);
        for (int point = 1; point < points.length; point++) {
            float alpha = point / 4.0f;
            // Raw segment lengths are 22, 24, 26 and 28 percent of length, summing to the full
            // length before bending. The sine makes the bend largest mid-chain and zero at the
            // tip.
            float segmentLength = length * (0.2f + point * 0.02f);
            float bend = (float) Math.sin(alpha * Math.PI) * hinge * (0.15f + point * 0.035f);
            Vector3 bent = rotateAroundAxis(direction, side, bend).normalized();
            points[point] = points[point - 1].add(bent.scale(segmentLength));
        }
        // Rescale the bent chain so its end-to-end span matches the requested arm length.
        Vector3 centerLine = points[4].subtract(points[0]);
        // The floor keeps the division finite if the chain collapses to a point.
        float centerLength = Math.max(0.001f, centerLine.length());
        // The target span leaves out the 1.56 start offset. For a straight arm of length 31,
        // stretch is 29.44 / 31 ≈ 0.95, which puts the tip 31 from the centre.
        float stretch = Math.max(0.0f, length - 1.5600001f) / centerLength;
        for (int point = 1; point < points.length; point++) {
            // Points are scaled about the fixed first point, so the base stays put and only the
            // spread along the chain changes.
            points[point] = points[0].add(points[point].subtract(points[0]).scale(stretch));
        }
        for (int segment = 0; segment < 4; segment++) {
            // The colour index steps by two per segment and wraps at eight. Visibility becomes
            // alpha only under the transformation material.
            int color = shellColor((arm + segment * 2) & 7, s, transformationMaterial, visibility);
            // Twist grows along the arm and is offset by 0.23 radians per arm, so neighbouring
            // arms' rings do not line up.
            float twist = hinge * (0.32f + segment * 0.11f) + arm * 0.23f;
            Vector3 ringSide = rotateAroundAxis(side, direction, twist);
            Vector3 ringDepth = direction.cross(ringSide).normalized();
            // The depth radius is two thirds of the side radius, which flattens each cross-section
            // into a diamond.
            Vector3 start[] = diamond(points[segment], ringSide, ringDepth, widths[segment],
                    widths[segment] * 0.66f);
            Vector3 end[] = diamond(points[segment + 1], ringSide, ringDepth, widths[segment + 1],
                    widths[segment + 1] * 0.66f);
            // The four sides between consecutive rings are each split into two triangles, and each
            // triangle is emitted as a degenerate quad.
            for (int face = 0; face < 4; face++) {
                int next = (face + 1) & 3;
                triangleAsQuad(pose, buffer, start[face], end[face], end[next], color);
                triangleAsQuad(pose, buffer, start[face], end[next], start[next], color);
            }
        }
    }

    private static void drawPinwheel(PoseStack.Pose pose, VertexConsumer buffer,
            RamielAnimationTimeline.Sample s, boolean transformationMaterial) {
        // Fins fade in over morph 0.28 to 0.78, so they start later than the arms.
        float morphAlpha = clamp((s.morph() - 0.28f) / 0.50f, 0.0f, 1.0f);
        if (morphAlpha <= 0.0f) {
            return;
        }
        for (int fin = 0; fin < 10; fin++) {
            // Ten fins are spaced a tenth of a turn apart, and the whole set turns slightly with
            // the hinge angle.
            float root = fin * 0.62831855f + s.hingeDegrees() * DEG_TO_RAD * 0.08f;
            // Odd fins start further out and sweep wider. Height alternates in sign and grows with
            // the index, staggering the fins in front of and behind the XY plane.
            float inner = 2.3f + (fin & 1) * 0.8f;
            float outer = 8.2f + (fin % 3) * 1.25f;
            float sweep = 0.34f + (fin & 1) * 0.07f;
            float height = (fin % 2 == 0 ? 1.0f : -1.0f) * (0.7f + fin * 0.08f);
            Vector3 a = polar(inner, root, height * 0.25f);
            Vector3 b = polar(outer, root + sweep, height);
            Vector3 c = polar(inner + 1.3f, root + sweep * 1.72f, -height * 0.42f);
            int color = shellColor(fin & 7, s, transformationMaterial, morphAlpha);
            triangleAsQuad(pose, buffer, a, b, c, color);
        }
    }

    private static int shellColor(int face, RamielAnimationTimeline.Sample s, boolean transformationMaterial,
            float solidity) {
        // Without the transformation material the colour is fully opaque and solidity is ignored.
        if (!transformationMaterial) {
            return argb(1.0f, SHELL_COLORS[face & 7]);
        }
        float material = s.transformationMaterial();
        // The tint rises faster than linearly: material 0.5 gives 0.39, and material 1 gives 0.88.
        float iceTint = material * (0.68f + material * 0.2f);
        int rgb = mixRgb(SHELL_COLORS[face & 7], TRANSFORMATION_COLORS[face & 7], iceTint);
        // Alpha halves at full material. For example, material 1 with solidity 0.5 gives 0.25.
        float alpha = (1.0f - material * 0.5f) * solidity;
        return argb(alpha, rgb);
    }

    private static void submitChargeRings(RamielAnimationTimeline.Sample s, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera) {
        float halo = s.halo();
        float flash = s.flash();
        if (halo <= 0.001f && flash <= 0.001f) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.0f, BODY_CENTER_Y, 0.0f);
        // Billboard the rings towards the camera.
        poseStack.mulPose(camera.orientation);
        float seconds = s.seconds();
        for (int ring = 0; ring < 4; ring++) {
            poseStack.pushPose();
            // Even rings spin one way and odd rings the other, each ring faster than the one
            // before.
            poseStack.mulPose(Axis.ZP.rotation(seconds * (1.55f + ring * 0.28f) * (ring % 2 == 0 ? 1.0f : -1.0f)));
            // The radius breathes by ±1.1 around 25 + 6.6 per ring before scaling, so ring 0 spans
            // about 47.8 to 52.2.
            float radius = VISUAL_SCALE * (25.0f + ring * 6.6f + (float) Math.sin(seconds * 9.0f + ring) * 1.1f);
            float width = VISUAL_SCALE * (0.3f + halo * (0.25f + ring * 0.07f));
            // Alpha falls by 0.035 per ring. At halo 1, ring 3 gets 0.195.
            int color = argb(halo * (0.3f - ring * 0.035f), ring % 2 == 0 ? 7433471 : 3522559);
            // The loop variable changes each pass, so the lambda captures this effectively final
            // copy instead.
            int ringIndex = ring;
            collector.submitCustomGeometry(poseStack, RenderTypes.lightning(),
                    (pose, buffer) -> drawBrokenRing(pose, buffer, radius, width, color, ringIndex));
            poseStack.popPose();
        }
        if (flash > 0.0f) {
            float lensRadius = VISUAL_SCALE * (31.0f + flash * 49.0f);
            int lensColor = argb(flash * 0.33f, 16775167);
            collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
                // Index −1 draws the lens ring closed. The two bars at different angles and
                // lengths cross it.
                drawBrokenRing(pose, buffer, lensRadius, VISUAL_SCALE * (1.05f + flash * 1.7f), lensColor, -1);
                drawFlareBar(pose, buffer, lensRadius * 1.65f, VISUAL_SCALE * (0.55f + flash * 1.6f), 0.57f,
                        lensColor);
                drawFlareBar(pose, buffer, lensRadius * 1.25f, VISUAL_SCALE * (0.42f + flash), -0.31f, lensColor);
            });
        }
        poseStack.popPose();
    }

    private static void submitBeamAndImpact(RamielAnimationTimeline.Sample s, Vec3 targetOffset,
            PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        Vector3 start = new Vector3(0.0f, BODY_CENTER_Y, 0.0f);
        Vector3 end = new Vector3((float) targetOffset.x, (float) targetOffset.y, (float) targetOffset.z);
        // Bails out on non-finite coordinates or a beam shorter than 0.1, where the beam direction
        // would be undefined.
        if (!start.isFinite() || !end.isFinite() || end.subtract(start).lengthSquared() < 0.01f) {
            return;
        }
        float beam = s.beam();
        if (beam > 0.001f) {
            // The pulse ranges from 0.76 to 1.0 and is applied only to the outer radius.
            float pulse = 0.88f + 0.12f * (float) Math.sin(s.seconds() * 58.0f);
            float outerRadius = VISUAL_SCALE * (2.25f + s.flash() * 2.55f) * pulse;
            float middleRadius = VISUAL_SCALE * (1.08f + s.flash() * 1.24f);
            float coreRadius = VISUAL_SCALE * (0.38f + s.flash() * 0.62f);
            int outerColor = argb(beam * 0.3f, 9319935);
            int middleColor = argb(Math.min(1.0f, beam * 0.72f), 6932735);
            int coreColor = argb(Math.min(1.0f, beam * 1.12f), 16777215);
            // The outer tube and the scrolling bands are written as quads. The middle and core
            // tubes below are written as triangles.
            collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
                drawBeamQuads(pose, buffer, start, end, outerRadius, outerColor, 12);
                drawScrollingBeamBands(pose, buffer, start, end, middleRadius * 1.34f, beam, s.seconds());
            });
            collector.submitCustomGeometry(poseStack, RenderTypes.dragonRays(), (pose, buffer) -> {
                drawBeamTriangles(pose, buffer, start, end, middleRadius, middleColor, 10);
                drawBeamTriangles(pose, buffer, start, end, coreRadius, coreColor, 8);
            });
        }
        float impact = s.impact();
        if (impact > 0.001f) {
            Vector3 incoming = end.subtract(start).normalized();
            // A horizontal vector perpendicular to the beam. A vertical beam makes it zero, so it
            // falls back to +X.
            Vector3 lateral = new Vector3(-incoming.z, 0.0f, incoming.x).normalizedOr(new Vector3(1.0f, 0.0f, 0.0f));
            float streakHalfLength = EXPLOSION_SCALE * (2.0f + impact * 22.0f);
            // One end of the streak starts at 36 percent of the half-length and reaches the full
            // half-length as impactTravel goes to 1. The other end is always at full length.
            Vector3 streakA = end.subtract(lateral.scale(streakHalfLength * (0.36f + s.impactTravel() * 0.64f)));
            Vector3 streakB = end.add(lateral.scale(streakHalfLength));
            int glowColor = argb(0.44f + impact * 0.38f, 16773544);
            collector.submitCustomGeometry(poseStack, RenderTypes.lightning(),
                    (pose, buffer) -> drawBeamQuads(pose, buffer, streakA, streakB,
                            EXPLOSION_SCALE * (0.7f + impact * 2.8f), glowColor, 8));
            collector.submitCustomGeometry(poseStack, RenderTypes.dragonRays(),
                    (pose, buffer) -> drawOctahedronTriangles(pose, buffer, end,
                            EXPLOSION_SCALE * (1.7f + impact * 6.0f),
                            EXPLOSION_SCALE * (1.2f + impact * 3.2f),
                            EXPLOSION_SCALE * (1.7f + impact * 6.0f),
                            argb(0.42f + impact * 0.45f, 16777170)));
        }
        if (s.explosion() > 0.001f) {
            submitExplosion(s, end, poseStack, collector, camera);
        }
    }

    private static void submitExplosion(RamielAnimationTimeline.Sample s, Vector3 center, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera) {
        float explosion = s.explosion();
        // Expansion counts frames after source frame 315 and eases in over 45 frames. Frame 337.5
        // gives t 0.5, which smooth maps to 0.5.
        float elapsedFrames = Math.max(0.0f, s.sourceFrame() - 315.0f);
        float expansion = smooth(clamp(elapsedFrames / 45.0f, 0.0f, 1.0f));
        // Flicker ranges from 0.72 to 1.0 and scales every lobe radius together.
        float flicker = 0.86f + 0.14f * (float) Math.sin(s.seconds() * 31.0f);
        collector.submitCustomGeometry(poseStack, RenderTypes.dragonRays(), (pose, buffer) -> {
            // The main body is wider than it is tall. The two lobes below drift apart along X as
            // expansion grows.
            float mainRadius = EXPLOSION_SCALE * (5.0f + expansion * 42.0f) * flicker;
            drawOctahedronTriangles(pose, buffer, center, mainRadius * 1.45f, mainRadius * 0.66f, mainRadius,
                    argb(0.28f + explosion * 0.48f, 16774337));
            drawOctahedronTriangles(pose, buffer,
                    center.add(new Vector3(-13.0f * expansion, 3.0f, 2.0f).scale(EXPLOSION_SCALE)),
                    mainRadius * 0.82f, mainRadius * 0.47f, mainRadius * 0.58f, argb(explosion * 0.52f, 16742936));
            drawOctahedronTriangles(pose, buffer,
                    center.add(new Vector3(17.0f * expansion, 1.5f, -4.0f).scale(EXPLOSION_SCALE)),
                    mainRadius * 0.91f, mainRadius * 0.42f, mainRadius * 0.63f, argb(explosion * 0.47f, 16726794));
            drawExplosionEjecta(pose, buffer, center, expansion, explosion);
        });
        poseStack.pushPose();
        // Translating to the target before the camera rotation keeps the shock ring centred on the
        // impact while it faces the viewer.
        poseStack.translate(center.x, center.y, center.z);
        poseStack.mulPose(camera.orientation);
        float shockRadius = EXPLOSION_SCALE * (9.0f + expansion * 71.0f);
        // The ring fades as it widens. With explosion 1 and expansion 1, alpha is 0.45 × 0.38 =
        // 0.171.
        int shockColor = argb(explosion * (1.0f - expansion * 0.55f) * 0.38f, 16766570);
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(),
                (pose, buffer) -> drawBrokenRing(pose, buffer, shockRadius, EXPLOSION_SCALE * (1.8f + explosion * 3.0f),
                        shockColor, -2));
        poseStack.popPose();
    }

    private static void drawExplosionEjecta(PoseStack.Pose pose, VertexConsumer buffer, Vector3 center,
            float expansion, float intensity) {
        for (int i = 0; i < 18; i++) {
            // Golden-angle spacing spreads the shards evenly around the impact.
            float angle = i * 2.3999631f;
            // Lift cycles every five shards, length every seven and width every three, so no two
            // of the 18 shards share all three. Length scales with expansion, so shards start at
            // zero length.
            float lift = 0.16f + (i % 5) * 0.12f;
            Vector3 direction = new Vector3((float) Math.cos(angle), lift, (float) Math.sin(angle)).normalized();
            float length = EXPLOSION_SCALE * (10.0f + (i % 7) * 5.2f) * expansion;
            float width = EXPLOSION_SCALE * (1.0f + (i % 3) * 0.75f);
            Vector3 tip = center.add(direction.scale(length));
            // Width scales with intensity, so shards thin out as the explosion fades.
            Vector3 side = perpendicular(direction).scale(width * intensity);
            int rgb = i % 3 == 0 ? 16774064 : i % 3 == 1 ? 16747296 : 15219464;
            int color = argb(intensity * 0.46f, rgb);
            triangle(pose, buffer, center.add(side), tip, center.subtract(side), color);
        }
    }

    /** A negative ring index draws the ring closed; otherwise a few segments are left out as gaps. */
    private static void drawBrokenRing(PoseStack.Pose pose, VertexConsumer buffer, float radius, float width,
            int color, int ringIndex) {
        int segments = 72;
        float halfWidth = width * 0.5f;
        for (int segment = 0; segment < segments; segment++) {
            // With a non-negative index, 3 of every 17 positions are dropped and the pattern
            // shifts by 5 per ring. Ring 0 drops 0–2, 17–19, 34–36, 51–53 and 68–70. A negative
            // index short-circuits before the modulo.
            if (ringIndex < 0 || (segment + ringIndex * 5) % 17 >= 3) {
                float a0 = segment * (float) (Math.PI * 2.0 / segments);
                float a1 = (segment + 1) * (float) (Math.PI * 2.0 / segments);
                // Each segment is a flat quad in the XY plane, which the caller's camera rotation
                // turns to face the viewer.
                Vector3 outer0 = polar(radius + halfWidth, a0, 0.0f);
                Vector3 inner0 = polar(radius - halfWidth, a0, 0.0f);
                Vector3 inner1 = polar(radius - halfWidth, a1, 0.0f);
                Vector3 outer1 = polar(radius + halfWidth, a1, 0.0f);
                quad(pose, buffer, outer0, inner0, inner1, outer1, color);
            }
        }
    }

    private static void drawFlareBar(PoseStack.Pose pose, VertexConsumer buffer, float length, float width,
            float angle, int color) {
        // The bar passes through the origin at the given angle in the XY plane, with total length
        // 2·length and thickness 2·width.
        Vector3 direction = new Vector3((float) Math.cos(angle), (float) Math.sin(angle), 0.0f);
        Vector3 normal = new Vector3(-direction.y, direction.x, 0.0f);
        Vector3 along = direction.scale(length);
        Vector3 across = normal.scale(width);
        quad(pose, buffer, along.add(across), along.subtract(across), along.scale(-1.0f).subtract(across),
                along.scale(-1.0f).add(across), color);
    }

    private static void drawBeamQuads(PoseStack.Pose pose, VertexConsumer buffer, Vector3 start, Vector3 end,
            float radius, int color, int sides) {
        // Builds an orthonormal frame around the beam and emits one quad per side, giving an open
        // prism tube with no end caps.
        Vector3 direction = end.subtract(start).normalized();
        Vector3 side = perpendicular(direction);
        Vector3 depth = direction.cross(side).normalized();
        for (int i = 0; i < sides; i++) {
            float a0 = i * (float) (Math.PI * 2.0 / sides);
            float a1 = (i + 1) * (float) (Math.PI * 2.0 / sides);
            Vector3 o0 = side.scale((float) Math.cos(a0) * radius).add(depth.scale((float) Math.sin(a0) * radius));
            Vector3 o1 = side.scale((float) Math.cos(a1) * radius).add(depth.scale((float) Math.sin(a1) * radius));
            quad(pose, buffer, start.add(o0), end.add(o0), end.add(o1), start.add(o1), color);
        }
    }

    private static void drawBeamTriangles(PoseStack.Pose pose, VertexConsumer buffer, Vector3 start, Vector3 end,
            float radius, int color, int sides) {
        Vector3 direction = end.subtract(start).normalized();
        Vector3 side = perpendicular(direction);
        Vector3 depth = direction.cross(side).normalized();
        for (int i = 0; i < sides; i++) {
            float a0 = i * (float) (Math.PI * 2.0 / sides);
            float a1 = (i + 1) * (float) (Math.PI * 2.0 / sides);
            Vector3 o0 = side.scale((float) Math.cos(a0) * radius).add(depth.scale((float) Math.sin(a0) * radius));
            Vector3 o1 = side.scale((float) Math.cos(a1) * radius).add(depth.scale((float) Math.sin(a1) * radius));
            // The same tube as drawBeamQuads, with each side split into two triangles.
            triangle(pose, buffer, start.add(o0), end.add(o0), end.add(o1), color);
            triangle(pose, buffer, start.add(o0), end.add(o1), start.add(o1), color);
        }
    }

    /** Bright packets travelling along the beam, one short tube per band. */
    private static void drawScrollingBeamBands(PoseStack.Pose pose, VertexConsumer buffer, Vector3 start,
            Vector3 end, float baseRadius, float intensity, float seconds) {
        Vector3 span = end.subtract(start);
        int bands = 24;
        for (int band = 0; band < bands; band++) {
            // The beam is cut into 24 equal slices, each drawn as its own short tube.
            float from = (float) band / bands;
            float to = (band + 1.0f) / bands;
            // The phase lags by 0.72 radians per band, so each bright peak moves towards higher
            // band indices, from start towards target, as time advances.
            float phase = seconds * 17.0f - band * 0.72f;
            float wave = 0.5f + 0.5f * (float) Math.sin(phase);
            // The fourth power sharpens the wave into short packets. Wave 0.5 gives 0.0625.
            float packet = wave * wave * wave * wave;
            // At a packet peak the radius is 1.3 times the base and alpha is 0.395 times
            // intensity. Between packets they are 0.72 and 0.055.
            float radius = baseRadius * (0.72f + packet * 0.58f);
            float alpha = intensity * (0.055f + packet * 0.34f);
            int color = mixArgb(alpha, 7749887, 15269119, packet);
            drawBeamQuads(pose, buffer, start.add(span.scale(from)), start.add(span.scale(to)), radius, color, 8);
        }
    }

    private static Vector3[] diamond(Vector3 center, Vector3 side, Vector3 depth, float sideRadius,
            float depthRadius) {
        // Points run +side, +depth, −side, −depth. The spike code joins consecutive rings index by
        // index, so it relies on this order.
        return new Vector3[]{center.add(side.scale(sideRadius)), center.add(depth.scale(depthRadius)),
                center.subtract(side.scale(sideRadius)), center.subtract(depth.scale(depthRadius))};
    }

    /**
     * Axis-aligned in the current pose's space, with an independent half-extent per axis, so the
     * same helper draws the core, the impact glow and the squashed explosion lobes.
     */
    private static void drawOctahedronTriangles(PoseStack.Pose pose, VertexConsumer buffer, Vector3 center,
            float radiusX, float radiusY, float radiusZ, int color) {
        Vector3 top = center.add(new Vector3(0.0f, radiusY, 0.0f));
        Vector3 bottom = center.add(new Vector3(0.0f, -radiusY, 0.0f));
        Vector3 loop[] = {
                center.add(new Vector3(radiusX, 0.0f, 0.0f)),
                center.add(new Vector3(0.0f, 0.0f, radiusZ)),
                center.add(new Vector3(-radiusX, 0.0f, 0.0f)),
                center.add(new Vector3(0.0f, 0.0f, -radiusZ))
        };
        for (int i = 0; i < 4; i++) {
            int next = (i + 1) & 3;
            triangle(pose, buffer, top, loop[i], loop[next], color);
            // Bottom triangles reverse the loop order, matching the winding used for the shell's
            // lower faces.
            triangle(pose, buffer, bottom, loop[next], loop[i], color);
        }
    }

    /**
     * Rotates about the line through a and b by working in a-relative coordinates and translating
     * back.
     */
    private static Vector3 rotateAroundLine(Vector3 point, Vector3 a, Vector3 b, float radians) {
        Vector3 axis = b.subtract(a).normalized();
        return a.add(rotateAroundAxis(point.subtract(a), axis, radians));
    }

    /** Rodrigues' rotation of {@code v} around {@code axis}. */
    private static Vector3 rotateAroundAxis(Vector3 v, Vector3 axis, float radians) {
        // Normalising here lets callers pass any non-zero axis. A zero axis normalises to ZERO,
        // which leaves only the cosine-scaled term.
        Vector3 k = axis.normalized();
        float cosine = (float) Math.cos(radians);
        float sine = (float) Math.sin(radians);
        return v.scale(cosine).add(k.cross(v).scale(sine))
                .add(k.scale(k.dot(v) * (1.0f - cosine)));
    }

    private static Vector3 rotateZ(Vector3 v, float radians) {
        float sine = (float) Math.sin(radians);
        float cosine = (float) Math.cos(radians);
        return new Vector3(v.x * cosine - v.y * sine, v.x * sine + v.y * cosine, v.z);
    }

    private static Vector3 rotateY(Vector3 v, float radians) {
        float sine = (float) Math.sin(radians);
        float cosine = (float) Math.cos(radians);
        return new Vector3(v.x * cosine + v.z * sine, v.y, v.z * cosine - v.x * sine);
    }

    private static Vector3 perpendicular(Vector3 direction) {
        // Uses Y as the helper axis unless the direction is close to vertical (|y| ≥ 0.86), then
        // X, so the cross product stays well conditioned. A zero direction falls back to +Z.
        Vector3 base = Math.abs(direction.y) < 0.86f ? new Vector3(0.0f, 1.0f, 0.0f) : new Vector3(1.0f, 0.0f, 0.0f);
        return direction.cross(base).normalizedOr(new Vector3(0.0f, 0.0f, 1.0f));
    }

    private static Vector3 polar(float radius, float angle, float z) {
        // Returns a circle point in the XY plane with z passed through. Rings, flare bars and fins
        // all lie in this plane.
        return new Vector3((float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius, z);
    }

    /** Emits a triangle as a quad with a repeated last vertex, for quad-based render types. */
    private static void triangleAsQuad(PoseStack.Pose pose, VertexConsumer buffer, Vector3 a, Vector3 b, Vector3 c,
            int color) {
        // A flat normal taken from the winding. A degenerate triangle gets +Y instead of a zero
        // normal.
        Vector3 normal = b.subtract(a).cross(c.subtract(a)).normalizedOr(new Vector3(0.0f, 1.0f, 0.0f));
        shellVertex(pose, buffer, a, normal, color);
        shellVertex(pose, buffer, b, normal, color);
        shellVertex(pose, buffer, c, normal, color);
        shellVertex(pose, buffer, c, normal, color);
    }

    private static void triangle(PoseStack.Pose pose, VertexConsumer buffer, Vector3 a, Vector3 b, Vector3 c,
            int color) {
        vertex(pose, buffer, a, color);
        vertex(pose, buffer, b, color);
        vertex(pose, buffer, c, color);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, Vector3 a, Vector3 b, Vector3 c, Vector3 d,
            int color) {
        vertex(pose, buffer, a, color);
        vertex(pose, buffer, b, color);
        vertex(pose, buffer, c, color);
        vertex(pose, buffer, d, color);
    }

    /**
     * Writes position and colour only, for the render types that take no normals.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vector3 point, int color) {
        buffer.addVertex(pose, point.x, point.y, point.z).setColor(color);
    }

    private static void shellVertex(PoseStack.Pose pose, VertexConsumer buffer, Vector3 point, Vector3 normal,
            int color) {
        // The normal goes through the pose, so it turns with the tumbling body.
        buffer.addVertex(pose, point.x, point.y, point.z).setColor(color).setNormal(pose, normal.x, normal.y, normal.z);
    }

    private static int mixArgb(float alpha, int a, int b, float t) {
        return argb(alpha, mixRgb(a, b, t));
    }

    private static int mixRgb(int a, int b, float t) {
        // Clamping t keeps each channel within 0–255, and each channel rounds separately. Example:
        // halfway between channel values 0 and 255 gives 128.
        t = clamp(t, 0.0f, 1.0f);
        int red = Math.round(((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * t);
        int green = Math.round(((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * t);
        int blue = Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
        return (red << 16) | (green << 8) | blue;
    }

    private static int argb(float alpha, int rgb) {
        // Alpha saturates: 1.2 packs to 255 and −0.1 to 0. Any bits above 24 in rgb are masked
        // off.
        int a = Math.round(clamp(alpha, 0, 1) * 255.0f);
        return (a << 24) | (rgb & 0xffffff);
    }

    /**
     * Not clamped, so a t outside 0 to 1 extrapolates past a or b.
     */
    private static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    private static float smooth(float value) {
        float t = clamp(value, 0.0f, 1.0f);
        // Smoothstep 3t² − 2t³, with zero slope at both ends so the expansion starts and settles
        // gently.
        return t * t * (3.0f - 2.0f * t);
    }

    private static float clamp(float value, float min, float max) {
        // A NaN value passes through unchanged, because Math.min and Math.max return NaN.
        return Math.max(min, Math.min(max, value));
    }

    private static boolean isFinite(Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * An immutable float vector. Each operation returns a new instance, so points such as start
     * and end can be captured by several lambdas and reused safely.
     */
    private record Vector3(float x, float y, float z) {
        private static final Vector3 ZERO = new Vector3(0.0f, 0.0f, 0.0f);

        private Vector3 add(Vector3 other) {
            return new Vector3(x + other.x, y + other.y, z + other.z);
        }

        private Vector3 subtract(Vector3 other) {
            return new Vector3(x - other.x, y - other.y, z - other.z);
        }

        private Vector3 scale(float scale) {
            return new Vector3(x * scale, y * scale, z * scale);
        }

        private float dot(Vector3 other) {
            return x * other.x + y * other.y + z * other.z;
        }

        private Vector3 cross(Vector3 other) {
            return new Vector3(
                    y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x
            );
        }

        private float lengthSquared() {
            return dot(this);
        }

        private float length() {
            return (float) Math.sqrt(lengthSquared());
        }

        private Vector3 normalized() {
            return normalizedOr(ZERO);
        }

        private Vector3 normalizedOr(Vector3 fallback) {
            float length = length();
            // Lengths below 0.00001 return the fallback instead of dividing by a near-zero length.
            return length < 0.00001f ? fallback : scale(1.0f / length);
        }

        private boolean isFinite() {
            return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z);
        }
    }
}
