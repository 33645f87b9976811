/*
 * Turns a tick of the attack sequence into a Sample of animation values for the renderer. The tick
 * becomes seconds, and then frames of a 30 fps source, clamped to the sequence length. The body
 * pose is read from the DENSE keyframes with eased blending. It plays forward during the opening,
 * holds fully open, then plays the opening backwards during the closing. Flash, beam, impact,
 * explosion and material levels come from ramps keyed to the frame constants. The class keeps no
 * state, and each call builds a new Sample.
 */
package com.mivavio.ramiel.client.render;

public final class RamielAnimationTimeline {
    /**
     * One game tick advances 1.5 source frames, and every *_FRAME constant below is counted in
     * source frames.
     */
    public static final float SOURCE_FPS = 30.0F;
    public static final float GAME_TPS = 20.0F;
    /**
     * 14.434667 s is about frame 433.04, and the explosion tail reaches 0 exactly here.
     */
    public static final float DURATION_SECONDS = 14.434667F;

    /**
     * The range checks in sample pair neighbouring markers, so these frames must stay in ascending
     * order or some ranges become empty.
     */
    public static final float WIDE_CUT_FRAME = 47.0F;
    public static final float FIRE_FLASH_FRAME = 241.0F;
    public static final float FULL_WHITE_FRAME = 243.0F;
    public static final float LENS_ORB_FRAME = 244.0F;
    public static final float TARGET_CUT_FRAME = 268.0F;
    public static final float TARGET_GLOW_FRAME = 286.0F;
    public static final float TARGET_STREAK_FRAME = 300.0F;
    public static final float PRE_EXPLOSION_FRAME = 314.0F;
    public static final float EXPLOSION_FRAME = 315.0F;
    public static final float EXPLOSION_SWELL_FRAME = 322.5F;
    public static final float SUSTAINED_BLAST_FRAME = 360.0F;
    public static final float BLAST_TAIL_FRAME = 429.0F;
    /**
     * 224 ticks at 20 per second is 11.2 s, the same moment as frame 336, and 284 ticks is 14.2 s,
     * matching frame 426.
     */
    public static final int CLOSING_START_TICK = 224;
    public static final int CLOSING_END_TICK = 284;
    public static final float CLOSING_START_FRAME = 336.0F;
    public static final float CLOSING_END_FRAME = 426.0F;
    /**
     * These bounds are in seconds, not frames, and are read by isSilentInterval.
     */
    public static final float SILENCE_START_SECONDS = 8.112187F;
    public static final float SILENCE_END_SECONDS = 8.990729F;

    /**
     * Each arm index selects both an element of Sample.armExtensions and column 7 + index of a
     * DENSE row.
     */
    public static final int UPPER_LEFT = 0;
    public static final int UPPER_RIGHT = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int LOWER = 4;
    public static final int FORWARD = 5;
    public static final int BACK = 6;
    public static final int ARM_COUNT = 7;

    /**
     * Keyframes of the opening pose, one row per quarter second.  Each row holds:
     * seconds, morph, hinge, tumble X/Y/Z, compression, the seven arm extensions
     * (upper-left, upper-right, left, right, lower, forward, back), charge, halo.
     */
    private static final float[][] DENSE = {
            {1.50f, 0.00f, 55.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f},
            {1.75f, 0.18f, 42.0f, 8.0f, -10.0f, 12.0f, 0.35f, 0.22f, 0.18f, 0.25f, 0.20f, 0.18f, 0.16f, 0.20f, 0.00f, 0.00f},
            {2.00f, 0.36f, 25.0f, -5.0f, 14.0f, -9.0f, 0.12f, 0.62f, 0.48f, 0.55f, 0.35f, 0.42f, 0.32f, 0.38f, 0.00f, 0.00f},
            {2.25f, 0.53f, -18.0f, 8.0f, -12.0f, 15.0f, 0.04f, 0.78f, 0.58f, 0.65f, 0.48f, 0.55f, 0.44f, 0.51f, 0.00f, 0.00f},
            {2.50f, 0.69f, 12.0f, -12.0f, 18.0f, -12.0f, 0.08f, 0.84f, 0.70f, 0.75f, 0.58f, 0.65f, 0.58f, 0.69f, 0.00f, 0.00f},
            {2.75f, 0.79f, -10.0f, 10.0f, -15.0f, 9.0f, -0.04f, 0.72f, 0.80f, 0.68f, 0.74f, 0.57f, 0.51f, 0.61f, 0.00f, 0.00f},
            {3.00f, 0.74f, 28.0f, -8.0f, 9.0f, -14.0f, 0.30f, 0.64f, 0.68f, 0.57f, 0.67f, 0.50f, 0.47f, 0.54f, 0.00f, 0.00f},
            {3.25f, 0.83f, -16.0f, 6.0f, -8.0f, 12.0f, 0.10f, 0.70f, 0.76f, 0.64f, 0.73f, 0.57f, 0.52f, 0.62f, 0.00f, 0.00f},
            {3.50f, 0.92f, 9.0f, -3.0f, 5.0f, -6.0f, -0.08f, 0.83f, 0.88f, 0.78f, 0.84f, 0.68f, 0.62f, 0.70f, 0.00f, 0.00f},
            {3.75f, 0.98f, -5.0f, 2.0f, -3.0f, 3.0f, 0.03f, 0.92f, 0.95f, 0.90f, 0.95f, 0.80f, 0.77f, 0.84f, 0.00f, 0.00f},
            {4.00f, 1.00f, 2.0f, 0.0f, 1.0f, -1.0f, 0.00f, 0.98f, 1.00f, 0.97f, 1.00f, 0.94f, 0.92f, 0.96f, 0.00f, 0.00f},
            {4.25f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f, 0.00f},
            {4.50f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.04f, 0.00f},
            {4.75f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.10f, 0.00f},
            {5.00f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.18f, 0.04f},
            {5.25f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.31f, 0.14f},
            {5.50f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.42f, 0.32f},
            {5.75f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 0.41f},
            {6.00f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.57f, 0.52f},
            {6.25f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.64f, 0.61f},
            {6.50f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.70f, 0.70f},
            {6.75f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.76f, 0.78f},
            {7.00f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.82f, 0.84f},
            {7.25f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.88f, 0.90f},
            {7.50f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.94f, 0.96f},
            {7.75f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.98f, 1.00f},
            {8.00f, 1.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f},
    };

    /**
     * Rows are found by arithmetic from these two values, and the seconds column of DENSE is never
     * read, so they must agree with it; 27 rows put the last one at 1.5 + 26 * 0.25 = 8.0 s.
     */
    private static final float DENSE_START_SECONDS = 1.5f;
    private static final float DENSE_INTERVAL_SECONDS = 0.25f;
    /**
     * 336 / 30 = 11.2 s and 426 / 30 = 14.2 s.
     */
    private static final float CLOSING_START_SECONDS = CLOSING_START_FRAME / SOURCE_FPS;
    private static final float CLOSING_END_SECONDS = CLOSING_END_FRAME / SOURCE_FPS;
    /**
     * The 4.25 s row is the first with every arm at 1.0 while charge and halo are still 0, so the
     * reversed pose carries no charge or halo.
     */
    private static final float CLOSING_OPEN_POSE_SECONDS = 4.25f;

    /**
     * Pairs of {source frame, material level} in ascending frame order; the first and last frames
     * bound where the level can be non-zero.
     */
    private static final float[][] TRANSFORMATION_MATERIAL = {
            {47.0f, 0.35f},
            {60.0f, 1.0f},
            {81.0f, 0.78f},
            {93.0f, 1.0f},
            {105.0f, 0.82f},
            {123.0f, 0.0f}
    };

    /**
     * Every Sample built in this class gets its own new arm array.
     */
    public record Sample(float seconds, float sourceFrame, float morph, float hingeDegrees,
                         float tumbleXDegrees, float tumbleYDegrees, float tumbleZDegrees,
                         float compression, float[] armExtensions, float charge, float halo,
                         float flash, float beam, float impact, float impactTravel,
                         float explosion, float transformationMaterial) {
        /**
         * The index must be one of the arm constants 0 to 6; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public float arm(int index) {
            return armExtensions[index];
        }

        /**
         * Half-open range: the start second counts as silent, the end second does not.
         */
        public boolean isSilentInterval() {
            return seconds >= SILENCE_START_SECONDS && seconds < SILENCE_END_SECONDS;
        }
    }

    private RamielAnimationTimeline() {
    }

    /**
     * An all-zero sample with a fresh seven-element arm array, used before any sequence tick is
     * known.
     */
    public static Sample idle() {
        return new Sample(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, new float[ARM_COUNT],
                0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
    }

    public static Sample sample(int synchronizedTick, float partialTick) {
        // Tick 1 maps to time zero, and ticks at or below 1 also start at zero; for example tick
        // 101 with partial 0.5 gives 100.5 ticks, 5.025 s and frame 150.75.
        float tick = Math.max(0, synchronizedTick - 1) + partialTick;
        // Clamping holds every value at its end state once the sequence has run past its length.
        float seconds = clamp(tick / GAME_TPS, 0.0f, DURATION_SECONDS);
        float frame = seconds * SOURCE_FPS;

        BasePose pose = sampleDensePose(seconds, frame);
        float flash = 0.0f;
        // Frames 241 to 243 ramp the flash from 0.18 to 1.0; frame 242 gives 0.59.
        if (frame >= FIRE_FLASH_FRAME && frame < FULL_WHITE_FRAME) {
            flash = lerp(clamp(inverseLerp(frame, FIRE_FLASH_FRAME, FULL_WHITE_FRAME), 0.0f, 1.0f), 0.18f, 1.0f);
        } else if (frame >= FULL_WHITE_FRAME && frame < LENS_ORB_FRAME) {
            flash = 1.0f;
        } else if (frame >= LENS_ORB_FRAME && frame < TARGET_CUT_FRAME) {
            float t = clamp(inverseLerp(frame, LENS_ORB_FRAME, TARGET_CUT_FRAME), 0.0f, 1.0f);
            // The flash drops to 0.94 at frame 244, fades to 0.12 by frame 268 and is 0 after
            // that.
            flash = lerp(t, 0.94f, 0.12f);
        }

        float beam = 0.0f;
        // The beam rises from 0.82 to 1.0 within frame 241, holds full until 244, then fades to 0
        // by 268.
        if (frame >= FIRE_FLASH_FRAME && frame < FIRE_FLASH_FRAME + 1.0f) {
            float t = clamp(inverseLerp(frame, FIRE_FLASH_FRAME, FIRE_FLASH_FRAME + 1.0f), 0.0f, 1.0f);
            beam = lerp(t, 0.82f, 1.0f);
        } else if (frame >= FIRE_FLASH_FRAME + 1.0f && frame < LENS_ORB_FRAME) {
            beam = 1.0f;
        } else if (frame >= LENS_ORB_FRAME && frame < TARGET_CUT_FRAME) {
            float t = clamp(inverseLerp(frame, LENS_ORB_FRAME, TARGET_CUT_FRAME), 0.0f, 1.0f);
            beam = lerp(t, 1.0f, 0.0f);
        }

        float impact = 0.0f;
        // The eased ramp reaches 1 at frame 314 and holds there for one frame; impact is cut to 0
        // at frame 315, where the explosion starts.
        if (frame >= TARGET_GLOW_FRAME && frame < EXPLOSION_FRAME) {
            impact = smooth(clamp(inverseLerp(frame, TARGET_GLOW_FRAME, PRE_EXPLOSION_FRAME), 0.0f, 1.0f));
        }

        float impactTravel = 0.0f;
        // This value has no upper frame bound, so it stays at 1 from frame 314 to the end.
        if (frame >= TARGET_CUT_FRAME) {
            impactTravel = clamp(inverseLerp(frame, TARGET_CUT_FRAME, PRE_EXPLOSION_FRAME), 0.0f, 1.0f);
        }

        float explosion = 0.0f;
        // The explosion jumps to 0.62 at frame 315, swells to 1.0 by 322.5, holds until 360, then
        // decays linearly to 0.36 by frame 429.
        if (frame >= EXPLOSION_FRAME && frame < EXPLOSION_SWELL_FRAME) {
            explosion = lerp(clamp(inverseLerp(frame, EXPLOSION_FRAME, EXPLOSION_SWELL_FRAME), 0.0f, 1.0f), 0.62f, 1.0f);
        } else if (frame >= EXPLOSION_SWELL_FRAME && frame < SUSTAINED_BLAST_FRAME) {
            explosion = 1.0f;
        } else if (frame >= SUSTAINED_BLAST_FRAME && frame < BLAST_TAIL_FRAME) {
            float t = clamp(inverseLerp(frame, SUSTAINED_BLAST_FRAME, BLAST_TAIL_FRAME), 0.0f, 1.0f);
            explosion = lerp(t, 1.0f, 0.36f);
        } else if (frame >= BLAST_TAIL_FRAME && seconds < DURATION_SECONDS) {
            float t = inverseLerp(seconds, BLAST_TAIL_FRAME / SOURCE_FPS, DURATION_SECONDS);
            explosion = lerp(t, 0.36f, 0.0f);
        }

        float charge = pose.charge();
        float halo = pose.halo();
        // After firing, charge drops towards 22% and the halo fades out by the target cut.
        if (frame > 240.0f) {
            float fade = 1.0f - clamp(inverseLerp(frame, 240.0f, TARGET_CUT_FRAME), 0.0f, 1.0f);
            charge *= 0.22f + fade * 0.78f;
            halo *= fade;
        }

        float transformationMaterial = sampleTransformationMaterial(seconds, frame);

        return new Sample(seconds, frame, pose.morph(), pose.hingeDegrees(), pose.tumbleXDegrees(),
                pose.tumbleYDegrees(), pose.tumbleZDegrees(), pose.compression(), pose.arms(),
                charge, halo, flash, beam, impact, impactTravel, explosion, transformationMaterial);
    }

    private static float sampleTransformationMaterial(float seconds, float sourceFrame) {
        // The closing replays the material curve backwards, from frame 127.5 down to 45. It stays
        // 0 until the reversed frame falls below 123, which happens at reversed second 4.1.
        if (seconds >= CLOSING_START_SECONDS && seconds < CLOSING_END_SECONDS) {
            float closing = clamp(inverseLerp(seconds, CLOSING_START_SECONDS, CLOSING_END_SECONDS), 0.0f, 1.0f);
            float reversedOpeningSeconds = lerp(closing, CLOSING_OPEN_POSE_SECONDS, DENSE_START_SECONDS);
            return sampleOpeningTransformationMaterial(reversedOpeningSeconds * SOURCE_FPS);
        }
        return sampleOpeningTransformationMaterial(sourceFrame);
    }

    private static float sampleOpeningTransformationMaterial(float sourceFrame) {
        // Outside frames 47 to 123 the level is 0.
        if (sourceFrame < TRANSFORMATION_MATERIAL[0][0] || sourceFrame >= TRANSFORMATION_MATERIAL[TRANSFORMATION_MATERIAL.length - 1][0]) {
            return 0.0f;
        }
        for (int i = 0; i < TRANSFORMATION_MATERIAL.length - 1; i++) {
            float[] first = TRANSFORMATION_MATERIAL[i];
            float[] second = TRANSFORMATION_MATERIAL[i + 1];
            // Frame 70.5 lies between 60 and 81, so t is 0.5; smoothstep keeps it at 0.5, and the
            // level is lerp(0.5, 1.0, 0.78) = 0.89.
            if (sourceFrame <= second[0]) {
                float t = smooth(clamp(inverseLerp(sourceFrame, first[0], second[0]), 0.0f, 1.0f));
                return lerp(t, first[1], second[1]);
            }
        }
        return 0.0f;
    }

    private static BasePose sampleDensePose(float seconds, float frame) {
        // Before frame 47 (about 1.567 s) the first row is held, even though DENSE starts at 1.5
        // s.
        if (frame < WIDE_CUT_FRAME) {
            return BasePose.from(DENSE[0]);
        }
        // The closing is tested before the fully-open hold, so from 11.2 s it overrides the last
        // row.
        if (seconds >= CLOSING_START_SECONDS) {
            if (seconds >= CLOSING_END_SECONDS) {
                return BasePose.from(DENSE[0]);
            }
            // The closing plays the opening backwards, from the fully open pose to the start.
            float closing = clamp(inverseLerp(seconds, CLOSING_START_SECONDS, CLOSING_END_SECONDS), 0.0f, 1.0f);
            // At 12.7 s the closing is 0.5, giving reversed second 2.875.
            float reversedOpeningSeconds = lerp(closing, CLOSING_OPEN_POSE_SECONDS, DENSE_START_SECONDS);
            return sampleOpeningPose(reversedOpeningSeconds);
        }
        // Between 8.0 s and 11.2 s the final row is held, with charge and halo at full.
        if (seconds >= DENSE_START_SECONDS + (DENSE.length - 1) * DENSE_INTERVAL_SECONDS) {
            return BasePose.from(DENSE[DENSE.length - 1]);
        }
        return sampleOpeningPose(seconds);
    }

    private static BasePose sampleOpeningPose(float seconds) {
        if (seconds <= DENSE_START_SECONDS) {
            return BasePose.from(DENSE[0]);
        }
        if (seconds >= DENSE_START_SECONDS + (DENSE.length - 1) * DENSE_INTERVAL_SECONDS) {
            return BasePose.from(DENSE[DENSE.length - 1]);
        }

        // At 2.1 s the position is 2.4, so rows 2 and 3 are blended with local smooth(0.4) =
        // 0.352.
        float position = (seconds - DENSE_START_SECONDS) / DENSE_INTERVAL_SECONDS;
        // The min keeps index + 1 inside the table if rounding pushes the position to the last
        // row.
        int index = Math.min((int) Math.floor(position), DENSE.length - 2);
        float local = smooth(position - index);
        return BasePose.interpolate(DENSE[index], DENSE[index + 1], local);
    }

    private static float inverseLerp(float value, float start, float end) {
        // Not clamped, so callers clamp when needed; start and end must differ, or the division
        // yields infinity or NaN.
        return (value - start) / (end - start);
    }

    private static float smooth(float value) {
        float t = clamp(value, 0.0f, 1.0f);
        // Smoothstep 3t² - 2t³ has zero slope at 0 and 1, so motion eases in and out at each
        // keyframe.
        return t * t * (3.0f - 2.0f * t);
    }

    private static float lerp(float amount, float start, float end) {
        // Not clamped; callers pass amounts in 0..1, except the explosion tail, whose amount never
        // exceeds 1.
        return start + amount * (end - start);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Pose channels taken straight from DENSE, before sample fades charge and halo after firing.
     */
    private record BasePose(float morph, float hingeDegrees, float tumbleXDegrees,
                            float tumbleYDegrees, float tumbleZDegrees, float compression,
                            float[] arms, float charge, float halo) {
        private static BasePose from(float[] row) {
            float[] arms = new float[ARM_COUNT];
            // Columns 7 to 13 are copied into a new array, so callers of Sample.arm never hold a
            // DENSE row.
            System.arraycopy(row, 7, arms, 0, ARM_COUNT);
            return new BasePose(row[1], row[2], row[3], row[4], row[5], row[6], arms, row[14], row[15]);
        }

        private static BasePose interpolate(float[] first, float[] second, float amount) {
            float[] arms = new float[ARM_COUNT];
            for (int i = 0; i < ARM_COUNT; i++) {
                // The amount has already been eased by sampleOpeningPose, so every channel is
                // blended linearly here.
                arms[i] = lerp(amount, first[7 + i], second[7 + i]);
            }
            return new BasePose(lerp(amount, first[1], second[1]), lerp(amount, first[2], second[2]),
                    lerp(amount, first[3], second[3]), lerp(amount, first[4], second[4]),
                    lerp(amount, first[5], second[5]), lerp(amount, first[6], second[6]),
                    arms, lerp(amount, first[14], second[14]), lerp(amount, first[15], second[15]));
        }
    }
}
