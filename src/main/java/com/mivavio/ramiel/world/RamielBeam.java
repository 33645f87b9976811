/*
 * Resolves a beam shot and its impact on the server. fire clamps the end point and damages and
 * ignites entities near the segment. When the mob griefing rule is on, it also carves a core
 * tunnel, blasts chain pockets where the beam crosses solid ground, and scorches a wider tube to
 * blackstone. impact clamps the hit point against the source's beam origin, sets off ten
 * explosions that leave blocks alone, and damages entities within 48 blocks; under mob griefing it
 * also destroys a sphere, scorches a shell and lights fires on exposed surfaces. Both return a
 * BeamResult tallied from one MutableCounts shared by every block pass of that call.
 */
package com.mivavio.ramiel.world;

import com.mivavio.ramiel.entity.RamielEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side implementation of Ramiel's beam and its impact.
 *
 * Block edits along the beam and around the impact are sampled and capped by fixed visit and edit limits.
 */
public final class RamielBeam {
  /**
   * Longest beam allowed; clampEnd pulls any farther request back onto this distance along the
   * same direction.
   */
  public static final double MAX_RANGE = 768.0;
  public static final double ENTITY_HIT_RADIUS = 12.0;
  public static final double BLOCK_CORE_RADIUS = 2.75;
  public static final double BLOCK_SCORCH_RADIUS = 7.0;
  public static final float BEAM_DAMAGE = 400.0F;
  public static final float IMPACT_DAMAGE = 600.0F;
  public static final int BURN_SECONDS = 30;
  public static final int IMPACT_BLAST_COUNT = 10;
  public static final float IMPACT_BLAST_POWER = 4.0F;
  public static final double IMPACT_INNER_RING_RADIUS = 4.0;
  public static final double IMPACT_OUTER_RING_RADIUS = 8.0;

  /**
   * Block particles passed to each impact explosion, with smoke weighted twice as heavily as poof.
   */
  private static final WeightedList<ExplosionParticleInfo> IMPACT_BLOCK_PARTICLES = WeightedList
          .<ExplosionParticleInfo>builder()
          .add(new ExplosionParticleInfo(ParticleTypes.POOF, 0.5F, 1.0F))
          .add(new ExplosionParticleInfo(ParticleTypes.SMOKE, 1.0F, 1.0F))
          .build();
  /**
   * Spacing in blocks between beam sample points, so a beam of length 30 gets ceil(30 / 0.75) = 40
   * steps and 41 points.
   */
  private static final double SAMPLE_STEP = 0.75;
  /**
   * Counted as distinct positions in the pass's visited set, including positions later rejected as
   * outside the radius.
   */
  private static final int MAX_BEAM_BLOCK_VISITS_PER_PASS = 128_000;
  private static final int MAX_BEAM_CORE_EDITS = 24_000;
  private static final int MAX_BEAM_SCORCH_EDITS = 24_000;
  private static final int MAX_BEAM_FIRES = 256;
  /**
   * Beams shorter than this get no chain pockets at all.
   */
  private static final double MIN_CHAIN_BEAM_LENGTH = 24.0;
  private static final double CHAIN_SCAN_STEP = 1.0;
  private static final double CHAIN_POCKET_SPACING = 12.0;
  private static final int MAX_CHAIN_POCKETS = 16;
  private static final double CHAIN_DESTROY_RADIUS = 6.0;
  private static final double CHAIN_SCORCH_RADIUS = 10.0;
  private static final int MAX_CHAIN_BLOCK_VISITS_PER_PASS = 160_000;
  private static final int MAX_CHAIN_DESTROY_EDITS = 16_000;
  private static final int MAX_CHAIN_SCORCH_EDITS = 20_000;

  /**
   * Impact radii are measured from the clamped center; blocks within 13 are destroyed, blocks
   * between 13 and 24 may be scorched.
   */
  private static final double IMPACT_DAMAGE_RADIUS = 48.0;
  private static final double IMPACT_DESTROY_RADIUS = 13.0;
  private static final double IMPACT_SCORCH_RADIUS = 24.0;
  private static final int MAX_IMPACT_BLOCK_VISITS = 60_000;
  private static final int MAX_IMPACT_CORE_EDITS = 10_000;
  private static final int MAX_IMPACT_SCORCH_EDITS = 30_000;
  private static final int MAX_IMPACT_FIRES = 768;

  private RamielBeam() {
  }

  /**
   * Entities are damaged regardless of game rules, and only block edits depend on mob griefing.
   * explosionsTriggered is always 0 for a beam.
   */
  public static BeamResult fire(ServerLevel level, RamielEntity source, Vec3 origin, Vec3 requestedEnd) {
    Vec3 end = clampEnd(origin, requestedEnd);
    // Also catches non-finite input, because clampEnd then returns the origin itself and nothing
    // is damaged or drawn.
    if (end.distanceToSqr(origin) < 1.0E-6) {
      return new BeamResult(end, 0, 0, 0, 0, 0);
    }

    int entitiesDamaged = damageEntitiesAlong(level, source, origin, end, ENTITY_HIT_RADIUS, BEAM_DAMAGE);
    BlockEditCounts blockCounts = level.getGameRules().get(GameRules.MOB_GRIEFING)
            ? alterBlocksAlongBeam(level, source, origin, end)
            : BlockEditCounts.NONE;

    spawnBeamParticles(level, origin, end);
    return new BeamResult(end, entitiesDamaged, blockCounts.destroyed(), blockCounts.scorched(), blockCounts.ignited(), 0);
  }

  public static BeamResult impact(ServerLevel level, RamielEntity source, Vec3 requestedCenter) {
    // Clamped against the source's beam origin, so an impact point farther than MAX_RANGE is
    // pulled back along that line.
    Vec3 center = clampEnd(source.getBeamOrigin(), requestedCenter);
    // The explosions use ExplosionInteraction.NONE, so they hurt entities but break no blocks;
    // every block change here comes from alterImpactBlocks.
    int explosionsTriggered = detonateImpactBlast(level, source, center);
    int entitiesDamaged = damageEntitiesInImpact(level, source, center);
    BlockEditCounts blockCounts = level.getGameRules().get(GameRules.MOB_GRIEFING)
            ? alterImpactBlocks(level, source, center)
            : BlockEditCounts.NONE;

    spawnImpactParticles(level, center);
    return new BeamResult(center, entitiesDamaged, blockCounts.destroyed(), blockCounts.scorched(), blockCounts.ignited(), explosionsTriggered);
  }

  /**
   * Builds 1 + 3 + 6 = 10 points, matching IMPACT_BLAST_COUNT: the center, three at radius 4 at
   * 0°, 120° and 240°, and six at radius 8 offset by 30° so they sit between the inner ones. All
   * points share the center's height.
   */
  public static List<Vec3> impactBlastCenters(Vec3 center) {
    List<Vec3> centers = new ArrayList<>(IMPACT_BLAST_COUNT);
    centers.add(center);
    addImpactRing(centers, center, 3, IMPACT_INNER_RING_RADIUS, 0.0);
    addImpactRing(centers, center, 6, IMPACT_OUTER_RING_RADIUS, Math.PI / 6.0);
    return List.copyOf(centers);
  }

  /**
   * Spaces pointCount points evenly on a horizontal circle, starting at startingAngle; for 6
   * points the angle step is 60°.
   */
  private static void addImpactRing(List<Vec3> centers, Vec3 center, int pointCount, double radius, double startingAngle) {
    for (int point = 0; point < pointCount; point++) {
      double angle = startingAngle + (Math.PI * 2.0 * point) / pointCount;
      centers.add(center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius));
    }
  }

  private static int detonateImpactBlast(ServerLevel level, RamielEntity source, Vec3 center) {
    List<Vec3> blastCenters = impactBlastCenters(center);
    for (Vec3 blastCenter : blastCenters) {
      level.explode(source,
              Explosion.getDefaultDamageSource(level, source),
              null,
              blastCenter.x,
              blastCenter.y,
              blastCenter.z,
              IMPACT_BLAST_POWER,
              false,
              Level.ExplosionInteraction.NONE,
              ParticleTypes.EXPLOSION,
              ParticleTypes.EXPLOSION_EMITTER,
              IMPACT_BLOCK_PARTICLES,
              BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.EMPTY));
    }
    // Reports how many explosions were requested, not how many affected anything.
    return blastCenters.size();
  }

  /**
   * Returns the request unchanged when it is within range. Example: a request 1000 blocks away is
   * scaled by 768 / 1000 = 0.768, landing exactly 768 blocks from origin.
   */
  private static Vec3 clampEnd(Vec3 origin, Vec3 requestedEnd) {
    if (!isFinite(origin) || !isFinite(requestedEnd)) {
      return origin;
    }
    Vec3 offset = requestedEnd.subtract(origin);
    double distance = offset.length();
    if (distance <= MAX_RANGE || distance < 1.0E-6) {
      return requestedEnd;
    }
    return origin.add(offset.scale(MAX_RANGE / distance));
  }

  /**
   * A broad box around the whole segment gathers candidates, then each candidate is kept only if
   * the segment meets its own box grown by hitRadius. Because boxes are grown, not spheres, a
   * corner hit can reach slightly beyond hitRadius.
   */
  private static int damageEntitiesAlong(ServerLevel level, Entity source, Vec3 origin, Vec3 end, double hitRadius, float damage) {
    AABB searchBox = new AABB(origin, end).inflate(hitRadius);
    List<Entity> candidates = level.getEntities(source, searchBox, other -> other.isAlive() && other != source);
    int hitCount = 0;
    for (Entity entity : candidates) {
      // Either endpoint lying inside the grown box counts as a hit, which covers segments too
      // short for clip to report an intersection.
      AABB hitBox = entity.getBoundingBox().inflate(hitRadius);
      if (!hitBox.contains(origin) && !hitBox.contains(end) && hitBox.clip(origin, end).isEmpty()) {
        continue;
      }

      // Fire is applied before the damage attempt, so an entity that rejects the damage still
      // burns but is not counted.
      entity.igniteForSeconds(BURN_SECONDS);
      if (entity.hurtServer(level, level.damageSources().sonicBoom(source), damage)) {
        hitCount++;
      }
    }
    return hitCount;
  }

  /**
   * Distance is taken to the nearest point of each entity's bounding box, so a large entity whose
   * center lies outside 48 blocks can still be hit.
   */
  private static int damageEntitiesInImpact(ServerLevel level, Entity source, Vec3 center) {
    AABB searchBox = AABB.ofSize(center, IMPACT_DAMAGE_RADIUS * 2.0, IMPACT_DAMAGE_RADIUS * 2.0, IMPACT_DAMAGE_RADIUS * 2.0);
    int hitCount = 0;
    for (Entity entity : level.getEntities(source, searchBox, other -> other.isAlive() && other != source)) {
      if (entity.getBoundingBox().distanceToSqr(center) > IMPACT_DAMAGE_RADIUS * IMPACT_DAMAGE_RADIUS) {
        continue;
      }
      entity.igniteForSeconds(BURN_SECONDS);
      if (entity.hurtServer(level, level.damageSources().sonicBoom(source), IMPACT_DAMAGE)) {
        hitCount++;
      }
    }
    return hitCount;
  }

  /**
   * Order matters: pockets are located before the core pass, because the tunnel would otherwise
   * remove the solid blocks that pocket detection looks for. The core pass destroys; the later
   * scorch pass turns what remains into blackstone and runs distributed.
   */
  private static BlockEditCounts alterBlocksAlongBeam(ServerLevel level, Entity source, Vec3 origin, Vec3 end) {
    Vec3 delta = end.subtract(origin);
    double length = delta.length();
    int samples = Math.max(1, (int) Math.ceil(length / SAMPLE_STEP));
    MutableCounts counts = new MutableCounts();
    List<Vec3> chainPockets = findChainBlastPockets(level, origin, end);

    alterBeamPass(level, source, origin, end, delta, samples, BLOCK_CORE_RADIUS, true, MAX_BEAM_CORE_EDITS, false, counts);
    alterChainBlastPockets(level, source, chainPockets, counts);
    alterBeamPass(level, source, origin, end, delta, samples, BLOCK_SCORCH_RADIUS, false, MAX_BEAM_SCORCH_EDITS, true, counts);
    return counts.freeze();
  }

  /**
   * Walks the beam in 1-block steps and records a pocket where a run of alterable solid starts,
   * then again every 12 blocks while the run continues. Example: solid from distance 30 to 55
   * gives pockets at 30, 42 and 54.
   */
  private static List<Vec3> findChainBlastPockets(ServerLevel level, Vec3 origin, Vec3 end) {
    Vec3 delta = end.subtract(origin);
    double length = delta.length();
    if (length < MIN_CHAIN_BEAM_LENGTH) {
      return List.of();
    }

    int samples = Math.max(1, (int) Math.ceil(length / CHAIN_SCAN_STEP));
    List<Vec3> candidates = new ArrayList<>();
    boolean insideCluster = false;
    double lastPocketDistance = Double.NEGATIVE_INFINITY;
    for (int sampleIndex = 0; sampleIndex <= samples; sampleIndex++) {
      double progress = (double) sampleIndex / samples;
      Vec3 point = origin.add(delta.scale(progress));
      boolean solidCluster = hasAlterableSolidNear(level, point);
      double distance = length * progress;
      if (solidCluster && (!insideCluster || distance - lastPocketDistance >= CHAIN_POCKET_SPACING)) {
        candidates.add(point);
        lastPocketDistance = distance;
      }
      insideCluster = solidCluster;
    }

    // When there are too many candidates, 16 are picked evenly by index, always keeping the first
    // and last. Example: 40 candidates give index round(i × 39 / 15), so 0, 3, 5, … 39.
    if (candidates.size() <= MAX_CHAIN_POCKETS) {
      return candidates;
    }
    List<Vec3> selected = new ArrayList<>(MAX_CHAIN_POCKETS);
    for (int pocketIndex = 0; pocketIndex < MAX_CHAIN_POCKETS; pocketIndex++) {
      int candidateIndex = (int) Math.round((double) pocketIndex * (candidates.size() - 1) / (MAX_CHAIN_POCKETS - 1));
      selected.add(candidates.get(candidateIndex));
    }
    return selected;
  }

  /**
   * Checks the 27 blocks of the 3×3×3 cube around the point for one full, fluid-free block that
   * canAlter accepts, skipping unloaded or out-of-world positions.
   */
  private static boolean hasAlterableSolidNear(ServerLevel level, Vec3 point) {
    BlockPos center = BlockPos.containing(point);
    for (int dx = -1; dx <= 1; dx++) {
      for (int dy = -1; dy <= 1; dy++) {
        for (int dz = -1; dz <= 1; dz++) {
          BlockPos pos = center.offset(dx, dy, dz);
          if (!level.isInWorldBounds(pos) || !level.isLoaded(pos)) {
            continue;
          }
          BlockState state = level.getBlockState(pos);
          if (state.isAir() || !state.getFluidState().isEmpty() || !state.isCollisionShapeFullBlock(level, pos)) {
            continue;
          }
          if (canAlter(level, pos, state)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Destroy runs before scorch so the scorch pass works on what survived. Particles are sent for
   * every pocket even when a pass stopped early at its limits.
   */
  private static void alterChainBlastPockets(ServerLevel level, Entity source, List<Vec3> pockets, MutableCounts counts) {
    if (pockets.isEmpty()) {
      return;
    }

    alterChainPocketPass(level, source, pockets, CHAIN_DESTROY_RADIUS, true, MAX_CHAIN_DESTROY_EDITS, counts);
    alterChainPocketPass(level, source, pockets, CHAIN_SCORCH_RADIUS, false, MAX_CHAIN_SCORCH_EDITS, counts);

    for (Vec3 pocket : pockets) {
      spawnChainBlastParticles(level, pocket);
    }
  }

  /**
   * The visited set is shared across all pockets in this pass, so overlapping spheres edit each
   * position once. The edit limit is measured from the counter's value at entry, because the same
   * counts already hold beam edits.
   */
  private static void alterChainPocketPass(ServerLevel level, Entity source, List<Vec3> pockets, double radius, boolean destroy, int editLimit, MutableCounts counts) {
    Set<Long> visited = new HashSet<>();
    int blockRadius = (int) Math.ceil(radius);
    double radiusSqr = radius * radius;
    int editsAtStart = destroy ? counts.destroyed : counts.scorched;
    int visits = 0;

    for (Vec3 pocket : pockets) {
      BlockPos center = BlockPos.containing(pocket);
      for (int dx = -blockRadius; dx <= blockRadius; dx++) {
        for (int dy = -blockRadius; dy <= blockRadius; dy++) {
          for (int dz = -blockRadius; dz <= blockRadius; dz++) {
            // Visits count every cube cell, even those outside the sphere. A radius of 10 gives
            // 21³ = 9261 cells per pocket, so 16 pockets use 148176 of the 160000 allowed.
            if (++visits > MAX_CHAIN_BLOCK_VISITS_PER_PASS) {
              return;
            }
            int edits = destroy ? counts.destroyed : counts.scorched;
            if (edits - editsAtStart >= editLimit) {
              return;
            }

            BlockPos pos = center.offset(dx, dy, dz);
            if (Vec3.atCenterOf(pos).distanceToSqr(pocket) > radiusSqr || !visited.add(pos.asLong())) {
              continue;
            }
            if (!destroy && !shouldScorchChainPocket(dx, dy, dz)) {
              continue;
            }
            // Fires share the beam's cap of 256 because ignited lives in the same counts object.
            alterBlock(level, source, pos, destroy, counts, MAX_BEAM_FIRES);
          }
        }
      }
    }
  }

  /**
   * Hashes absolute offsets, so the chosen pattern is mirror-symmetric around the pocket. About
   * one cell in three passes; the center cell (hash 0) always does.
   */
  private static boolean shouldScorchChainPocket(int dx, int dy, int dz) {
    long x = Math.abs(dx);
    long y = Math.abs(dy);
    long z = Math.abs(dz);
    long hash = (x * 73_856_093L) ^ (y * 19_349_663L) ^ (z * 83_492_791L);
    return Math.floorMod(hash, 3L) == 0L;
  }

  /**
   * Each sample point contributes a cube of positions, and only those within radius of the whole
   * segment are altered. The visited set stops neighbouring samples from redoing a position and
   * also serves as the visit cap. The limit counts destroyed plus scorched blocks made since
   * entry.
   */
  private static void alterBeamPass(ServerLevel level, Entity source, Vec3 origin, Vec3 end, Vec3 delta, int samples, double radius, boolean destroy, int editLimit, boolean distributed, MutableCounts counts) {
    Set<Long> visited = new HashSet<>();
    int editsAtStart = counts.blockEdits();
    int blockRadius = (int) Math.ceil(radius);
    double radiusSqr = radius * radius;
    int sampleCount = samples + 1;
    // A step coprime to the sample count visits every sample once, spread along the beam
    int distributedStep = distributed ? coprimeStep(sampleCount) : 1;
    for (int visitIndex = 0; visitIndex < sampleCount && visited.size() < MAX_BEAM_BLOCK_VISITS_PER_PASS && counts.blockEdits() - editsAtStart < editLimit; visitIndex++) {
      // Example with 41 sample points: step floor(41 × 0.618) = 25, coprime with 41, giving the
      // order 0, 25, 9, 34, 18, …. If the cap hits early, edits are still spread along the whole
      // beam.
      int sampleIndex = distributed ? (int) (((long) visitIndex * distributedStep) % sampleCount) : visitIndex;
      // Dividing by samples rather than sampleCount makes the last index land exactly on end.
      Vec3 point = origin.add(delta.scale((double) sampleIndex / samples));
      BlockPos center = BlockPos.containing(point);
      for (int dx = -blockRadius; dx <= blockRadius; dx++) {
        for (int dy = -blockRadius; dy <= blockRadius; dy++) {
          for (int dz = -blockRadius; dz <= blockRadius; dz++) {
            BlockPos pos = center.offset(dx, dy, dz);
            if (!visited.add(pos.asLong()) || distanceToSegmentSqr(Vec3.atCenterOf(pos), origin, end) > radiusSqr) {
              continue;
            }
            alterBlock(level, source, pos, destroy, counts, MAX_BEAM_FIRES);
            // Checked after each alteration as well as in the loop header, so a limit reached
            // mid-cube stops the pass at once.
            if (visited.size() >= MAX_BEAM_BLOCK_VISITS_PER_PASS || counts.blockEdits() - editsAtStart >= editLimit) {
              return;
            }
          }
        }
      }
    }
  }

  /**
   * The sphere within 13 is destroyed first, then the shell from 13 to 24 is scorched selectively,
   * then surfaces are lit. A fire limit of 0 is passed to alterBlock, so neither block pass places
   * fire; only igniteImpactSurfaces does.
   */
  private static BlockEditCounts alterImpactBlocks(ServerLevel level, Entity source, Vec3 center) {
    int radius = (int) Math.ceil(IMPACT_SCORCH_RADIUS);
    int coreRadius = (int) Math.ceil(IMPACT_DESTROY_RADIUS);
    BlockPos centerPos = BlockPos.containing(center);
    MutableCounts counts = new MutableCounts();

    int visits = 0;
    coreLoop:
    for (int dx = -coreRadius; dx <= coreRadius; dx++) {
      for (int dy = -coreRadius; dy <= coreRadius; dy++) {
        for (int dz = -coreRadius; dz <= coreRadius; dz++) {
          BlockPos pos = centerPos.offset(dx, dy, dz);
          double distanceSqr = Vec3.atCenterOf(pos).distanceToSqr(center);
          if (distanceSqr > IMPACT_DESTROY_RADIUS * IMPACT_DESTROY_RADIUS) {
            continue;
          }
          if (counts.destroyed >= MAX_IMPACT_CORE_EDITS) {
            break coreLoop;
          }
          alterBlock(level, source, pos, true, counts, 0);
        }
      }
    }

    for (int dx = -radius; dx <= radius; dx++) {
      for (int dy = -radius; dy <= radius; dy++) {
        for (int dz = -radius; dz <= radius; dz++) {
          BlockPos pos = centerPos.offset(dx, dy, dz);
          double distanceSqr = Vec3.atCenterOf(pos).distanceToSqr(center);
          if (distanceSqr <= IMPACT_DESTROY_RADIUS * IMPACT_DESTROY_RADIUS || distanceSqr > IMPACT_SCORCH_RADIUS * IMPACT_SCORCH_RADIUS) {
            continue;
          }
          // Only shell cells count as visits. Hitting the cap still lights surfaces before
          // returning, matching the normal exit.
          if (++visits > MAX_IMPACT_BLOCK_VISITS) {
            igniteImpactSurfaces(level, centerPos, center, counts);
            return counts.freeze();
          }
          if (shouldScorchImpact(level, pos, dx, dy, dz) && counts.scorched < MAX_IMPACT_SCORCH_EDITS) {
            alterBlock(level, source, pos, false, counts, 0);
          }
        }
      }
    }

    igniteImpactSurfaces(level, centerPos, center, counts);
    return counts.freeze();
  }

  /**
   * Offsets are hashed into 12 buckets. Buckets 0 to 5 are always scorched, bucket 6 only when the
   * block touches air, and the rest never.
   */
  private static boolean shouldScorchImpact(ServerLevel level, BlockPos pos, int dx, int dy, int dz) {
    long x = Math.abs(dx);
    long y = Math.abs(dy);
    long z = Math.abs(dz);
    long hash = (x * 73_856_093L) ^ (y * 19_349_663L) ^ (z * 83_492_791L);
    long bucket = Math.floorMod(hash, 12L);
    return bucket < 6L || (bucket == 6L && isExposedToAir(level, pos));
  }

  /**
   * Air blocks and unloaded positions are never exposed, and unloaded neighbours are ignored. Each
   * of the six face neighbours is checked.
   */
  private static boolean isExposedToAir(ServerLevel level, BlockPos pos) {
    if (!level.isLoaded(pos) || level.getBlockState(pos).isAir()) {
      return false;
    }

    for (Direction direction : Direction.values()) {
      BlockPos neighbor = pos.relative(direction);
      if (level.isLoaded(neighbor) && level.getBlockState(neighbor).isAir()) {
        return true;
      }
    }
    return false;
  }

  /**
   * For each selected column inside the radius, scans downward for the highest air block sitting
   * on an alterable, full, fluid-free block. It turns that support into netherrack, counted as
   * scorched, and sets fire above it.
   */
  private static void igniteImpactSurfaces(ServerLevel level, BlockPos centerPos, Vec3 center, MutableCounts counts) {
    int radius = (int) Math.ceil(IMPACT_SCORCH_RADIUS);
    double radiusSqr = IMPACT_SCORCH_RADIUS * IMPACT_SCORCH_RADIUS;
    for (int dx = -radius; dx <= radius; dx++) {
      for (int dz = -radius; dz <= radius; dz++) {
        if (!shouldIgniteColumn(dx, dz)) {
          continue;
        }

        double horizontalSqr = dx * dx + dz * dz;
        if (horizontalSqr > radiusSqr) {
          continue;
        }

        // Limits the scan to the sphere's height at this column. Example: dx = 10, dz = 0 gives
        // floor(√(576 − 100)) = 21.
        int verticalRadius = (int) Math.floor(Math.sqrt(radiusSqr - horizontalSqr));
        // Scan each column from the top down and burn only the first solid surface found
        for (int dy = verticalRadius; dy >= -verticalRadius; dy--) {
          BlockPos firePos = centerPos.offset(dx, dy, dz);
          if (!level.isInWorldBounds(firePos) || !level.isLoaded(firePos) || Vec3.atCenterOf(firePos).distanceToSqr(center) > radiusSqr) {
            continue;
          }
          if (!level.getBlockState(firePos).isAir()) {
            continue;
          }

          BlockPos supportPos = firePos.below();
          if (!level.isInWorldBounds(supportPos) || !level.isLoaded(supportPos) || Vec3.atCenterOf(supportPos).distanceToSqr(center) > radiusSqr) {
            continue;
          }

          BlockState support = level.getBlockState(supportPos);
          if (canAlter(level, supportPos, support) && support.getFluidState().isEmpty() && support.isCollisionShapeFullBlock(level, supportPos)) {
            // Fire is still attempted on a support that is already netherrack or when the scorch
            // cap is full; only the conversion is skipped.
            if (!support.is(Blocks.NETHERRACK) && counts.scorched < MAX_IMPACT_SCORCH_EDITS && level.setBlock(supportPos, Blocks.NETHERRACK.defaultBlockState(), 35)) {
              counts.scorched++;
            }
            tryIgnite(level, firePos, counts, MAX_IMPACT_FIRES);
            // Stopping here leaves lower surfaces in the same column unlit. Columns without a
            // valid support are scanned to the bottom.
            break;
          }
        }
      }
    }
  }

  /**
   * Because 31 ≡ 1 and 17 ≡ 2 modulo 3, a column is chosen exactly when |dx| and |dz| leave the
   * same remainder mod 3, such as (0,0), (3,0) or (1,1).
   */
  private static boolean shouldIgniteColumn(int dx, int dz) {
    long x = Math.abs(dx);
    long z = Math.abs(dz);
    return ((x * 31L + z * 17L) % 3L) == 0L;
  }

  /**
   * Destroy mode removes the block without drops and then tries fire in the emptied cell. Scorch
   * mode swaps only full, fluid-free blocks for blackstone, leaving partial shapes and fluids
   * alone. Out-of-world, unloaded, air and protected positions are skipped.
   */
  private static void alterBlock(ServerLevel level, Entity source, BlockPos pos, boolean destroy, MutableCounts counts, int fireLimit) {
    if (!level.isInWorldBounds(pos) || !level.isLoaded(pos)) {
      return;
    }
    BlockState state = level.getBlockState(pos);
    if (state.isAir() || !canAlter(level, pos, state)) {
      return;
    }

    if (destroy) {
      if (level.destroyBlock(pos, false, source, 512)) {
        counts.destroyed++;
        tryIgnite(level, pos, counts, fireLimit);
      }
      return;
    }

    if (state.getFluidState().isEmpty() && state.isCollisionShapeFullBlock(level, pos)
            && level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 35)) {
      counts.scorched++;
    }
  }

  /**
   * Rejects any position with a block entity, unbreakable blocks (negative destroy speed), and
   * blocks tagged wither-immune or dragon-immune.
   */
  private static boolean canAlter(ServerLevel level, BlockPos pos, BlockState state) {
    return level.getBlockEntity(pos) == null
            && state.getDestroySpeed(level, pos) >= 0.0F
            && !state.is(BlockTags.WITHER_IMMUNE)
            && !state.is(BlockTags.DRAGON_IMMUNE);
  }

  /**
   * Placed only into air, within the shared fire cap, and only if the fire state chosen for the
   * spot can survive there. A limit of 0 always refuses.
   */
  private static void tryIgnite(ServerLevel level, BlockPos pos, MutableCounts counts, int fireLimit) {
    if (counts.ignited >= fireLimit || !level.getBlockState(pos).isAir()) {
      return;
    }
    BlockState fire = BaseFireBlock.getState(level, pos);
    if (fire.canSurvive(level, pos) && level.setBlock(pos, fire, 3)) {
      counts.ignited++;
    }
  }

  private static void spawnBeamParticles(ServerLevel level, Vec3 origin, Vec3 end) {
    Vec3 delta = end.subtract(origin);
    double length = delta.length();
    // One burst every 4 blocks, capped at 96 intervals. A 768-block beam would need 192, so it
    // gets 97 bursts about 8 blocks apart.
    int particleStops = Math.min(96, Math.max(1, (int) Math.ceil(length / 4.0)));
    for (int i = 0; i <= particleStops; i++) {
      Vec3 point = origin.add(delta.scale((double) i / particleStops));
      level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 12, 1.2, 1.2, 1.2, 0.15);
    }
  }

  private static void spawnChainBlastParticles(ServerLevel level, Vec3 center) {
    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 8, 4.0, 4.0, 4.0, 0.12);
    level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z, 10, 6.0, 6.0, 6.0, 0.10);
    level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 10, 7.0, 7.0, 7.0, 0.12);
  }

  private static void spawnImpactParticles(ServerLevel level, Vec3 center) {
    level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 32, 12.0, 12.0, 12.0, 0.0);
    level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 160, 16.0, 16.0, 16.0, 0.22);
    level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z, 480, 22.0, 16.0, 22.0, 0.20);
    level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 480, 23.0, 16.0, 23.0, 0.24);
    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 512, 20.0, 20.0, 20.0, 0.50);
  }

  /**
   * Starts near 0.618 of the count and steps down until it is coprime. The search ends at 1 at the
   * latest, and a count of 1 gives step 1.
   */
  private static int coprimeStep(int sampleCount) {
    int step = Math.max(1, (int) Math.floor(sampleCount * 0.61803398875));
    while (greatestCommonDivisor(step, sampleCount) != 1) {
      step--;
    }
    return step;
  }

  /**
   * Euclid's algorithm by repeated remainder; for example gcd(25, 41) = 1.
   */
  private static int greatestCommonDivisor(int first, int second) {
    int a = first;
    int b = second;
    while (b != 0) {
      int remainder = a % b;
      a = b;
      b = remainder;
    }
    return a;
  }

  /**
   * Projects the point onto the segment, clamps the projection to [0, 1] so points past either end
   * measure to that endpoint, and falls back to plain distance when the segment is degenerate.
   */
  private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
    Vec3 segment = end.subtract(start);
    double lengthSqr = segment.lengthSqr();
    if (lengthSqr < 1.0E-9) {
      return point.distanceToSqr(start);
    }
    double projection = point.subtract(start).dot(segment) / lengthSqr;
    double clamped = Math.max(0.0, Math.min(1.0, projection));
    return point.distanceToSqr(start.add(segment.scale(clamped)));
  }

  private static boolean isFinite(Vec3 value) {
    return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
  }

  /**
   * Returned by both fire and impact; for fire the end is the clamped beam end, for impact it is
   * the clamped center.
   */
  public record BeamResult(Vec3 end, int entitiesDamaged, int blocksDestroyed, int blocksScorched, int firesSet, int explosionsTriggered) {
  }

  private record BlockEditCounts(int destroyed, int scorched, int ignited) {
    /**
     * Used when mob griefing is off, so the result reports no block changes.
     */
    private static final BlockEditCounts NONE = new BlockEditCounts(0, 0, 0);
  }

  /**
   * Shared by every pass within one call so limits and results accumulate.
   */
  private static final class MutableCounts {
    private int destroyed;
    private int scorched;
    private int ignited;

    /**
     * Excludes ignited, so fires never count toward beam or scorch edit limits.
     */
    private int blockEdits() {
      return destroyed + scorched;
    }

    private BlockEditCounts freeze() {
      return new BlockEditCounts(destroyed, scorched, ignited);
    }
  }
}
