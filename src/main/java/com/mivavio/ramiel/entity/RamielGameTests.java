/*
 * Runs server-side GameTest checks on the Ramiel entity and its beam: it checks attack-phase ticks
 * against the client animation timeline, flight and targeting ranges, the spawn routes, pillager
 * pursuit, player priority and aim, village strike planning, and what the beam does to blocks and
 * mobs, including under mobGriefing. Each public static method takes a GameTestHelper and builds
 * its fixtures at positions relative to the test structure. It then calls entity and beam methods
 * directly rather than waiting for AI, except where a delay or succeedWhen is used. The private
 * helpers measure horizontal distance, load or force the chunks of a square 48 blocks around a
 * column, and run /summon's entity creation. A test that forces chunks must also unforce them.
 */
package com.mivavio.ramiel.entity;

import com.mivavio.ramiel.client.render.RamielAnimationTimeline;
import com.mivavio.ramiel.entity.ai.RamielNearestTargetGoal;
import com.mivavio.ramiel.registry.ModEntities;
import com.mivavio.ramiel.registry.ModItems;
import com.mivavio.ramiel.world.RamielBeam;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server-side functional checks for Ramiel's cross-system behaviour. */
public final class RamielGameTests {
    /**
     * Not instantiable; the class only holds static test methods.
     */
    private RamielGameTests() {}

    /**
     * Pins the attack sequence phases, the destructive beam tick, and the client animation timeline samples
     * to their expected landmark ticks.
     */
    public static void referenceTimelineLandmarks(GameTestHelper helper) {
        // Adjacent tick pairs pin each phase boundary from both sides: tick 30 is still FOCUSING
        // and tick 31 starts TRANSFORMING. Moving any threshold by one tick fails one of the pair.
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(30), RamielAttackPhase.FOCUSING, "tick before morph");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(31), RamielAttackPhase.TRANSFORMING, "morph onset");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(102), RamielAttackPhase.CHARGING, "core reveal");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(161), RamielAttackPhase.FIRING, "beam fire");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(179), RamielAttackPhase.IMPACT, "impact begins");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(211), RamielAttackPhase.AFTERMATH, "aftermath begins");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(223), RamielAttackPhase.AFTERMATH, "tick before closing");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(224), RamielAttackPhase.CLOSING, "reverse closing begins");
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(284), RamielAttackPhase.CLOSING, "closing reaches idle pose");
        // Ticks 285 to 288 are not pinned here; the test only requires CLOSING at 284 and IDLE by
        // 289.
        helper.assertValueEqual(RamielEntity.phaseForSequenceTick(289), RamielAttackPhase.IDLE, "sequence ends");
        // The hitscan tick equals the FIRING onset at 161, and tick 191 inside IMPACT must not
        // fire again.
        helper.assertTrue(RamielEntity.isDestructiveBeamTick(161),
                "destructive hitscan must occur on the reference beam-flash tick");
        helper.assertFalse(RamielEntity.isDestructiveBeamTick(191),
                "destructive hitscan must not wait for the later impact-glow cue");
        // The renderer plays the reverse closing from its own constants, so a mismatch would
        // animate the closing on different ticks than the server phase.
        helper.assertValueEqual(RamielAnimationTimeline.CLOSING_START_TICK, RamielEntity.CLOSING_START_TICK,
                "client/server closing start");
        helper.assertValueEqual(RamielAnimationTimeline.CLOSING_END_TICK, RamielEntity.CLOSING_END_TICK,
                "client/server closing end");

        // The sample is taken at tick 162, partial tick 0, one tick after the server's destructive
        // tick 161. The beam must already be at least 0.8 there.
        helper.assertTrue(RamielAnimationTimeline.sample(162, 0F).beam() >= 0.8F,
                "animated beam must appear on the destructive fire frame");
        helper.assertTrue(RamielAnimationTimeline.sample(225, 0F).morph() >= 0.99F,
                "closing must begin from the fully opened pose");
        // The transformation material switches on within tick 32, between partial ticks 0.30 and 0.34.
        helper.assertTrue(RamielAnimationTimeline.sample(32, 0.30F).transformationMaterial() <= 0.001F,
                "closed shell must stay opaque immediately before the reference transformation cut");
        helper.assertTrue(RamielAnimationTimeline.sample(32, 0.34F).transformationMaterial() >= 0.34F,
                "reference transformation cut must switch on the ice-blue material");
        // Ticks 41, 83 and 103 trace the opening material pulse. It is fully on at 41, back to
        // opaque by 83, and still opaque at 103, just after CHARGING begins at 102.
        helper.assertTrue(RamielAnimationTimeline.sample(41, 0F).transformationMaterial() >= 0.99F,
                "opening transformation must reach its translucent ice-blue pulse");
        helper.assertTrue(RamielAnimationTimeline.sample(83, 0F).transformationMaterial() <= 0.001F,
                "settled firing form must return to opaque sapphire");
        helper.assertTrue(RamielAnimationTimeline.sample(103, 0F).transformationMaterial() <= 0.001F,
                "charge hold must not inherit the transformation translucency");
        helper.assertTrue(RamielAnimationTimeline.sample(225, 0F).transformationMaterial() <= 0.001F,
                "closing must depart from the settled opaque star before replaying the material pulse");
        helper.assertTrue(RamielAnimationTimeline.sample(250, 0F).transformationMaterial() >= 0.95F,
                "reverse closing must replay the translucent transformation material");
        // Tick 285 falls after the closing samples, so morph, material and every arm must all be
        // back near zero.
        RamielAnimationTimeline.Sample closed = RamielAnimationTimeline.sample(285, 0F);
        helper.assertTrue(closed.morph() <= 0.001F, "closing must restore the idle octahedron");
        helper.assertTrue(closed.transformationMaterial() <= 0.001F,
                "fully closed shell must restore the opaque sapphire material");
        // Checks each of the ARM_COUNT articulated arms one by one, so a single arm left extended
        // fails.
        for (int arm = 0; arm < RamielAnimationTimeline.ARM_COUNT; arm++) {
            helper.assertTrue(closed.arm(arm) <= 0.001F, "closing must retract every articulated arm");
        }
        // A failed assertion ends the test before this line, so succeed is reached only when every
        // landmark matched.
        helper.succeed();
    }

    /**
     * Pins the compact hitbox, terrain-aware hover floor, player and secondary targeting ranges, village
     * acquisition, and beam range clamping as one integrated flight policy.
     */
    public static void massiveFlightAndTargetPolicy(GameTestHelper helper) {
        // The two stone tops and the bell are the only terrain features placed. The interior top
        // is 16 blocks off Ramiel's column in x and z and six blocks higher, so the hover floor
        // must sample beyond the column itself.
        BlockPos terrainTop = new BlockPos(2, 8, 2);
        BlockPos interiorTerrainTop = new BlockPos(18, 14, 18);
        // A bell is a village meeting point, so refreshVillageTargetIfDue below has a POI about 80
        // blocks east of the source to find.
        BlockPos villageBell = new BlockPos(82, 2, 2);
        helper.setBlock(terrainTop, Blocks.STONE);
        helper.setBlock(interiorTerrainTop, Blocks.STONE);
        helper.setBlock(villageBell, Blocks.BELL);

        // A second Ramiel five blocks away gives canAttack a same-type candidate to reject.
        RamielEntity source = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(2.5D, 20D, 2.5D));
        RamielEntity friendlyRamiel = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(7.5D, 20D, 2.5D));
        Cow cow = helper.spawn(EntityTypes.COW, new Vec3(5.5D, 2D, 2.5D));
        Player mockPlayer = helper.makeMockPlayer(GameType.SURVIVAL);

        // The visual diameter is 96 while the collision box is 4 by 4. Hit tests, targeting and
        // hover height therefore use separate sizes.
        helper.assertValueEqual(RamielEntity.VISUAL_DIAMETER, 96F, "Ramiel visual diameter");
        helper.assertValueEqual(source.getBbWidth(), 4F, "Ramiel central interaction width");
        helper.assertValueEqual(source.getBbHeight(), 4F, "Ramiel central interaction height");
        helper.assertTrue(ModEntities.RAMIEL.get().isAllowedInPeaceful(),
                "creative spawn eggs and /summon must not silently reject Ramiel in Peaceful");
        // The point 24 blocks out in x and z from the entity position lies far outside a 4-wide
        // box centred on that position.
        helper.assertFalse(source.getBoundingBox().contains(source.position().add(24D, 2D, 24D)),
                "the old invisible AABB corner must no longer steal player or arrow interactions");
        helper.assertTrue(source.canAttack(cow), "ordinary living entities are valid targets");
        helper.assertFalse(source.canAttack(friendlyRamiel), "Ramiel must never target another Ramiel");
        helper.assertTrue(RamielEntity.isValidSecondaryTarget(cow, helper.getLevel()),
                "non-player living entities use the secondary target selector");
        helper.assertFalse(RamielEntity.isValidSecondaryTarget(mockPlayer, helper.getLevel()),
                "players must be reserved for the higher-priority target selector");
        // The pillager is created but never added to the level; only its position is read by
        // isStrategicRaider.
        Pillager pillager = EntityTypes.PILLAGER.create(helper.getLevel(), EntitySpawnReason.COMMAND);
        helper.assertTrue(pillager != null, "pillager fixture must be constructible");
        // 768 blocks is inside the pursuit range and 768.01 is outside, so the comparison is
        // inclusive.
        pillager.setPos(source.position().add(768D, 0D, 0D));
        helper.assertTrue(source.isStrategicRaider(pillager), "the exact pillager pursuit boundary must be included");
        pillager.setPos(source.position().add(768.01D, 0D, 0D));
        helper.assertFalse(source.isStrategicRaider(pillager),
                "pillagers beyond pursuit range must not be acquired");
        // Rearranged, the hover floor must be at least the interior top Y + 1 + 32 + 48 - 2 = top
        // + 79. Position + 2 is the core centre and 48 is half the 96 diameter, so the lowest
        // visual extent stays 32 blocks above the highest sampled block.
        helper.assertTrue(source.getMinimumHoverYAt(source.getX(), source.getZ()) + 2D - 48D
                        >= helper.absolutePos(interiorTerrainTop).getY() + 1D + 32D,
                "hover floor must sample terrain inside the full 96-block footprint");
        // Acquisition is inclusive at 512 and excludes 512.01, mirroring the 768 pillager pair
        // above.
        helper.assertTrue(source.isWithinAcquisitionRange(source.position().add(512D, 0D, 0D)),
                "the exact 512-block player-detection boundary must be included");
        helper.assertFalse(source.isWithinAcquisitionRange(source.position().add(512.01D, 0D, 0D)),
                "players beyond 512 blocks must not be acquired");

        // The secondary creature range is inclusive at 97 blocks and rejects 97.01.
        cow.setPos(source.position().add(97D, 0D, 0D));
        helper.assertTrue(source.isWithinSecondaryTargetRange(cow), "ordinary creature range boundary");
        cow.setPos(source.position().add(97.01D, 0D, 0D));
        helper.assertFalse(source.isWithinSecondaryTargetRange(cow),
                "ordinary creatures must not distract Ramiel at strategic range");

        // A ground player at the horizontal detection boundary, seen from roaming altitude.
        source.setPos(source.getX(), mockPlayer.getY() + 112D, source.getZ());
        // Ramiel is 112 blocks above the player and 512 blocks away horizontally, so the
        // straight-line distance is about 524. Detection must therefore use horizontal distance,
        // or this player would be lost.
        mockPlayer.setPos(source.getX() + 512D, mockPlayer.getY(), source.getZ());
        source.setTarget(mockPlayer);
        // The goal is never registered with the entity. canContinueToUse is called directly and
        // judges the source's current target, which the setTarget just above supplies.
        RamielNearestTargetGoal<Player> playerGoal =
            new RamielNearestTargetGoal<>(source, Player.class, 1, 512D, null);
        helper.assertTrue(source.isDetectedPlayer(mockPlayer),
            "a ground player at the 512-block horizontal boundary must be detected from roaming altitude");
        helper.assertTrue(source.isWithinLaserAttackEnvelope(mockPlayer),
            "a player at the detection boundary must be inside the long-range firing envelope");
        helper.assertTrue(playerGoal.canContinueToUse(),
            "the target goal must retain that high-to-ground player target");

        // Only 0.01 horizontal blocks past the boundary, so both detection and the goal must drop
        // the player.
        mockPlayer.setPos(source.getX() + 512D + 0.01D, mockPlayer.getY(), source.getZ());
        helper.assertFalse(source.isDetectedPlayer(mockPlayer),
            "a ground player beyond the 512-block horizontal boundary must not be detected");
        helper.assertFalse(playerGoal.canContinueToUse(),
            "the target goal must release players beyond the horizontal boundary");

        // A player far below Ramiel but inside the horizontal radius.
        mockPlayer.setPos(source.getX() + 36D, source.getY() - 600D, source.getZ());
        // setTarget runs again because the goal and envelope checks read the current target at its
        // new position.
        source.setTarget(mockPlayer);
        // Horizontal offset 36 and vertical offset 600 give a straight-line distance of about 601.
        // That is beyond 512 but under the 768 laser range, so detection stays horizontal and the
        // envelope accepts it.
        helper.assertTrue(source.isDetectedPlayer(mockPlayer),
            "a player deep below Ramiel must remain detectable inside the horizontal radius");
        helper.assertTrue(source.isWithinLaserAttackEnvelope(mockPlayer),
            "the 768-block laser must be able to carve down to an underground player");
        helper.assertTrue(playerGoal.canContinueToUse(),
            "the target goal must retain a reachable underground player");
        // Clears the player target before the village checks that follow.
        source.setTarget(null);

        // 900 ticks is 45 seconds at 20 ticks per second.
        helper.assertValueEqual(RamielEntity.ATTACK_COOLDOWN_TICKS, 900, "45-second attack recharge");
        // The test relies on this first call on a fresh entity running a search and finding the
        // bell placed above.
        source.refreshVillageTargetIfDue();
        helper.assertTrue(source.getVillageTarget() != null,
            "a loaded village POI must be found inside the 768-block strategic ring");
        // A detected village is only attackable once it lies within the horizontal firing boundary.
        Vec3 villagePoint = Vec3.atCenterOf(source.getVillageTarget());
        // 544 blocks west of the village centre, 32 beyond the firing boundary: the village stays
        // known but getAttackableVillagePoint returns null.
        source.setPos(villagePoint.x - 512D - 32D, source.getY(), villagePoint.z);
        helper.assertTrue(source.getAttackableVillagePoint() == null,
            "a village whose complete bombardment area is too distant must be pursued before Ramiel attacks");
        // At exactly 512 blocks horizontally the village becomes attackable, so this boundary is
        // inclusive too.
        source.setPos(villagePoint.x - 512D, source.getY(), villagePoint.z);
        helper.assertTrue(source.getAttackableVillagePoint() != null,
            "a village at the 512-block horizontal firing boundary must be attackable");
        // The requested point is 896 blocks out on x. After beginAttackAt the stored beam target
        // must lie within one block of 768 from the origin.
        Vec3 beamOrigin = source.getBeamOrigin();
        helper.assertTrue(source.beginAttackAt(beamOrigin.add(896D, 0D, 0D)),
            "scripted long-range attack must start");
        helper.assertTrue(Math.abs(beamOrigin.distanceTo(source.getBeamTarget()) - 768D) < 1D,
            "beam targets beyond 768 blocks must clamp to the exact maximum range");
        helper.succeed();
    }

    /**
     * Ensures the spawn egg, plain /summon, and /summon with explicit NBT all produce an airborne Ramiel at a
     * terrain-safe altitude whose compact core box is hit by projectiles through its center only.
     */
    public static void spawnRoutesUseSafeCompactCore(GameTestHelper helper) {
        // A real clicked block for the spawn-egg placement.
        BlockPos clickedGround = new BlockPos(2, 2, 2);
        // The spawn below is placed at the position above this stone, as a clicked block face
        // would give.
        helper.setBlock(clickedGround, Blocks.STONE);
        ItemStack eggStack = new ItemStack(ModItems.RAMIEL_SPAWN_EGG.get());
        // The egg must name the Ramiel type in its item data, or the spawn below would create
        // something else.
        helper.assertValueEqual(SpawnEggItem.getType(eggStack), ModEntities.RAMIEL.get(),
            "spawn egg ENTITY_DATA route");

        // Uses the same EntityType.spawn entry point a spawn egg reaches, with no user entity, so
        // finalization runs as for a real egg.
        RamielEntity eggSpawn = ModEntities.RAMIEL.get().spawn(helper.getLevel(), eggStack, null,
            helper.absolutePos(clickedGround.above()), EntitySpawnReason.SPAWN_ITEM_USE, true, true);
        helper.assertTrue(eggSpawn != null, "the real spawn-egg entity path must succeed");
        helper.assertValueEqual(eggSpawn.getSpawnType(), EntitySpawnReason.SPAWN_ITEM_USE, "spawn egg reason");
        helper.assertTrue(eggSpawn.getY() >= eggSpawn.getMinimumHoverYAt(eggSpawn.getX(), eggSpawn.getZ()),
            "spawn egg must immediately place Ramiel at a terrain-safe hover altitude");

        // Requested only one block above the structure floor, so the spawn code must lift it to
        // the hover floor.
        Vec3 lowCommandPos = helper.absoluteVec(new Vec3(8.5D, 3D, 2.5D));
        // Passing finalize=true makes SummonCommand run spawn finalization, as plain /summon does.
        RamielEntity lowCommandSpawn = summonAsCommand(helper, lowCommandPos, true);
        helper.assertValueEqual(lowCommandSpawn.getSpawnType(), EntitySpawnReason.COMMAND, "command spawn reason");
        helper.assertTrue(lowCommandSpawn.getY()
                >= lowCommandSpawn.getMinimumHoverYAt(lowCommandSpawn.getX(), lowCommandSpawn.getZ()),
            "plain /summon must use the same terrain-safe initialization as the egg");

        // Relative y 100 is requested. The assertion only allows Ramiel to stay there or go
        // higher, never to be pulled down to the floor.
        BlockPos highCommandPos = helper.absolutePos(new BlockPos(8, 100, 8));
        RamielEntity commandSpawn = summonAsCommand(helper, Vec3.atLowerCornerOf(highCommandPos), true);
        helper.assertTrue(commandSpawn.getY() >= highCommandPos.getY(),
            "safe initialization must preserve an explicitly higher summon altitude");

        // The same three checks run on each spawn route, so one route skipping flight setup or
        // resizing fails here.
        for (RamielEntity spawned : new RamielEntity[] { eggSpawn, lowCommandSpawn, commandSpawn }) {
            helper.assertValueEqual(spawned.getBbWidth(), 4F, "shared spawn width");
            helper.assertValueEqual(spawned.getBbHeight(), 4F, "shared spawn height");
            helper.assertTrue(spawned.isNoGravity(), "all spawn routes must initialize flight");
            // The box centre must equal position + 2 within 1e-4 blocks (squared 1e-8), tying the
            // core centre to half the 4-block height.
            helper.assertTrue(spawned.getBoundingBox().getCenter().distanceToSqr(
                spawned.position().add(0D, 2D, 0D)) < 1.0E-8D,
                "interaction box, rendered core, and beam origin must share one center");
        }

        // A /summon without finalization must correct its altitude on its own once it starts ticking.
        BlockPos nbtGround = new BlockPos(12, 2, 8);
        // The ground for the unfinalized summon, which sits one block above it.
        helper.setBlock(nbtGround, Blocks.STONE);
        Vec3 nbtCommandPos = helper.absoluteVec(new Vec3(12.5D, 3D, 8.5D));
        // Forces every chunk touched by the 96-block square around the summon column, the area the
        // hover floor samples.
        setVisualFootprintForced(helper, nbtCommandPos.x, nbtCommandPos.z, true);
        // finalize=false skips spawn finalization, so only the entity's own tick can raise it.
        RamielEntity nbtCommandSpawn = summonAsCommand(helper, nbtCommandPos, false);
        // The same floor formula as the flight test: ground top + 1 + 32 + 48 - 2, that is ground
        // + 79.
        double stableSafeY = helper.absolutePos(nbtGround).getY() + 1D + 32D
            + 48D - 2D;
        // A two-tick delay lets the entity tick before its height is read; tickCount is reported
        // if it fails.
        helper.runAfterDelay(2L, () -> {
            // The correction has run by now, so the forced footprint is released before the checks,
            // any of which may fail.
            setVisualFootprintForced(helper, nbtCommandPos.x, nbtCommandPos.z, false);
            // The 0.01 tolerance absorbs floating-point drift in the corrected height.
            if (nbtCommandSpawn.getY() + 0.01D < stableSafeY) {
                helper.fail("/summon with explicit NBT must self-correct on its first AI tick (actual="
                    + nbtCommandSpawn.getY() + ", required=" + stableSafeY
                    + ", tickCount=" + nbtCommandSpawn.tickCount + ")");
            }

            // A ray through the old box corner must miss Ramiel; a ray through the center must hit it.
            Vec3 core = eggSpawn.getBeamOrigin();
            // The ray runs 30 blocks above and 30 blocks to the side of the core, far outside the
            // 2-block half-width of the box.
            Vec3 missFrom = core.add(-60D, 30D, 30D);
            Vec3 missTo = core.add(60D, 30D, 30D);
            // commandSpawn acts as the projectile owner and the filter accepts only eggSpawn.
            // Double.MAX_VALUE as the distance bound lets any hit along the ray count.
            helper.assertTrue(ProjectileUtil.getEntityHitResult(commandSpawn, missFrom, missTo,
                new AABB(missFrom, missTo).inflate(1.0D), target -> target == eggSpawn, Double.MAX_VALUE) == null,
                "a projectile through the old invisible cube corner must not hit Ramiel");
            // This ray runs along x straight through the core centre.
            Vec3 hitFrom = core.add(-60D, 0D, 0D);
            Vec3 hitTo = core.add(60D, 0D, 0D);
            AABB hitSearchBox = new AABB(hitFrom, hitTo).inflate(1.0D);
            // The level registration, geometric clip and broad-phase search are checked first, so
            // a failure names the stage that missed before the final hit test.
            helper.assertTrue(eggSpawn.isAddedToLevel(), "spawn-egg Ramiel must be registered in the level");
            helper.assertTrue(eggSpawn.getBoundingBox().clip(hitFrom, hitTo).isPresent(),
                "the center ray must geometrically intersect Ramiel's compact core");
            helper.assertTrue(helper.getLevel().getEntities(commandSpawn, hitSearchBox,
                target -> target == eggSpawn).contains(eggSpawn),
                "the projectile broad phase must discover the spawn-egg Ramiel");
            helper.assertTrue(ProjectileUtil.getEntityHitResult(commandSpawn, hitFrom, hitTo, hitSearchBox,
                target -> target == eggSpawn, Double.MAX_VALUE) != null,
                "a projectile through the visible central core must still hit Ramiel");
            helper.succeed();
        });
    }

    /**
     * Keeps a pillager as Ramiel's strategic priority even when a real village is closer. The pillager is
     * outside the laser envelope, so Ramiel must approach it instead of attacking.
     */
    public static void pillagerPursuitPreemptsVillage(GameTestHelper helper) {
        // The bell is 28 blocks east of Ramiel, much nearer than the pillager.
        BlockPos villageBell = new BlockPos(30, 2, 2);
        helper.setBlock(villageBell, Blocks.BELL);
        RamielEntity source = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(2.5D, 20D, 2.5D));
        // The pillager is 640 blocks east, inside the 768-block pursuit range checked in the
        // flight test.
        Pillager pillager = helper.spawn(EntityTypes.PILLAGER, new Vec3(642.5D, 20D, 2.5D));
        // With no AI and no gravity the pillager stays put, so any fall in distance comes from
        // Ramiel moving.
        pillager.setNoAi(true);
        pillager.setNoGravity(true);

        // Keeps the pillager's distant chunks forced so it stays loaded and findable.
        setVisualFootprintForced(helper, pillager.getX(), pillager.getZ(), true);
        // Also forces the footprint around a point 64 blocks east of Ramiel, on the line toward
        // the pillager.
        BlockPos firstWaypoint = BlockPos.containing(source.getX() + 64D, source.getY(), source.getZ());
        setVisualFootprintForced(helper, firstWaypoint.getX(), firstWaypoint.getZ(), true);
        // The starting squared horizontal distance is 640 squared, 409600; any later value below
        // it shows approach.
        double startingHorizontalDistance = horizontalDistanceSqr(source, pillager);

        // If the pursuit never passes, the footprints are released on the last tick before the
        // 400-tick limit that ModGameTests gives every test.
        helper.runAfterDelay(399L, () -> {
            setVisualFootprintForced(helper, pillager.getX(), pillager.getZ(), false);
            setVisualFootprintForced(helper, firstWaypoint.getX(), firstWaypoint.getZ(), false);
        });
        // succeedWhen re-runs this block each tick until every assertion passes. The chunk
        // releases come after the assertions, so here they run only on the passing attempt.
        helper.succeedWhen(() -> {
            helper.assertTrue(source.getTarget() == pillager, "pillager must be selected as the strategic target");
            helper.assertTrue(source.getVillageTarget() != null,
                "a nearby village remains known while the pillager has priority");
            helper.assertFalse(source.isAttackSequenceActive(),
                "Ramiel must approach an out-of-envelope pillager instead of firing at the nearer village");
            helper.assertTrue(horizontalDistanceSqr(source, pillager) < startingHorizontalDistance,
                "Ramiel must slowly close horizontal distance to the pillager");

            setVisualFootprintForced(helper, pillager.getX(), pillager.getZ(), false);
            setVisualFootprintForced(helper, firstWaypoint.getX(), firstWaypoint.getZ(), false);
        });
    }

    /**
     * Verifies player priority over other targets, pre-fire aim tracking of a moving player, fallback to the
     * fixed attack point once the player is lost, and rotating village bombardment points.
     */
    public static void playerPriorityAndMovingAim(GameTestHelper helper) {
        // Ramiel hovers at relative y 120 over a flat area.
        RamielEntity source = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(2.5D, 120D, 2.5D));
        // The pillager is held as the current target below, so the player must win against a
        // target that is already held.
        Pillager pillager = helper.spawn(EntityTypes.PILLAGER, new Vec3(22.5D, 2D, 2.5D));
        pillager.setNoAi(true);
        Player player = helper.makeMockPlayer(GameType.CREATIVE);
        Vec3 firstPlayerPosition = helper.absoluteVec(new Vec3(42.5D, 2D, 8.5D));
        player.setPos(firstPlayerPosition);
        // The spectator is 10 blocks away and the player about 40.4, so the player can win only
        // because spectators are excluded, not because it is nearer.
        Player spectator = helper.makeMockPlayer(GameType.SPECTATOR);
        spectator.setPos(helper.absoluteVec(new Vec3(12.5D, 2D, 2.5D)));

        source.setTarget(pillager);
        // The spectator comes first in the list, so a scan that simply took the first entry would
        // return it.
        Player selectedPlayer = source.findPriorityPlayer(List.of(spectator, player), false);
        helper.assertTrue(selectedPlayer == player,
            "a Creative player must win the direct priority scan while spectators stay ignored");
        source.setTarget(selectedPlayer);
        RamielNearestTargetGoal<Player> creativePlayerGoal =
            new RamielNearestTargetGoal<>(source, Player.class, 1, 512D, null);
        helper.assertTrue(creativePlayerGoal.canContinueToUse(),
            "the priority target goal must retain a Creative player");

        // A fixed point standing in for a village coordinate; the beam falls back to it once the
        // player is gone.
        Vec3 fixedVillageFallback = helper.absoluteVec(new Vec3(82.5D, 2.5D, 2.5D));
        helper.assertTrue(source.beginAttackAt(fixedVillageFallback),
            "fixed village-style attack must start");
        // Pre-fire aim swaps the stored beam target to the target player's eye position while one
        // is held.
        helper.assertTrue(source.updatePreFireAim(helper.getLevel()),
            "player must provide a valid pre-fire aim");
        Vec3 firstAim = source.getBeamTarget();
        helper.assertTrue(firstAim.distanceToSqr(player.getEyePosition()) < 0.01D,
            "player must override the fixed village coordinate");

        // The player moves 19 blocks in x and 19 in z, a squared shift of 722, well over the 16
        // threshold below.
        Vec3 secondPlayerPosition = helper.absoluteVec(new Vec3(61.5D, 2D, 27.5D));
        player.setPos(secondPlayerPosition);
        helper.assertTrue(source.updatePreFireAim(helper.getLevel()),
            "moving player must remain a valid aim target");
        Vec3 secondAim = source.getBeamTarget();
        helper.assertTrue(secondAim.distanceToSqr(player.getEyePosition()) < 0.01D,
            "beam endpoint must follow the player's current eye position during charge");
        helper.assertTrue(secondAim.distanceToSqr(firstAim) > 16D,
            "beam endpoint must not remain stuck at the previous player position");

        // Once the player is lost, the aim falls back to the fixed attack point.
        player.setHealth(0F);
        source.setTarget(null);
        helper.assertTrue(source.updatePreFireAim(helper.getLevel()),
            "a fixed attack must restore its original fallback after the player is lost");
        helper.assertTrue(source.getBeamTarget().distanceToSqr(fixedVillageFallback) < 0.01D,
            "lost player must not leave a stale player coordinate behind");

        // Tick 161 is both the last aim refresh and the destructive tick, so the beam fires at the
        // latest aim and then freezes.
        helper.assertTrue(RamielEntity.isPreFireAimTick(161),
            "aim must refresh on the exact destructive firing tick");
        helper.assertFalse(RamielEntity.isPreFireAimTick(162),
            "impact endpoint must freeze after the beam has fired");

        // An attack saved after the destructive tick must not be restarted on load.
        helper.assertTrue(RamielEntity.shouldRestartInterruptedAttack(161),
            "a save immediately before the destructive tick may restart safely");
        helper.assertFalse(RamielEntity.shouldRestartInterruptedAttack(162),
            "a post-fire reload must never repeat the same destructive strike");
        helper.assertFalse(RamielEntity.shouldRestartInterruptedAttack(289),
            "a save awaiting final cleanup must not replay a completed beam");

        // Village bombardment points come from the loaded surroundings and differ between attacks.
        BlockPos villageAnchor = helper.absolutePos(new BlockPos(40, 2, 40));
        // Loads the chunks around the anchor so the bombardment lookup can read surrounding
        // terrain.
        loadVisualFootprint(helper, villageAnchor.getX(), villageAnchor.getZ());
        // Indices 0 and 1 stand for two successive attacks; distanceToSqr is 3D, so the points
        // must be over 4 blocks apart.
        Vec3 firstVillageStrike = source.getVillageBombardmentPoint(helper.getLevel(), villageAnchor, 0);
        Vec3 secondVillageStrike = source.getVillageBombardmentPoint(helper.getLevel(), villageAnchor, 1);
        helper.assertTrue(firstVillageStrike != null && secondVillageStrike != null,
            "loaded village surroundings must provide rotating bombardment points");
        helper.assertTrue(firstVillageStrike.distanceToSqr(secondVillageStrike) > 16D,
            "successive village attacks must not reuse one immortal POI coordinate");
        helper.succeed();
    }

    /**
     * Plans sixty-four village strikes and checks that each one keeps clear of the most recent strikes, never
     * repeats an earlier impact, and that the strikes together cover a broad area.
     */
    public static void villageBombardmentSpreadsRecentStrikes(GameTestHelper helper) {
        // The anchor sits far from the origin of the structure, so the whole strike pattern falls
        // in its own chunks.
        BlockPos villageAnchor = helper.absolutePos(new BlockPos(180, 2, 180));
        // Loads every candidate column before planning, so no strike is rejected for lying in an
        // unloaded chunk.
        loadBombardmentCandidateChunks(helper, villageAnchor);

        // Ramiel is spawned 218 blocks above the anchor so it is placed over the village.
        RamielEntity source = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(180.5D, 220D, 180.5D));
        List<Vec3> plannedStrikes = new ArrayList<>();
        // Squared so the loop can compare squared distances without a square root.
        double minimumSeparationSqr =
            RamielEntity.VILLAGE_STRIKE_MIN_SEPARATION * RamielEntity.VILLAGE_STRIKE_MIN_SEPARATION;
        for (int strikeIndex = 0; strikeIndex < RamielEntity.VILLAGE_BOMBARDMENT_PATTERN_SIZE; strikeIndex++) {
            Vec3 strike = source.selectVillageBombardmentPoint(helper.getLevel(), villageAnchor);
            helper.assertTrue(strike != null, "a fresh loaded village strike must remain available");
            // Only the last VILLAGE_RECENT_STRIKE_LIMIT strikes must clear the separation. For
            // example, with 10 strikes planned, the window starts at max(0, 10 - limit).
            int recentStart = Math.max(0, plannedStrikes.size() - RamielEntity.VILLAGE_RECENT_STRIKE_LIMIT);
            for (int recentIndex = recentStart; recentIndex < plannedStrikes.size(); recentIndex++) {
                Vec3 recent = plannedStrikes.get(recentIndex);
                double dx = strike.x - recent.x;
                double dz = strike.z - recent.z;
                helper.assertTrue(dx * dx + dz * dz >= minimumSeparationSqr,
                    "each village strike must clear the recent 56-block blast exclusion zone");
            }
            // Separately, every earlier strike in this first cycle must differ by more than 0.1
            // blocks horizontally (0.01 squared).
            for (Vec3 previous : plannedStrikes) {
                helper.assertTrue(horizontalDistanceSqr(strike, previous) > 0.01D,
                    "the initial village bombardment cycle must not reuse an earlier impact");
            }
            plannedStrikes.add(strike);
            // Committing records the strike in the entity's memory; the next selection is then
            // checked against it.
            source.commitPreparedVillageStrike(strike);
        }

        // The list holds one point per pattern index, so orElseThrow has values to reduce.
        double minimumX = plannedStrikes.stream().mapToDouble(point -> point.x).min().orElseThrow();
        double maximumX = plannedStrikes.stream().mapToDouble(point -> point.x).max().orElseThrow();
        double minimumZ = plannedStrikes.stream().mapToDouble(point -> point.z).min().orElseThrow();
        double maximumZ = plannedStrikes.stream().mapToDouble(point -> point.z).max().orElseThrow();
        // The span in each axis must be at least 112 blocks, twice the 56-block separation.
        helper.assertTrue(maximumX - minimumX >= 112D,
            "village bombardment must cover a broad east-west area");
        helper.assertTrue(maximumZ - minimumZ >= 112D,
            "village bombardment must cover a broad north-south area");

        // A fresh entity with empty strike memory, so its first plan and commit are tested on
        // their own.
        RamielEntity firingSource = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(180.5D, 230D, 180.5D));
        Vec3 firedVillagePoint =
            firingSource.selectVillageBombardmentPoint(helper.getLevel(), villageAnchor);
        helper.assertTrue(firedVillagePoint != null, "a village strike must be plannable");
        helper.assertTrue(firingSource.beginVillageAttack(firedVillagePoint), "a planned village strike must start");
        // No player target is held, so the attack is still aimed at the village fallback. The
        // commit records it, and the next plan must lie at least the separation away.
        firingSource.commitVillageStrikeIfFiredAtFallback();
        Vec3 nextVillagePoint =
            firingSource.selectVillageBombardmentPoint(helper.getLevel(), villageAnchor);
        helper.assertTrue(nextVillagePoint != null, "the firing-time commit must leave a fresh target");
        helper.assertTrue(horizontalDistanceSqr(firedVillagePoint, nextVillagePoint) >= minimumSeparationSqr,
            "a fired village target must enter the recent blast exclusion memory");

        // Priority preemption must return an unfired village strike to the rotating planner.
        RamielEntity preemptedSource =
            helper.spawn(ModEntities.RAMIEL.get(), new Vec3(180.5D, 240D, 180.5D));
        Vec3 reservedVillagePoint =
            preemptedSource.selectVillageBombardmentPoint(helper.getLevel(), villageAnchor);
        helper.assertTrue(reservedVillagePoint != null, "a village fallback must be reserved");
        helper.assertTrue(preemptedSource.beginVillageAttack(reservedVillagePoint),
            "the preemptible village attack must start");
        Player priorityPlayer = helper.makeMockPlayer(GameType.CREATIVE);
        priorityPlayer.setPos(preemptedSource.getX() + 8D, 2D, preemptedSource.getZ());
        preemptedSource.setTarget(priorityPlayer);
        // With the player held as target, pre-fire aim moves off the reserved village point.
        helper.assertTrue(preemptedSource.updatePreFireAim(helper.getLevel()),
            "the player must preempt the reserved village coordinate");
        // The beam is no longer aimed at the fallback, so nothing is committed. The next plan must
        // return the same reserved point within 0.1 blocks.
        preemptedSource.commitVillageStrikeIfFiredAtFallback();
        Vec3 replannedVillagePoint =
            preemptedSource.selectVillageBombardmentPoint(helper.getLevel(), villageAnchor);
        helper.assertTrue(replannedVillagePoint != null
                && horizontalDistanceSqr(reservedVillagePoint, replannedVillagePoint) <= 0.01D,
            "player preemption must not consume an unfired village strike");
        helper.succeed();
    }

    /**
     * Squared distance in x and z only, ignoring height, compared against squared thresholds
     * throughout.
     */
    private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }

    /**
     * The same horizontal squared distance, read from two entities' current positions.
     */
    private static double horizontalDistanceSqr(LivingEntity first,
                                                LivingEntity second) {
        double dx = first.getX() - second.getX();
        double dz = first.getZ() - second.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Only loads chunks and adds no forced ticket. Steps of 16 from -48 to +48 give 7 columns per
     * axis and 49 calls; for example, centreX 100.7 floors to 100 and spans blocks 52 to 148,
     * chunks 3 to 9.
     */
    private static void loadVisualFootprint(GameTestHelper helper, double centerX, double centerZ) {
        int blockX = (int) Math.floor(centerX);
        int blockZ = (int) Math.floor(centerZ);
        for (int x = blockX - 48; x <= blockX + 48; x += 16) {
            for (int z = blockZ - 48; z <= blockZ + 48; z += 16) {
                helper.getLevel().getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
            }
        }
    }

    /** Loads the anchor chunk and the chunk of every bombardment candidate column before planning strikes. */
    private static void loadBombardmentCandidateChunks(GameTestHelper helper, BlockPos anchor) {
        // The anchor's own chunk is loaded first, as the centre of the pattern.
        helper.getLevel().getChunk(SectionPos.blockToSectionCoord(anchor.getX()),
            SectionPos.blockToSectionCoord(anchor.getZ()));
        // Each pattern index maps to a fixed column through getVillageBombardmentColumn; the chunk
        // under each one is loaded.
        for (int patternIndex = 0; patternIndex < RamielEntity.VILLAGE_BOMBARDMENT_PATTERN_SIZE; patternIndex++) {
            BlockPos candidate = RamielEntity.getVillageBombardmentColumn(anchor, patternIndex);
            helper.getLevel().getChunk(SectionPos.blockToSectionCoord(candidate.getX()),
                SectionPos.blockToSectionCoord(candidate.getZ()));
        }
    }

    /**
     * Sets or clears forcing on every chunk overlapping the square from centre - 48 to centre +
     * 48. Forcing persists until cleared, so each true call in a test has a matching false.
     */
    private static void setVisualFootprintForced(GameTestHelper helper,
                                                 double centerX,
                                                 double centerZ,
                                                 boolean forced) {
        // For example, centre 10.5 floors to block 10, giving blocks -38 to 58. Shifting by
        // section size gives chunks -3 to 3, since negative blocks round down.
        int minChunkX = SectionPos.blockToSectionCoord((int) Math.floor(centerX) - 48);
        int maxChunkX = SectionPos.blockToSectionCoord((int) Math.floor(centerX) + 48);
        int minChunkZ = SectionPos.blockToSectionCoord((int) Math.floor(centerZ) - 48);
        int maxChunkZ = SectionPos.blockToSectionCoord((int) Math.floor(centerZ) + 48);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                helper.getLevel().setChunkForced(chunkX, chunkZ, forced);
            }
        }
    }

    /**
     * Builds the entity through SummonCommand's own creation path with an empty tag, so /summon's
     * validation and optional finalization run exactly as for the command.
     */
    private static RamielEntity summonAsCommand(GameTestHelper helper, Vec3 position, boolean finalize) {
        try {
            // The source stack is bound to the test level so the entity is created there rather
            // than in the server's default level.
            Entity entity = SummonCommand.createEntity(
                helper.getLevel().getServer().createCommandSourceStack().withLevel(helper.getLevel()),
                ModEntities.RAMIEL.get().builtInRegistryHolder(), position, new CompoundTag(), finalize);
            // Any other entity type fails the test instead of being returned.
            if (entity instanceof RamielEntity ramielEntity) {
                return ramielEntity;
            }
            helper.fail("/summon created the wrong entity type");
        } catch (CommandSyntaxException exception) {
            helper.fail("/summon failed: " + exception.getMessage());
        }
        // helper.fail ends the test by throwing, but the compiler cannot see that, so the method
        // still needs this final statement.
        throw new IllegalStateException("unreachable after GameTest failure");
    }

    public static void beamDamagesAndAltersOnlySafeBlocks(GameTestHelper helper) {
        // All blocks of the corridor check lie on the row y, z=1 or just above it. The beam runs
        // along x at y + 0.5 from 1.5 to 8.5.
        int y = 160;
        BlockPos destroyed = new BlockPos(3, y, 1);
        // Two blocks above the beam line: its destruction must reach beyond a single block line.
        // The dirt three above must turn into blackstone.
        BlockPos widenedCore = new BlockPos(4, y + 2, 1);
        BlockPos scorched = new BlockPos(4, y + 3, 1);
        // The chest and bedrock sit on the beam line at x 5 and 6, before the cow at x 7. The beam
        // must pass them, leaving both intact, and still kill the cow.
        BlockPos chest = new BlockPos(5, y, 1);
        BlockPos unbreakable = new BlockPos(6, y, 1);

        helper.setBlock(destroyed, Blocks.STONE);
        helper.setBlock(widenedCore, Blocks.STONE);
        helper.setBlock(scorched, Blocks.DIRT);
        helper.setBlock(chest, Blocks.CHEST);
        helper.setBlock(unbreakable, Blocks.BEDROCK);

        // Ramiel is 60 blocks up and off to one side, so its own body is not on the beam path.
        RamielEntity source = helper.spawn(
            ModEntities.RAMIEL.get(), new Vec3(1.5D, y + 60D, 8.5D));
        Cow victim = helper.spawn(EntityTypes.COW, new Vec3(7D, y + 0.5D, 1.5D));
        Vec3 start = helper.absoluteVec(new Vec3(1.5D, y + 0.5D, 1.5D));
        Vec3 end = helper.absoluteVec(new Vec3(8.5D, y + 0.5D, 1.5D));

        RamielBeam.BeamResult result = RamielBeam.fire(helper.getLevel(), source, start, end);

        helper.assertBlockNotPresent(Blocks.STONE, destroyed);
        helper.assertBlockNotPresent(Blocks.STONE, widenedCore);
        helper.assertBlockPresent(Blocks.BLACKSTONE, scorched);
        helper.assertBlockPresent(Blocks.CHEST, chest);
        helper.assertBlockPresent(Blocks.BEDROCK, unbreakable);
        helper.assertFalse(victim.isAlive(), "beam should kill an unarmored mob in its path");
        helper.assertTrue(result.blocksDestroyed() > 0, "beam should report destroyed blocks");
        helper.assertTrue(result.blocksScorched() > 0, "beam should report scorched blocks");
        helper.assertTrue(result.entitiesDamaged() > 0, "beam should report damaged entities");
        // Firing along the corridor starts no explosions; the ten blasts come only from impact
        // below.
        helper.assertValueEqual(result.explosionsTriggered(), 0, "beam corridor explosion count");

        // Offsets from the impact centre mark the rings: destroyed at 11 blocks, scorched at 17,
        // fire support at about 13, protected blocks at 4, and untouched stone at 25.
        BlockPos impactCenter = new BlockPos(32, y, 32);
        BlockPos farCore = impactCenter.offset(11, 0, 0);
        BlockPos impactScorched = impactCenter.offset(17, 0, 0);
        BlockPos persistentFireSupport = impactCenter.offset(1, 0, 13);
        BlockPos impactChest = impactCenter.offset(4, 0, 0);
        BlockPos impactUnbreakable = impactCenter.offset(-4, 0, 0);
        BlockPos outside = impactCenter.offset(25, 0, 0);
        helper.setBlock(impactCenter, Blocks.STONE);
        helper.setBlock(farCore, Blocks.STONE);
        helper.setBlock(impactScorched, Blocks.DIRT);
        helper.setBlock(persistentFireSupport, Blocks.STONE);
        helper.setBlock(impactChest, Blocks.CHEST);
        helper.setBlock(impactUnbreakable, Blocks.BEDROCK);
        helper.setBlock(outside, Blocks.STONE);
        // The cow is 20 blocks above the impact, so the kill check covers the field's vertical
        // reach.
        Cow impactVictim = helper.spawn(EntityTypes.COW, new Vec3(32.5D, y + 20.5D, 32.5D));

        Vec3 impactCenterVec = helper.absoluteVec(new Vec3(32.5D, y + 0.5D, 32.5D));
        // Each blast centre is sorted by horizontal radius into the centre, the 4-block ring or
        // the 8-block ring. Other radii match no branch, so the counts must add up to 10 for every
        // blast to fit the pattern.
        List<Vec3> blastCenters = RamielBeam.impactBlastCenters(impactCenterVec);
        int centerBlasts = 0;
        int innerRingBlasts = 0;
        int outerRingBlasts = 0;
        double centroidX = 0.0D;
        double centroidZ = 0.0D;
        for (Vec3 blastCenter : blastCenters) {
            double dx = blastCenter.x - impactCenterVec.x;
            double dz = blastCenter.z - impactCenterVec.z;
            double radius = Math.sqrt((dx * dx) + (dz * dz));
            if (Math.abs(radius) < 1.0E-6D) {
                centerBlasts++;
            } else if (Math.abs(radius - 4.0D) < 1.0E-6D) {
                innerRingBlasts++;
            } else if (Math.abs(radius - 8.0D) < 1.0E-6D) {
                outerRingBlasts++;
            }
            helper.assertTrue(Math.abs(blastCenter.y - impactCenterVec.y) < 1.0E-6D,
                "blast ring must stay horizontal");
            centroidX += blastCenter.x;
            centroidZ += blastCenter.z;
        }
        helper.assertValueEqual(blastCenters.size(), 10, "planned TNT-strength blast count");
        helper.assertValueEqual(centerBlasts, 1, "center blast count");
        helper.assertValueEqual(innerRingBlasts, 3, "inner circular blast count");
        helper.assertValueEqual(outerRingBlasts, 6, "outer circular blast count");
        // The average x and z of all blast centres must equal the impact point, so each ring must
        // balance around the centre.
        helper.assertTrue(Math.abs(centroidX / blastCenters.size() - impactCenterVec.x) < 1.0E-6D
            && Math.abs(centroidZ / blastCenters.size() - impactCenterVec.z) < 1.0E-6D,
            "blast pattern must remain centered on the laser impact");

        // The impact is now applied to the real level, and the block checks below read its result.
        RamielBeam.BeamResult impactResult =
            RamielBeam.impact(helper.getLevel(), source, impactCenterVec);

        helper.assertBlockNotPresent(Blocks.STONE, impactCenter);
        helper.assertBlockNotPresent(Blocks.STONE, farCore);
        helper.assertBlockPresent(Blocks.BLACKSTONE, impactScorched);
        helper.assertBlockPresent(Blocks.NETHERRACK, persistentFireSupport);
        helper.assertBlockPresent(Blocks.FIRE, persistentFireSupport.above());
        helper.assertBlockPresent(Blocks.CHEST, impactChest);
        helper.assertBlockPresent(Blocks.BEDROCK, impactUnbreakable);
        helper.assertBlockPresent(Blocks.STONE, outside);
        helper.assertTrue(impactResult.entitiesDamaged() > 0, "impact should report damaged entities");
        helper.assertFalse(impactVictim.isAlive(), "32-block impact field should kill an unarmored mob");
        helper.assertTrue(impactResult.blocksDestroyed() > 1, "impact should carve a large destructive core");
        helper.assertTrue(impactResult.blocksScorched() > 1, "impact should scorch its surrounding shell");
        helper.assertTrue(impactResult.firesSet() > 0, "impact should leave persistent fires");
        // The triggered count must match the ten planned blast centres exactly.
        helper.assertValueEqual(impactResult.explosionsTriggered(), 10,
            "impact must trigger exactly ten TNT-strength blasts");
        helper.succeed();
    }

    public static void beamExplodesThroughSeparatedWalls(GameTestHelper helper) {
        // Each wall has one stone on the beam line at z and one at z + 5, which the beam misses by
        // 4.5 blocks.
        int y = 240;
        int z = 80;
        int[] wallX = { 20, 50, 80 };
        for (int x : wallX) {
            helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
            helper.setBlock(new BlockPos(x, y, z + 5), Blocks.STONE);
        }

        // The protected blocks sit at z + 4 inside the wall rows at x 50 and 80, next to stone
        // that must be destroyed.
        BlockPos protectedContainer = new BlockPos(50, y, z + 4);
        BlockPos protectedUnbreakable = new BlockPos(80, y, z + 4);
        helper.setBlock(protectedContainer, Blocks.CHEST);
        helper.setBlock(protectedUnbreakable, Blocks.BEDROCK);

        RamielEntity source = helper.spawn(
            ModEntities.RAMIEL.get(), new Vec3(1.5D, y + 20D, z + 0.5D));
        // The beam runs along x from 1.5 to 100.5, passing all three walls 30 blocks apart.
        Vec3 start = helper.absoluteVec(new Vec3(1.5D, y + 0.5D, z + 0.5D));
        Vec3 end = helper.absoluteVec(new Vec3(100.5D, y + 0.5D, z + 0.5D));
        RamielBeam.BeamResult result =
            RamielBeam.fire(helper.getLevel(), source, start, end);

        for (int x : wallX) {
            helper.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, y, z));
            helper.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, y, z + 5));
        }
        helper.assertBlockPresent(Blocks.CHEST, protectedContainer);
        helper.assertBlockPresent(Blocks.BEDROCK, protectedUnbreakable);
        // At least six blocks: three walls times the on-line and off-line stone each.
        helper.assertTrue(result.blocksDestroyed() >= 6,
            "three separated walls and their blast flanks must be destroyed");
        helper.succeed();
    }

    public static void beamHonorsMobGriefing(GameTestHelper helper) {
        BlockPos protectedBlock = new BlockPos(3, 2, 1);
        helper.setBlock(protectedBlock, Blocks.STONE);
        RamielEntity source = helper.spawn(ModEntities.RAMIEL.get(), new Vec3(1.5D, 20D, 8.5D));
        Vec3 start = helper.absoluteVec(new Vec3(1.5D, 2.5D, 1.5D));
        Vec3 end = helper.absoluteVec(new Vec3(6.5D, 2.5D, 1.5D));

        // The rule's value is saved so the finally block can restore it for the tests that run
        // later.
        boolean original = helper.getLevel().getGameRules().get(GameRules.MOB_GRIEFING);
        helper.getLevel().getGameRules().set(
            GameRules.MOB_GRIEFING, false, helper.getLevel().getServer());
        // Restoring in finally means an assertion failure inside cannot leave griefing off.
        try {
            RamielBeam.BeamResult result =
                RamielBeam.fire(helper.getLevel(), source, start, end);
            RamielBeam.BeamResult impactResult =
                RamielBeam.impact(helper.getLevel(), source, end);
            helper.assertValueEqual(result.blocksDestroyed(), 0,
                "mobGriefing=false destroyed blocks");
            helper.assertValueEqual(result.blocksScorched(), 0,
                "mobGriefing=false scorched blocks");
            helper.assertValueEqual(impactResult.blocksDestroyed(), 0,
                "mobGriefing=false impact destroyed blocks");
            helper.assertValueEqual(impactResult.blocksScorched(), 0,
                "mobGriefing=false impact scorched blocks");
            helper.assertValueEqual(impactResult.firesSet(), 0,
                "mobGriefing=false impact fires");
            // Griefing off blocks every block change, but impact still reports ten blasts; only
            // the block, scorch and fire counts drop to zero.
            helper.assertValueEqual(impactResult.explosionsTriggered(), 10,
                "mobGriefing=false TNT-strength blast count");
            helper.assertBlockPresent(Blocks.STONE, protectedBlock);
        } finally {
            helper.getLevel().getGameRules().set(
                GameRules.MOB_GRIEFING, original, helper.getLevel().getServer());
        }
        // Called only after the rule has been restored.
        helper.succeed();
    }
}
