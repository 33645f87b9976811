/*
 * Drives a huge, gravity-free hostile flyer through one long beam attack at a time, and otherwise
 * picks players, raiders, other mobs or village points to fire at. Each server AI step first keeps
 * the mob high enough above terrain, then refreshes player and village targets, then advances the
 * synced sequence tick. The beam fires once at tick 161, the impact lands at tick 210, and the
 * sequence ends at tick 289 with a 900-tick cooldown. Village strikes follow a 64-point spiral
 * around a village point of interest, kept apart by a queue of recent strike positions. All attack
 * and village state is saved and reloaded so an interrupted attack restarts or cools down.
 */
package com.mivavio.ramiel.entity;

import com.mivavio.ramiel.entity.ai.RamielAttackGoal;
import com.mivavio.ramiel.entity.ai.RamielHoverGoal;
import com.mivavio.ramiel.entity.ai.RamielMoveControl;
import com.mivavio.ramiel.entity.ai.RamielNearestTargetGoal;
import com.mivavio.ramiel.registry.ModSounds;
import com.mivavio.ramiel.world.RamielBeam;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Public entry points such as canBeginAttack, beginAttack, beginAttackAt,
 * getAttackableVillagePoint and beginVillageAttack only start or prepare a sequence; the sequence
 * itself is advanced only from customServerAiStep.
 */
public class RamielEntity extends Mob implements Enemy {

    /**
     * The drawn sphere is far larger than the 4x4 collision box, so hover height is worked out
     * from VISUAL_RADIUS rather than from the bounding box.
     */
    public static final float VISUAL_DIAMETER = 96.0F;
    public static final float VISUAL_RADIUS = VISUAL_DIAMETER * 0.5F;
    public static final float COLLISION_WIDTH = 4.0F;
    public static final float COLLISION_HEIGHT = 4.0F;
    /**
     * Vertical offset from the entity's feet to the middle of its collision box, which
     * getBeamOrigin returns as the beam origin and sphere center.
     */
    public static final float VISUAL_CENTER_Y = COLLISION_HEIGHT * 0.5F;
    /**
     * Horizontal ranges are compared as squared XZ distances; only the two LASER_* limits below
     * also apply a full 3D distance from the beam origin.
     */
    public static final double ACQUISITION_RANGE = 512.0;
    public static final double SECONDARY_TARGET_RANGE = 97.0;
    public static final double RAIDER_PURSUIT_RANGE = 768.0;
    public static final double TARGET_QUERY_DISTANCE = 1024.0;
    public static final double MAX_TARGET_RANGE = 768.0;
    /**
     * Aiming needs a target within 512 blocks horizontally and 768 blocks in 3D from the beam
     * origin, so a point straight below at 600 depth fails the second test.
     */
    public static final double LASER_ATTACK_HORIZONTAL_RANGE = ACQUISITION_RANGE;
    public static final double LASER_ATTACK_MAX_DISTANCE = MAX_TARGET_RANGE;
    /**
     * Gap kept between the highest sampled terrain and the bottom of the drawn sphere.
     */
    public static final double MIN_GROUND_CLEARANCE = 32.0;
    public static final int VILLAGE_SEARCH_RADIUS = 768;
    /**
     * Terrain samples sit at offsets -48, -32, -16, 0, 16, 32 and 48 on each axis, giving a 7x7
     * grid of 49 columns spaced one chunk apart.
     */
    private static final int TERRAIN_SAMPLE_RADIUS = 48;
    private static final int TERRAIN_SAMPLE_SPACING = 16;
    private static final double EMERGENCY_ASCENT_SPEED = 0.45;
    /**
     * A village search runs at most once every 200 ticks while no player is detected.
     */
    private static final int VILLAGE_SEARCH_INTERVAL_TICKS = 200;
    /**
     * Used instead of the full cooldown when a sequence is cancelled before the beam fires.
     */
    private static final int LOST_TARGET_RETRY_TICKS = 20;

    /**
     * Must stay at most 64, because villageBombardmentUsedMask keeps one bit per pattern index in
     * a long.
     */
    static final int VILLAGE_BOMBARDMENT_PATTERN_SIZE = 64;
    /**
     * The golden angle, about 2.4 radians, so consecutive pattern indices turn by that much and
     * the 64 points never line up into spokes.
     */
    private static final double VILLAGE_BOMBARDMENT_GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));
    private static final double VILLAGE_BOMBARDMENT_MIN_RADIUS = 24.0;
    private static final double VILLAGE_BOMBARDMENT_MAX_RADIUS = 144.0;
    /**
     * Only the newest 8 strike positions are kept; older ones stop counting toward the separation
     * rule.
     */
    static final int VILLAGE_RECENT_STRIKE_LIMIT = 8;
    static final double VILLAGE_STRIKE_MIN_SEPARATION = 56.0;

    /**
     * Sequence ticks are counted in server AI steps from 0; phaseForSequenceTick maps them to
     * phases, and only BEAM_FIRE_TICK, IMPACT_EXPLOSION_TICK and SEQUENCE_END_TICK trigger world
     * actions here.
     */
    public static final int SEQUENCE_START_TICK = 0;
    public static final int MORPH_START_TICK = 31;
    public static final int STAR_STABLE_TICK = 82;
    public static final int CORE_REVEAL_TICK = 102;
    public static final int CHARGE_RING_TICK = 110;
    public static final int CHARGE_PEAK_TICK = 160;
    public static final int BEAM_FIRE_TICK = 161;
    public static final int FLASH_END_TICK = 178;
    public static final int IMPACT_GLOW_TICK = 191;
    public static final int IMPACT_EXPLOSION_TICK = 210;
    public static final int CLOSING_START_TICK = 224;
    public static final int CLOSING_END_TICK = 284;
    public static final int SEQUENCE_END_TICK = 289;
    /**
     * 60 * 15 = 900 ticks, applied after a sequence completes or when a save taken after the beam
     * fired is loaded.
     */
    public static final int ATTACK_COOLDOWN_TICKS = 60 * 15;

    /**
     * Save keys; the recent strike keys get the queue position appended, so the first entry is
     * stored under RecentVillageStrikeX0, RecentVillageStrikeY0 and RecentVillageStrikeZ0.
     */
    private static final String TAG_SEQUENCE_TICK = "SequenceTick";
    private static final String TAG_ATTACK_COOLDOWN = "AttackCooldown";
    private static final String TAG_BEAM_TARGET_X = "BeamTargetX";
    private static final String TAG_BEAM_TARGET_Y = "BeamTargetY";
    private static final String TAG_BEAM_TARGET_Z = "BeamTargetZ";
    private static final String TAG_FIXED_ATTACK_TARGET = "FixedAttackTarget";
    private static final String TAG_FALLBACK_TARGET_X = "FallbackTargetX";
    private static final String TAG_FALLBACK_TARGET_Y = "FallbackTargetY";
    private static final String TAG_FALLBACK_TARGET_Z = "FallbackTargetZ";
    private static final String TAG_VILLAGE_BOMBARDMENT_INDEX = "VillageBombardmentIndex";
    private static final String TAG_VILLAGE_BOMBARDMENT_USED_MASK = "VillageBombardmentUsedMask";
    private static final String TAG_ACTIVE_VILLAGE_ATTACK = "ActiveVillageAttack";
    private static final String TAG_PREPARED_VILLAGE_BOMBARDMENT_INDEX = "PreparedVillageBombardmentIndex";
    private static final String TAG_PREPARED_VILLAGE_RESETS_CYCLE = "PreparedVillageResetsCycle";
    private static final String TAG_RECENT_VILLAGE_STRIKE_COUNT = "RecentVillageStrikeCount";
    private static final String TAG_RECENT_VILLAGE_STRIKE_X = "RecentVillageStrikeX";
    private static final String TAG_RECENT_VILLAGE_STRIKE_Y = "RecentVillageStrikeY";
    private static final String TAG_RECENT_VILLAGE_STRIKE_Z = "RecentVillageStrikeZ";
    /**
     * Attack phase and sequence tick are synced so clients can follow the sequence; a sequence
     * tick of -1 means no attack is running.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_PHASE =
            SynchedEntityData.defineId(RamielEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SEQUENCE_TICK =
            SynchedEntityData.defineId(RamielEntity.class, EntityDataSerializers.INT);
    /**
     * The beam target is synced as raw long bits of each double, and getBeamTarget turns them back
     * with longBitsToDouble, so the coordinates round-trip exactly.
     */
    private static final EntityDataAccessor<Long> DATA_BEAM_TARGET_X =
            SynchedEntityData.defineId(RamielEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DATA_BEAM_TARGET_Y =
            SynchedEntityData.defineId(RamielEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DATA_BEAM_TARGET_Z =
            SynchedEntityData.defineId(RamielEntity.class, EntityDataSerializers.LONG);

    /**
     * Counts down only while no sequence is active, and canBeginAttack needs it at zero or below.
     */
    private int attackCooldown;
    /**
     * Ticks left until the next village search; set to zero to force a search on the next update.
     */
    private int villageSearchCooldown;
    /**
     * Tick of the last updateVillageTarget run, so a second call within the same tick returns at
     * once and the search cooldown drops by at most one per tick.
     */
    private int lastVillageUpdateTick = Integer.MIN_VALUE;
    @Nullable
    private BlockPos villageTarget;
    /**
     * True when the attack was started at a fixed point; updatePreFireAim then falls back to
     * fixedAttackFallback when no live target qualifies.
     */
    private boolean fixedAttackTarget;
    @Nullable
    private Vec3 fixedAttackFallback;
    /**
     * Pattern index where the next scan starts; always kept in 0..63 by floorMod.
     */
    private int villageBombardmentIndex;
    /**
     * Bit n set means pattern index n was already struck in the current cycle.
     */
    private long villageBombardmentUsedMask;
    /**
     * Pattern index chosen by the last village point selection, or -1 when none is prepared;
     * commitPreparedVillageStrike marks it as used.
     */
    private int preparedVillageBombardmentIndex = -1;
    /**
     * True when the prepared point was found only after ignoring the used mask, so the commit
     * starts a new cycle.
     */
    private boolean preparedVillageBombardmentResetsCycle;
    /**
     * Set only by beginVillageAttack and cleared once the beam tick decides whether the village
     * point was really hit.
     */
    private boolean activeVillageAttack;
    private final Deque<Vec3> recentVillageStrikes = new ArrayDeque<>();
    /**
     * Reset after loading so the first AI step moves the mob up to a safe altitude once.
     */
    private boolean initialAltitudeChecked;

    /**
     * Swaps in RamielMoveControl, turns gravity off and marks the mob persistent;
     * customServerAiStep turns gravity off again every tick.
     */
    public RamielEntity(final EntityType<? extends RamielEntity> entityType, final Level level) {
        super(entityType, level);
        this.moveControl = new RamielMoveControl(this);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0)
                .add(Attributes.ARMOR, 30.0)
                .add(Attributes.ARMOR_TOUGHNESS, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, ACQUISITION_RANGE)
                .add(Attributes.CAMERA_DISTANCE, 64.0)
                .add(Attributes.MOVEMENT_SPEED, 0.08)
                .add(Attributes.FLYING_SPEED, 0.14)
                .add(Attributes.ATTACK_DAMAGE, 400.0);
    }

    /**
     * Goal priority numbers order the goals: the player goal at 1 comes before the raider goal at
     * 2 and the general LivingEntity goal at 3, and the last two are filtered through
     * isValidSecondaryTarget.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new RamielAttackGoal(this));
        this.goalSelector.addGoal(5, new RamielHoverGoal(this));
        this.targetSelector.addGoal(1, new RamielNearestTargetGoal<>(
                this,
                Player.class,
                1,
                ACQUISITION_RANGE,
                null
        ));
        this.targetSelector.addGoal(2, new RamielNearestTargetGoal<>(
                this,
                Raider.class,
                1,
                RAIDER_PURSUIT_RANGE,
                RamielEntity::isValidSecondaryTarget
        ));
        this.targetSelector.addGoal(3, new RamielNearestTargetGoal<>(
                this,
                LivingEntity.class,
                10,
                SECONDARY_TARGET_RANGE,
                RamielEntity::isValidSecondaryTarget
        ));
    }

    /**
     * Defaults describe an idle mob: IDLE phase, sequence tick -1 and a beam target at the origin.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_PHASE, RamielAttackPhase.IDLE.id());
        builder.define(DATA_SEQUENCE_TICK, -1);
        builder.define(DATA_BEAM_TARGET_X, Double.doubleToRawLongBits(0.0));
        builder.define(DATA_BEAM_TARGET_Y, Double.doubleToRawLongBits(0.0));
        builder.define(DATA_BEAM_TARGET_Z, Double.doubleToRawLongBits(0.0));
    }

    /**
     * Order matters: altitude and clearance are fixed before targeting, and prioritizePlayerTarget
     * runs before updateVillageTarget because hasDetectedPlayer reads the target it sets.
     */
    @Override
    protected void customServerAiStep(final ServerLevel level) {
        super.customServerAiStep(level);
        this.setNoGravity(true);
        if (!this.initialAltitudeChecked) {
            this.raiseToSafeInitialAltitude();
            this.initialAltitudeChecked = true;
        }
        this.maintainGroundClearance();
        this.prioritizePlayerTarget(level);
        this.updateVillageTarget(level);
        // While a sequence runs, velocity is halved each tick so the mob nearly stops, and the
        // cooldown does not count down.
        if (this.isAttackSequenceActive()) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
            this.tickAttackSequence(level);
        } else if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
    }

    /**
     * Reads the tick, acts on it and then writes tick + 1, so each tick value is handled once per
     * AI step; the end check comes first so tick 289 only finishes the attack.
     */
    private void tickAttackSequence(final ServerLevel level) {
        final int sequenceTick = this.getSequenceTick();
        if (sequenceTick >= SEQUENCE_END_TICK) {
            this.finishAttack();
            return;
        }
        this.setAttackPhase(phaseForSequenceTick(sequenceTick));

        // Ticks 0 to 161 re-aim every step, including the firing tick itself, so the beam goes
        // wherever the last aim put it; a failed aim stops the attack before the tick is advanced.
        if (isPreFireAimTick(sequenceTick)) {
            if (!this.updatePreFireAim(level)) {
                this.cancelAttackAfterTargetLoss();
                return;
            }
        }

        // Tick 0 starts the sound, tick 161 fires the beam and tick 210 applies the impact at the
        // same stored beam target; all other ticks only update the phase.
        if (sequenceTick == SEQUENCE_START_TICK) {
            this.playSound(ModSounds.ATTACK_SEQUENCE.get(), 1.0f, 1.0f);
        } else if (isDestructiveBeamTick(sequenceTick)) {
            RamielBeam.fire(level, this, this.getBeamOrigin(), this.getBeamTarget());
            // Must run right after firing so it compares the fallback with the target actually
            // fired at.
            this.commitVillageStrikeIfFiredAtFallback();
        } else if (sequenceTick == IMPACT_EXPLOSION_TICK) {
            RamielBeam.impact(level, this, this.getBeamTarget());
        }

        this.setSequenceTick(sequenceTick + 1);
    }

    /**
     * True only when no sequence is running and the cooldown has run out.
     */
    public boolean canBeginAttack() {
        return !this.isAttackSequenceActive() && this.attackCooldown <= 0;
    }

    /**
     * Returns false for a null or dead target; otherwise sets it as the mob's target and aims at
     * its eyes without a fixed fallback, so losing it can cancel the attack.
     */
    public boolean beginAttack(final LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }

        this.setTarget(target);
        return this.beginAttackAt(target.getEyePosition(), false, false);
    }

    /**
     * Fixed-point attack without village bookkeeping.
     */
    public boolean beginAttackAt(final Vec3 target) {
        return this.beginAttackAt(target, true, false);
    }

    /**
     * Returns false, leaving all state alone, when an attack is running, the cooldown is not over,
     * or any coordinate is NaN or infinite.
     */
    private boolean beginAttackAt(final Vec3 target, final boolean fixedTarget, final boolean villageAttack) {
        if (!this.canBeginAttack() || !isFinite(target)) {
            return false;
        }

        // The stored beam target and the fallback both use the clamped point, so a fallback later
        // compared against the fired target matches exactly.
        final Vec3 clampedTarget = this.clampTargetToRange(target);
        this.setBeamTarget(clampedTarget);
        this.fixedAttackTarget = fixedTarget;
        this.fixedAttackFallback = fixedTarget ? clampedTarget : null;
        this.activeVillageAttack = villageAttack;
        // A non-village attack drops any prepared village point; a village attack keeps the one
        // set by getAttackableVillagePoint, so that must be called first.
        if (!villageAttack) {
            this.preparedVillageBombardmentIndex = -1;
            this.preparedVillageBombardmentResetsCycle = false;
        }
        this.setSequenceTick(SEQUENCE_START_TICK);
        this.setAttackPhase(RamielAttackPhase.FOCUSING);
        return true;
    }

    public boolean beginVillageAttack(final Vec3 target) {
        return this.beginAttackAt(target, true, true);
    }

    /**
     * Same reset as cancelAttackAfterTargetLoss except for the cooldown, which here is the full
     * 900 ticks.
     */
    private void finishAttack() {
        this.setAttackPhase(RamielAttackPhase.IDLE);
        this.setSequenceTick(-1);
        this.fixedAttackTarget = false;
        this.fixedAttackFallback = null;
        this.activeVillageAttack = false;
        this.preparedVillageBombardmentIndex = -1;
        this.preparedVillageBombardmentResetsCycle = false;
        this.attackCooldown = ATTACK_COOLDOWN_TICKS;
    }

    private void cancelAttackAfterTargetLoss() {
        this.setAttackPhase(RamielAttackPhase.IDLE);
        this.setSequenceTick(-1);
        this.fixedAttackTarget = false;
        this.fixedAttackFallback = null;
        this.activeVillageAttack = false;
        this.preparedVillageBombardmentIndex = -1;
        this.preparedVillageBombardmentResetsCycle = false;
        // Short retry delay instead of the full cooldown, since no beam was fired.
        this.attackCooldown = LOST_TARGET_RETRY_TICKS;
    }

    /**
     * Pulls a point back along the line from the beam origin to at most 768 blocks; a point 1000
     * blocks away in one direction ends up 768 blocks away in the same direction.
     */
    private Vec3 clampTargetToRange(final Vec3 target) {
        final Vec3 origin = this.getBeamOrigin();
        final Vec3 offset = target.subtract(origin);
        final double length = offset.length();
        if (length <= MAX_TARGET_RANGE || length < 1.0e-5) {
            return target;
        }
        return origin.add(offset.scale(MAX_TARGET_RANGE / length));
    }

    private static boolean isFinite(final Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * Other Ramiel entities and dead targets are never attackable; players need survival-like
     * status outside Peaceful, and every other entity uses canBeSeenAsEnemy.
     */
    @Override
    public boolean canAttack(final LivingEntity target) {
        if (target == this || target instanceof RamielEntity || !target.isAlive()) {
            return false;
        }
        if (target instanceof final Player player) {
            return !player.isSpectator() && this.level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return target.canBeSeenAsEnemy();
    }

    @Override
    @Nullable
    protected LivingEntity asValidTarget(@Nullable final LivingEntity target) {
        // Players are validated by canAttack(), which owns the peaceful/spectator rules,
        // instead of the default filter.
        if (target instanceof Player) {
            return this.canAttack(target) ? target : null;
        }
        return super.asValidTarget(target);
    }

    /**
     * Both overloads test only XZ distance, so height does not matter here.
     */
    public boolean isWithinAcquisitionRange(final LivingEntity target) {
        return target != null && this.isWithinHorizontalRange(target.position(), ACQUISITION_RANGE);
    }

    public boolean isWithinAcquisitionRange(final Vec3 point) {
        return this.isWithinHorizontalRange(point, ACQUISITION_RANGE);
    }

    public boolean isWithinSecondaryTargetRange(final LivingEntity target) {
        return target != null && this.isWithinHorizontalRange(target.position(), SECONDARY_TARGET_RANGE);
    }

    /**
     * A detected player is a live, attackable player within 512 blocks horizontally; it does not
     * check the 3D beam range.
     */
    public boolean isDetectedPlayer(final LivingEntity target) {
        return target instanceof Player
                && target.isAlive()
                && this.canAttack(target)
                && this.isWithinAcquisitionRange(target);
    }

    /**
     * Returns the detected player closest in XZ, or null; with requireAttackEnvelope true, players
     * outside the laser envelope are skipped as well.
     */
    @Nullable
    public Player findPriorityPlayer(final Iterable<? extends Player> players, final boolean requireAttackEnvelope) {
        Player closest = null;
        double closestHorizontalDistanceSqr = Double.POSITIVE_INFINITY;
        for (final Player candidate : players) {
            if (!this.isDetectedPlayer(candidate)
                    || requireAttackEnvelope && !this.isWithinLaserAttackEnvelope(candidate)) {
                continue;
            }
            final double dx = this.getX() - candidate.getX();
            final double dz = this.getZ() - candidate.getZ();
            final double horizontalDistanceSqr = dx * dx + dz * dz;
            if (horizontalDistanceSqr < closestHorizontalDistanceSqr) {
                closest = candidate;
                closestHorizontalDistanceSqr = horizontalDistanceSqr;
            }
        }
        return closest;
    }

    /**
     * Each tick the closest detected player replaces any target; if none is detected, only a
     * player target is cleared, and raider or mob targets are left in place.
     */
    private void prioritizePlayerTarget(final ServerLevel level) {
        final Player priorityPlayer = this.findPriorityPlayer(level.players(), false);
        if (priorityPlayer != null) {
            if (this.getTarget() != priorityPlayer) {
                this.setTarget(priorityPlayer);
            }
        } else if (this.getTarget() instanceof Player) {
            this.setTarget(null);
        }
    }

    /**
     * Returns true after pointing the beam target at something, false when the attack should be
     * cancelled; the checks go in strict priority order.
     */
    boolean updatePreFireAim(final ServerLevel level) {
        Player priorityPlayer = this.findPriorityPlayer(level.players(), true);
        LivingEntity currentTarget = this.getTarget();
        if (priorityPlayer == null
                && currentTarget instanceof final Player currentPlayer
                && this.isDetectedPlayer(currentPlayer)
                && this.isWithinLaserAttackEnvelope(currentPlayer)) {
            priorityPlayer = currentPlayer;
        }

        // Closest player in the envelope, or else the current player target if it is still in the
        // envelope, always wins over raiders and fixed points.
        if (priorityPlayer != null) {
            this.setTarget(priorityPlayer);
            this.setBeamTarget(this.clampTargetToRange(priorityPlayer.getEyePosition()));
            return true;
        }

        // A detected player outside the envelope becomes the target and cancels the attack, so the
        // next attempt can aim at that player.
        Player detectedPlayer = this.findPriorityPlayer(level.players(), false);
        if (detectedPlayer != null) {
            this.setTarget(detectedPlayer);
            return false;
        }

        // The target is read again because the player branches above may have changed it.
        currentTarget = this.getTarget();
        if (currentTarget != null && this.isStrategicRaider(currentTarget) && this.isWithinLaserAttackEnvelope(currentTarget)) {
            this.setBeamTarget(this.clampTargetToRange(currentTarget.getEyePosition()));
            return true;
        }

        // A fixed or village attack keeps firing at its stored point once no player or raider in
        // range remains.
        if (this.fixedAttackTarget && this.fixedAttackFallback != null) {
            this.setBeamTarget(this.fixedAttackFallback);
            return true;
        }

        // Last resort for other mobs: within 97 blocks horizontally and inside the laser envelope.
        if (currentTarget != null
                && currentTarget.isAlive()
                && this.isWithinSecondaryTargetRange(currentTarget)
                && this.isWithinLaserAttackEnvelope(currentTarget)) {
            this.setBeamTarget(this.clampTargetToRange(currentTarget.getEyePosition()));
            return true;
        }
        return false;
    }

    /**
     * A live, attackable raider within 768 blocks horizontally.
     */
    public boolean isStrategicRaider(final LivingEntity target) {
        return target instanceof Raider
                && target.isAlive()
                && this.canAttack(target)
                && this.isWithinHorizontalRange(target.position(), RAIDER_PURSUIT_RANGE);
    }

    /**
     * NaN or infinite points are never in range; the check is inclusive, so a point exactly at the
     * range passes.
     */
    private boolean isWithinHorizontalRange(final Vec3 point, final double range) {
        if (!isFinite(point)) {
            return false;
        }
        final double dx = this.getX() - point.x;
        final double dz = this.getZ() - point.z;
        return dx * dx + dz * dz <= range * range;
    }

    /**
     * Measures XZ from the entity position but 3D from the beam origin to the target's eyes.
     */
    public boolean isWithinLaserAttackEnvelope(final LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        final double dx = this.getX() - target.getX();
        final double dz = this.getZ() - target.getZ();
        return dx * dx + dz * dz <= LASER_ATTACK_HORIZONTAL_RANGE * LASER_ATTACK_HORIZONTAL_RANGE
                && this.getBeamOrigin().distanceToSqr(target.getEyePosition())
                <= LASER_ATTACK_MAX_DISTANCE * LASER_ATTACK_MAX_DISTANCE;
    }

    /**
     * True only when the current target is a detected player, which pauses village searching.
     */
    public boolean hasDetectedPlayer() {
        final LivingEntity target = this.getTarget();
        return target != null && this.isDetectedPlayer(target);
    }

    @Nullable
    public BlockPos getVillageTarget() {
        return this.villageTarget;
    }

    /**
     * Returns null and drops any prepared point when there is no village target, its block is not
     * loaded, or the level is not a server level.
     */
    @Nullable
    public Vec3 getAttackableVillagePoint() {
        final BlockPos target = this.villageTarget;
        if (target == null || !this.level().isLoaded(target)) {
            this.preparedVillageBombardmentIndex = -1;
            this.preparedVillageBombardmentResetsCycle = false;
            return null;
        }
        if (this.level() instanceof final ServerLevel serverLevel) {
            return this.selectVillageBombardmentPoint(serverLevel, target);
        }
        this.preparedVillageBombardmentIndex = -1;
        this.preparedVillageBombardmentResetsCycle = false;
        return null;
    }

    /**
     * Picks a strike point near the anchor and stores its pattern index for
     * commitPreparedVillageStrike; returns null when the anchor is more than 512 blocks away
     * horizontally or no point qualifies.
     */
    @Nullable
    Vec3 selectVillageBombardmentPoint(final ServerLevel level, final BlockPos anchor) {
        if (!this.isWithinHorizontalRange(Vec3.atCenterOf(anchor), ACQUISITION_RANGE)) {
            this.preparedVillageBombardmentIndex = -1;
            this.preparedVillageBombardmentResetsCycle = false;
            return null;
        }

        // First looks only at pattern points not yet used in this cycle; if none is reachable, it
        // scans all 64 again and marks the choice as starting a new cycle.
        VillageBombardmentSelection selection = this.findVillageBombardmentSelection(level, anchor, true);
        boolean resetsCycle = false;
        if (selection == null) {
            selection = this.findVillageBombardmentSelection(level, anchor, false);
            resetsCycle = selection != null;
        }
        if (selection == null) {
            this.preparedVillageBombardmentIndex = -1;
            this.preparedVillageBombardmentResetsCycle = false;
            return null;
        }
        this.preparedVillageBombardmentIndex = selection.patternIndex();
        this.preparedVillageBombardmentResetsCycle = resetsCycle;
        return selection.point();
    }

    /**
     * Scans all 64 pattern indices starting from villageBombardmentIndex and returns the first
     * loaded, reachable point at least 56 blocks from every recent strike, or else the reachable
     * point farthest from them.
     */
    @Nullable
    private VillageBombardmentSelection findVillageBombardmentSelection(
            final ServerLevel level,
            final BlockPos anchor,
            final boolean requireUnusedPatternPoint
    ) {
        Vec3 bestFallback = null;
        int bestFallbackIndex = -1;
        double bestFallbackSeparationSqr = -1.0;
        for (int attempt = 0; attempt < VILLAGE_BOMBARDMENT_PATTERN_SIZE; attempt++) {
            final int patternIndex = Math.floorMod(
                    this.villageBombardmentIndex + attempt,
                    VILLAGE_BOMBARDMENT_PATTERN_SIZE
            );
            // Skips index n when bit n of the used mask is set.
            if (requireUnusedPatternPoint && (this.villageBombardmentUsedMask & (1L << patternIndex)) != 0L) {
                continue;
            }
            final Vec3 point = this.getVillageBombardmentPoint(level, anchor, patternIndex);
            if (point == null || !this.isWithinVillageAttackRange(point)) {
                continue;
            }
            // With no recent strikes this distance is positive infinity, so the first reachable
            // point is taken.
            final double separationSqr = this.distanceToClosestRecentVillageStrikeSqr(point);
            if (separationSqr >= VILLAGE_STRIKE_MIN_SEPARATION * VILLAGE_STRIKE_MIN_SEPARATION) {
                return new VillageBombardmentSelection(point, patternIndex);
            }
            // The strict > keeps the earliest index among equally spaced fallbacks.
            if (separationSqr > bestFallbackSeparationSqr) {
                bestFallback = point;
                bestFallbackIndex = patternIndex;
                bestFallbackSeparationSqr = separationSqr;
            }
        }
        return bestFallback == null ? null : new VillageBombardmentSelection(bestFallback, bestFallbackIndex);
    }

    @Nullable
    Vec3 getVillageBombardmentPoint(final ServerLevel level, final BlockPos anchor, final int patternIndex) {
        final BlockPos column = getVillageBombardmentColumn(anchor, patternIndex);
        if (!level.isLoaded(column)) {
            return null;
        }
        final int surfaceY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                column.getX(),
                column.getZ()
        );
        return new Vec3(column.getX() + 0.5, surfaceY - 0.5, column.getZ() + 0.5);
    }

    /**
     * Places index i on a sunflower spiral around the anchor's block center, keeping the anchor's
     * Y; only X and Z are used later.
     */
    static BlockPos getVillageBombardmentColumn(final BlockPos anchor, final int patternIndex) {
        final double angle = patternIndex * VILLAGE_BOMBARDMENT_GOLDEN_ANGLE;
        // Index 0 gives (0 + 0.5) / 64 = 0.0078125 and index 63 gives 63.5 / 64 = 0.9921875.
        final double areaProgress = (Math.floorMod(patternIndex, VILLAGE_BOMBARDMENT_PATTERN_SIZE) + 0.5)
                / VILLAGE_BOMBARDMENT_PATTERN_SIZE;
        // Taking the square root spreads points evenly by area across the ring: index 0 lands
        // about 34.6 blocks out and index 63 about 143.5 blocks out.
        final double radius = Mth.lerp(
                Math.sqrt(areaProgress),
                VILLAGE_BOMBARDMENT_MIN_RADIUS,
                VILLAGE_BOMBARDMENT_MAX_RADIUS
        );
        final int x = Mth.floor(anchor.getX() + 0.5 + Math.cos(angle) * radius);
        final int z = Mth.floor(anchor.getZ() + 0.5 + Math.sin(angle) * radius);
        return new BlockPos(x, anchor.getY(), z);
    }

    /**
     * Squared XZ distance to the nearest queued strike, or positive infinity when the queue is
     * empty.
     */
    private double distanceToClosestRecentVillageStrikeSqr(final Vec3 point) {
        double closestDistanceSqr = Double.POSITIVE_INFINITY;
        for (final Vec3 recent : this.recentVillageStrikes) {
            final double dx = point.x - recent.x;
            final double dz = point.z - recent.z;
            closestDistanceSqr = Math.min(closestDistanceSqr, dx * dx + dz * dz);
        }
        return closestDistanceSqr;
    }

    /**
     * Called on the beam tick; a village attack counts as a strike only when the fired target is
     * within 0.001 blocks of the stored fallback, which fails when re-aiming switched to a player,
     * raider or mob.
     */
    void commitVillageStrikeIfFiredAtFallback() {
        if (!this.activeVillageAttack) {
            return;
        }
        final Vec3 fallback = this.fixedAttackFallback;
        final Vec3 firedTarget = this.getBeamTarget();
        if (fallback == null || !(fallback.distanceToSqr(firedTarget) <= 1.0e-6)) {
            // The cycle and separation queue advance only when the fixed village point
            // was actually fired at.
            this.activeVillageAttack = false;
            this.preparedVillageBombardmentIndex = -1;
            this.preparedVillageBombardmentResetsCycle = false;
        } else {
            this.commitPreparedVillageStrike(firedTarget);
        }
    }

    /**
     * Returns without recording anything when the target has a NaN or infinite coordinate.
     */
    void commitPreparedVillageStrike(final Vec3 target) {
        if (!isFinite(target)) {
            this.activeVillageAttack = false;
            this.preparedVillageBombardmentIndex = -1;
            this.preparedVillageBombardmentResetsCycle = false;
            return;
        }

        // Uses the prepared index when there is one, otherwise the current scan start; the next
        // scan then starts one step later, so index 63 wraps to 0.
        final int usedPatternIndex = this.preparedVillageBombardmentIndex >= 0
                ? this.preparedVillageBombardmentIndex
                : this.villageBombardmentIndex;
        this.villageBombardmentIndex = Math.floorMod(
                usedPatternIndex + 1,
                VILLAGE_BOMBARDMENT_PATTERN_SIZE
        );
        // The mask is cleared before the new bit is set, so a reset cycle starts with only the
        // index just used marked.
        if (this.preparedVillageBombardmentResetsCycle) {
            this.villageBombardmentUsedMask = 0L;
        }
        this.villageBombardmentUsedMask |= 1L << usedPatternIndex;
        // Queue keeps insertion order; once it holds more than 8 entries the oldest are dropped.
        this.recentVillageStrikes.addLast(target);
        while (this.recentVillageStrikes.size() > VILLAGE_RECENT_STRIKE_LIMIT) {
            this.recentVillageStrikes.removeFirst();
        }

        this.activeVillageAttack = false;
        this.preparedVillageBombardmentIndex = -1;
        this.preparedVillageBombardmentResetsCycle = false;
        // Clearing the village and zeroing the cooldown makes the next update search again, and
        // the new strike position now counts against nearby villages.
        this.villageTarget = null;
        this.villageSearchCooldown = 0;
    }

    /**
     * Same limits as isWithinLaserAttackEnvelope, applied to a point rather than a living target's
     * eyes.
     */
    public boolean isWithinVillageAttackRange(final Vec3 point) {
        if (!isFinite(point)) {
            return false;
        }
        final double dx = this.getX() - point.x;
        final double dz = this.getZ() - point.z;
        return dx * dx + dz * dz <= LASER_ATTACK_HORIZONTAL_RANGE * LASER_ATTACK_HORIZONTAL_RANGE
                && this.getBeamOrigin().distanceToSqr(point)
                <= LASER_ATTACK_MAX_DISTANCE * LASER_ATTACK_MAX_DISTANCE;
    }

    /**
     * Lets callers request a village update; the once-per-tick guard in updateVillageTarget keeps
     * it from counting down twice in one tick.
     */
    public void refreshVillageTargetIfDue() {
        if (this.level() instanceof final ServerLevel serverLevel) {
            this.updateVillageTarget(serverLevel);
        }
    }

    private void updateVillageTarget(final ServerLevel level) {
        if (this.lastVillageUpdateTick == this.tickCount) {
            return;
        }
        this.lastVillageUpdateTick = this.tickCount;

        // While a player is detected no search happens, and the cooldown is zeroed so a search
        // runs as soon as the player is gone.
        if (this.hasDetectedPlayer()) {
            this.villageSearchCooldown = 0;
            return;
        }
        if (this.villageSearchCooldown > 0) {
            this.villageSearchCooldown--;
            return;
        }

        // The cooldown is reset before the checks, so both keeping the old village and searching
        // anew wait another 200 ticks.
        this.villageSearchCooldown = VILLAGE_SEARCH_INTERVAL_TICKS;
        final PoiManager poiManager = level.getPoiManager();
        // The current village is kept while its block is loaded, it is within 768 blocks
        // horizontally, and its point of interest is still of a village type.
        if (this.villageTarget != null
                && level.isLoaded(this.villageTarget)
                && this.isWithinHorizontalRange(Vec3.atCenterOf(this.villageTarget), RAIDER_PURSUIT_RANGE)
                && poiManager.getType(this.villageTarget).filter(type -> type.is(PoiTypeTags.VILLAGE)).isPresent()) {
            return;
        }

        this.villageTarget = this.findClosestLoadedVillage(level, poiManager);
    }

    /**
     * Looks at village points of interest in loaded chunks within 768 blocks horizontally and
     * returns the closest by a four-tier preference, or null when there are none.
     */
    @Nullable
    private BlockPos findClosestLoadedVillage(final ServerLevel level, final PoiManager poiManager) {
        final BlockPos center = this.blockPosition();
        final int centerChunkX = SectionPos.blockToSectionCoord(center.getX());
        final int centerChunkZ = SectionPos.blockToSectionCoord(center.getZ());
        // 768 / 16 + 1 = 49, so a 99x99 chunk square is walked, covering the circular radius with
        // a chunk of margin.
        final int chunkRadius = Math.floorDiv(VILLAGE_SEARCH_RADIUS, 16) + 1;
        final double radiusSqr = VILLAGE_SEARCH_RADIUS * (double) VILLAGE_SEARCH_RADIUS;

        double closestFreshOccupiedDistance = Double.POSITIVE_INFINITY;
        double closestFreshAnyDistance = Double.POSITIVE_INFINITY;
        double closestOccupiedDistance = Double.POSITIVE_INFINITY;
        double closestAnyDistance = Double.POSITIVE_INFINITY;
        BlockPos closestFreshOccupied = null;
        BlockPos closestFreshAny = null;
        BlockPos closestOccupied = null;
        BlockPos closestAny = null;

        for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
            for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
                // Chunks that are not loaded are skipped, so villages in them are never found.
                if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) {
                    continue;
                }

                // The stream is closed by try-with-resources once the chunk has been read.
                try (final Stream<PoiRecord> records = poiManager.getInChunk(
                        type -> type.is(PoiTypeTags.VILLAGE),
                        new ChunkPos(chunkX, chunkZ),
                        PoiManager.Occupancy.ANY
                )) {
                    final Iterator<PoiRecord> iterator = records.iterator();
                    while (iterator.hasNext()) {
                        final PoiRecord record = iterator.next();
                        final BlockPos candidate = record.getPos();
                        final double dx = candidate.getX() + 0.5 - this.getX();
                        final double dz = candidate.getZ() + 0.5 - this.getZ();
                        final double distanceSqr = dx * dx + dz * dz;
                        // The XZ distance is measured to the block center; the chunk square
                        // reaches past the circle, so corner points are dropped here.
                        if (distanceSqr > radiusSqr) {
                            continue;
                        }

                        // A candidate is fresh when it is at least 56 blocks from every queued
                        // strike.
                        final boolean fresh = this.distanceToClosestRecentVillageStrikeSqr(Vec3.atCenterOf(candidate))
                                >= VILLAGE_STRIKE_MIN_SEPARATION * VILLAGE_STRIKE_MIN_SEPARATION;
                        if (fresh && distanceSqr < closestFreshAnyDistance) {
                            closestFreshAnyDistance = distanceSqr;
                            closestFreshAny = candidate;
                        }
                        if (fresh && record.isOccupied() && distanceSqr < closestFreshOccupiedDistance) {
                            closestFreshOccupiedDistance = distanceSqr;
                            closestFreshOccupied = candidate;
                        }

                        if (distanceSqr < closestAnyDistance) {
                            closestAnyDistance = distanceSqr;
                            closestAny = candidate;
                        }
                        if (record.isOccupied() && distanceSqr < closestOccupiedDistance) {
                            closestOccupiedDistance = distanceSqr;
                            closestOccupied = candidate;
                        }
                    }
                }
            }
        }

        // Villages away from recent strikes are preferred; within each group occupied ones come first.
        if (closestFreshOccupied != null) {
            return closestFreshOccupied;
        }
        if (closestFreshAny != null) {
            return closestFreshAny;
        }
        return closestOccupied != null ? closestOccupied : closestAny;
    }

    /**
     * Returns the Y at which the sphere bottom sits 32 blocks above the highest loaded terrain
     * sample: terrain 70 gives 70 + 32 + 48 - 2 = 148.
     */
    public double getMinimumHoverYAt(final double centerX, final double centerZ) {
        int highestTerrainY = this.level().getMinY();
        boolean sampledTerrain = false;
        final int baseX = Mth.floor(centerX);
        final int baseZ = Mth.floor(centerZ);

        for (int offsetX = -TERRAIN_SAMPLE_RADIUS; offsetX <= TERRAIN_SAMPLE_RADIUS; offsetX += TERRAIN_SAMPLE_SPACING) {
            for (int offsetZ = -TERRAIN_SAMPLE_RADIUS; offsetZ <= TERRAIN_SAMPLE_RADIUS; offsetZ += TERRAIN_SAMPLE_SPACING) {
                final int sampleX = baseX + offsetX;
                final int sampleZ = baseZ + offsetZ;
                final int chunkX = SectionPos.blockToSectionCoord(sampleX);
                final int chunkZ = SectionPos.blockToSectionCoord(sampleZ);
                if (!this.level().getChunkSource().hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                sampledTerrain = true;
                highestTerrainY = Math.max(
                        highestTerrainY,
                        this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sampleX, sampleZ)
                );
            }
        }
        // With no loaded sample chunk, the current Y is returned, so neither the altitude check
        // nor clearance moves the mob.
        if (!sampledTerrain) {
            return this.getY();
        }
        return highestTerrainY + MIN_GROUND_CLEARANCE + VISUAL_RADIUS - VISUAL_CENTER_Y;
    }

    /**
     * Teleports straight up to the safe height and zeroes velocity; a mob already high enough is
     * not moved.
     */
    private void raiseToSafeInitialAltitude() {
        final double safeY = this.getMinimumHoverYAt(this.getX(), this.getZ());
        if (this.getY() < safeY) {
            this.setPos(this.getX(), safeY, this.getZ());
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(
            final ServerLevelAccessor level,
            final DifficultyInstance difficulty,
            final EntitySpawnReason spawnReason,
            @Nullable final SpawnGroupData groupData
    ) {
        final SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnReason, groupData);
        // Fixes altitude at spawn and sets the flag so the first AI step does not do it again.
        this.raiseToSafeInitialAltitude();
        this.initialAltitudeChecked = true;
        return result;
    }

    /**
     * True only if all 49 sample chunks around the point are loaded.
     */
    public boolean isHoverTerrainLoadedAt(final double centerX, final double centerZ) {
        final int baseX = Mth.floor(centerX);
        final int baseZ = Mth.floor(centerZ);
        for (int offsetX = -TERRAIN_SAMPLE_RADIUS; offsetX <= TERRAIN_SAMPLE_RADIUS; offsetX += TERRAIN_SAMPLE_SPACING) {
            for (int offsetZ = -TERRAIN_SAMPLE_RADIUS; offsetZ <= TERRAIN_SAMPLE_RADIUS; offsetZ += TERRAIN_SAMPLE_SPACING) {
                final int sampleX = baseX + offsetX;
                final int sampleZ = baseZ + offsetZ;
                if (!this.level().getChunkSource().hasChunk(
                        SectionPos.blockToSectionCoord(sampleX),
                        SectionPos.blockToSectionCoord(sampleZ)
                )) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Pushes the mob up smoothly rather than teleporting it, and never slows an upward motion that
     * is already faster.
     */
    private void maintainGroundClearance() {
        final double minimumY = this.getMinimumHoverYAt(this.getX(), this.getZ());
        if (this.getY() >= minimumY) {
            return;
        }
        final Vec3 velocity = this.getDeltaMovement();
        // Ascent speed is 4% of the gap, kept within 0.1 and 0.45: 1 block below gives 0.1, 5
        // below gives 0.2, and 20 below gives 0.8 capped to 0.45.
        final double ascent = Mth.clamp((minimumY - this.getY()) * 0.04, 0.1, EMERGENCY_ASCENT_SPEED);
        this.setDeltaMovement(velocity.x, Math.max(velocity.y, ascent), velocity.z);
    }

    /**
     * Raider and general mob targets must be alive, not removed, not a player and not another
     * Ramiel.
     */
    static boolean isValidSecondaryTarget(final LivingEntity candidate, final ServerLevel level) {
        return candidate.isAlive()
                && !candidate.isRemoved()
                && !(candidate instanceof Player)
                && !(candidate instanceof RamielEntity);
    }

    /**
     * Maps ticks to phases: 0-30 FOCUSING, 31-101 TRANSFORMING, 102-160 CHARGING, 161-178 FIRING,
     * 179-210 IMPACT, 211-223 AFTERMATH, 224-288 CLOSING; negative ticks and 289 or more give
     * IDLE.
     */
    public static RamielAttackPhase phaseForSequenceTick(final int sequenceTick) {
        if (sequenceTick < 0 || sequenceTick >= SEQUENCE_END_TICK) {
            return RamielAttackPhase.IDLE;
        }
        if (sequenceTick < MORPH_START_TICK) {
            return RamielAttackPhase.FOCUSING;
        }
        if (sequenceTick < CORE_REVEAL_TICK) {
            return RamielAttackPhase.TRANSFORMING;
        }
        if (sequenceTick <= CHARGE_PEAK_TICK) {
            return RamielAttackPhase.CHARGING;
        }
        if (sequenceTick <= FLASH_END_TICK) {
            return RamielAttackPhase.FIRING;
        }
        if (sequenceTick <= IMPACT_EXPLOSION_TICK) {
            return RamielAttackPhase.IMPACT;
        }
        if (sequenceTick < CLOSING_START_TICK) {
            return RamielAttackPhase.AFTERMATH;
        }
        return RamielAttackPhase.CLOSING;
    }

    static boolean isDestructiveBeamTick(final int sequenceTick) {
        return sequenceTick == BEAM_FIRE_TICK;
    }

    /**
     * Both this and shouldRestartInterruptedAttack cover ticks 0 to 161, the span where the beam
     * has not yet been fired in a completed step.
     */
    static boolean isPreFireAimTick(final int sequenceTick) {
        return sequenceTick >= SEQUENCE_START_TICK && sequenceTick <= BEAM_FIRE_TICK;
    }

    static boolean shouldRestartInterruptedAttack(final int savedSequenceTick) {
        return savedSequenceTick >= SEQUENCE_START_TICK && savedSequenceTick <= BEAM_FIRE_TICK;
    }

    public RamielAttackPhase getAttackPhase() {
        return RamielAttackPhase.fromId(this.entityData.get(DATA_ATTACK_PHASE));
    }

    private void setAttackPhase(final RamielAttackPhase phase) {
        this.entityData.set(DATA_ATTACK_PHASE, phase.id());
    }

    public int getSequenceTick() {
        return this.entityData.get(DATA_SEQUENCE_TICK);
    }

    private void setSequenceTick(final int sequenceTick) {
        this.entityData.set(DATA_SEQUENCE_TICK, sequenceTick);
    }

    public boolean isAttackSequenceActive() {
        return this.getSequenceTick() >= 0;
    }

    /**
     * Center of the collision box, VISUAL_CENTER_Y above the feet.
     */
    public Vec3 getBeamOrigin() {
        return this.getBoundingBox().getCenter();
    }

    /**
     * Builds a new Vec3 on each call from the synced long bits.
     */
    public Vec3 getBeamTarget() {
        return new Vec3(
                Double.longBitsToDouble(this.entityData.get(DATA_BEAM_TARGET_X)),
                Double.longBitsToDouble(this.entityData.get(DATA_BEAM_TARGET_Y)),
                Double.longBitsToDouble(this.entityData.get(DATA_BEAM_TARGET_Z))
        );
    }

    /**
     * Writes three synced entries, one per axis.
     */
    private void setBeamTarget(final Vec3 target) {
        this.entityData.set(DATA_BEAM_TARGET_X, Double.doubleToRawLongBits(target.x));
        this.entityData.set(DATA_BEAM_TARGET_Y, Double.doubleToRawLongBits(target.y));
        this.entityData.set(DATA_BEAM_TARGET_Z, Double.doubleToRawLongBits(target.z));
    }

    /**
     * All movement goes through travelFlying.
     */
    @Override
    public void travel(final Vec3 travelVector) {
        this.travelFlying(travelVector, 0.02F);
    }

    @Override
    protected void checkFallDamage(final double y, final boolean onGround, final BlockState state, final BlockPos pos) {
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Far-away despawn is off, matching the persistence set in the constructor.
     */
    @Override
    public boolean removeWhenFarAway(final double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected float getSoundVolume() {
        return 16.0F;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 20 * 12;
    }

    /**
     * Stores live state as-is; reading decides what an interrupted sequence becomes.
     */
    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt(TAG_SEQUENCE_TICK, this.getSequenceTick());
        output.putInt(TAG_ATTACK_COOLDOWN, this.attackCooldown);
        final Vec3 beamTarget = this.getBeamTarget();
        output.putDouble(TAG_BEAM_TARGET_X, beamTarget.x);
        output.putDouble(TAG_BEAM_TARGET_Y, beamTarget.y);
        output.putDouble(TAG_BEAM_TARGET_Z, beamTarget.z);
        output.putBoolean(TAG_FIXED_ATTACK_TARGET, this.fixedAttackTarget);
        // When no fallback exists the beam target is written in its place, so the keys are always
        // present.
        final Vec3 fallbackTarget = this.fixedAttackFallback != null ? this.fixedAttackFallback : beamTarget;
        output.putDouble(TAG_FALLBACK_TARGET_X, fallbackTarget.x);
        output.putDouble(TAG_FALLBACK_TARGET_Y, fallbackTarget.y);
        output.putDouble(TAG_FALLBACK_TARGET_Z, fallbackTarget.z);
        output.putInt(TAG_VILLAGE_BOMBARDMENT_INDEX, this.villageBombardmentIndex);
        output.putLong(TAG_VILLAGE_BOMBARDMENT_USED_MASK, this.villageBombardmentUsedMask);
        output.putBoolean(TAG_ACTIVE_VILLAGE_ATTACK, this.activeVillageAttack);
        output.putInt(TAG_PREPARED_VILLAGE_BOMBARDMENT_INDEX, this.preparedVillageBombardmentIndex);
        output.putBoolean(TAG_PREPARED_VILLAGE_RESETS_CYCLE, this.preparedVillageBombardmentResetsCycle);
        // The count is written first so reading knows how many indexed entries to read.
        output.putInt(TAG_RECENT_VILLAGE_STRIKE_COUNT, this.recentVillageStrikes.size());
        int recentStrikeIndex = 0;
        for (final Vec3 recentStrike : this.recentVillageStrikes) {
            output.putDouble(TAG_RECENT_VILLAGE_STRIKE_X + recentStrikeIndex, recentStrike.x);
            output.putDouble(TAG_RECENT_VILLAGE_STRIKE_Y + recentStrikeIndex, recentStrike.y);
            output.putDouble(TAG_RECENT_VILLAGE_STRIKE_Z + recentStrikeIndex, recentStrike.z);
            recentStrikeIndex++;
        }
    }

    /**
     * Rebuilds state from a save, clamping and validating values so missing or odd data still
     * leaves a consistent mob.
     */
    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing data reads as -1, and values are clamped to -1..289 before the checks.
        final int savedSequenceTick = Mth.clamp(input.getIntOr(TAG_SEQUENCE_TICK, -1), -1, SEQUENCE_END_TICK);
        // A saved tick of 0 to 161 restarts the sequence at 0; 162 to 289 means the beam already
        // fired.
        final boolean restartInterruptedAttack = shouldRestartInterruptedAttack(savedSequenceTick);
        final boolean completedDestructiveTick = savedSequenceTick > BEAM_FIRE_TICK
                && savedSequenceTick <= SEQUENCE_END_TICK;
        // An attack saved after the beam fired resumes on the full cooldown; earlier
        // interruptions restart the sequence from tick zero.
        this.setSequenceTick(restartInterruptedAttack ? SEQUENCE_START_TICK : -1);
        this.setAttackPhase(restartInterruptedAttack ? RamielAttackPhase.FOCUSING : RamielAttackPhase.IDLE);
        // Saved cooldowns below zero become 0.
        this.attackCooldown = completedDestructiveTick
                ? ATTACK_COOLDOWN_TICKS
                : Math.max(0, input.getIntOr(TAG_ATTACK_COOLDOWN, 0));
        // Fixed-target and village flags survive only if the attack restarts.
        this.fixedAttackTarget = restartInterruptedAttack && input.getBooleanOr(TAG_FIXED_ATTACK_TARGET, false);
        // Without saved coordinates the beam target defaults to the mob's own beam origin height.
        final Vec3 savedBeamTarget = new Vec3(
                input.getDoubleOr(TAG_BEAM_TARGET_X, this.getX()),
                input.getDoubleOr(TAG_BEAM_TARGET_Y, this.getY() + VISUAL_CENTER_Y),
                input.getDoubleOr(TAG_BEAM_TARGET_Z, this.getZ())
        );
        this.setBeamTarget(savedBeamTarget);
        // The fallback defaults to the saved beam target and is kept only for a fixed-target
        // restart.
        this.fixedAttackFallback = this.fixedAttackTarget
                ? new Vec3(
                input.getDoubleOr(TAG_FALLBACK_TARGET_X, savedBeamTarget.x),
                input.getDoubleOr(TAG_FALLBACK_TARGET_Y, savedBeamTarget.y),
                input.getDoubleOr(TAG_FALLBACK_TARGET_Z, savedBeamTarget.z)
        )
                : null;
        // floorMod keeps any saved index in 0..63, so -1 becomes 63.
        this.villageBombardmentIndex = Math.floorMod(
                input.getIntOr(TAG_VILLAGE_BOMBARDMENT_INDEX, 0),
                VILLAGE_BOMBARDMENT_PATTERN_SIZE
        );
        this.villageBombardmentUsedMask = input.getLongOr(TAG_VILLAGE_BOMBARDMENT_USED_MASK, 0L);
        // A village attack survives only when the restarted attack also has a fixed target.
        this.activeVillageAttack = restartInterruptedAttack
                && this.fixedAttackTarget
                && input.getBooleanOr(TAG_ACTIVE_VILLAGE_ATTACK, false);
        // A prepared index is kept only for a surviving village attack, and the cycle-reset flag
        // only when that index exists.
        final int savedPreparedVillageIndex = input.getIntOr(TAG_PREPARED_VILLAGE_BOMBARDMENT_INDEX, -1);
        this.preparedVillageBombardmentIndex = this.activeVillageAttack && savedPreparedVillageIndex >= 0
                ? Math.floorMod(savedPreparedVillageIndex, VILLAGE_BOMBARDMENT_PATTERN_SIZE)
                : -1;
        this.preparedVillageBombardmentResetsCycle = this.activeVillageAttack
                && this.preparedVillageBombardmentIndex >= 0
                && input.getBooleanOr(TAG_PREPARED_VILLAGE_RESETS_CYCLE, false);
        this.recentVillageStrikes.clear();
        // At most 8 entries are read even if the saved count is larger.
        final int recentStrikeCount = Mth.clamp(
                input.getIntOr(TAG_RECENT_VILLAGE_STRIKE_COUNT, 0),
                0,
                VILLAGE_RECENT_STRIKE_LIMIT
        );
        for (int recentStrikeIndex = 0; recentStrikeIndex < recentStrikeCount; recentStrikeIndex++) {
            final Vec3 recentStrike = new Vec3(
                    input.getDoubleOr(TAG_RECENT_VILLAGE_STRIKE_X + recentStrikeIndex, this.getX()),
                    input.getDoubleOr(TAG_RECENT_VILLAGE_STRIKE_Y + recentStrikeIndex, this.getY()),
                    input.getDoubleOr(TAG_RECENT_VILLAGE_STRIKE_Z + recentStrikeIndex, this.getZ())
            );
            // Entries with NaN or infinite coordinates are dropped.
            if (isFinite(recentStrike)) {
                this.recentVillageStrikes.addLast(recentStrike);
            }
        }
        // Forces a fresh altitude check on the first AI step after loading.
        this.initialAltitudeChecked = false;
        this.setNoGravity(true);
    }

    /**
     * Pairs a chosen strike point with its pattern index so both reach
     * selectVillageBombardmentPoint.
     */
    private record VillageBombardmentSelection(Vec3 point, int patternIndex) {
    }
}
