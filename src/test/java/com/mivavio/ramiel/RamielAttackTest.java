/*
 * Boots the server side once for the class; each test then builds its own level, ticks the
 * egg-spawned Ramiel to chosen sequence ticks, and checks targeting, beam damage, the cooldown a
 * sequence leaves, and what a save and reload keep before and after the beam.
 */
package com.mivavio.ramiel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivavio.ramiel.entity.RamielAttackPhase;
import com.mivavio.ramiel.entity.RamielEntity;
import com.mivavio.ramiel.example.RamielExample;
import com.mivavio.ramiel.registry.ModEntities;
import com.mivavio.ramiel.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ramiel as the host ticks and saves it, in a world with a survival player 100 blocks away. */
class RamielAttackTest {
    /**
     * Set by spawnNearPlayer, so each test calls it before any helper that ticks or reloads.
     */
    private ServerLevel level;
    private ServerPlayer player;

    /**
     * Registries persist for the process, so the mod is loaded once for every test in the class.
     */
    @BeforeAll
    static void loadMod() throws Exception {
        RamielExample.boot(Dist.DEDICATED_SERVER);
    }

    private RamielEntity spawnNearPlayer() {
        level = new ServerLevel();
        // Chunks -8 to 12 in x cover blocks -128 to 207, which holds the player at x 100 in chunk
        // 6; z spans blocks -128 to 143.
        for (int chunkX = -8; chunkX <= 12; chunkX++) {
            for (int chunkZ = -8; chunkZ <= 8; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
        player = new ServerPlayer(level, GameType.SURVIVAL);
        player.setPos(100.5, -60.0, 0.5);
        level.addFreshEntity(player);
        // The same egg spawn as the example's attack run, at the origin with the player as user.
        return ModEntities.RAMIEL.get().spawn(level, new ItemStack(ModItems.RAMIEL_SPAWN_EGG.get()), player,
                new BlockPos(0, -60, 0), EntitySpawnReason.SPAWN_ITEM_USE, true, true);
    }

    private void tickUntilSequenceTick(RamielEntity ramiel, int sequenceTick) {
        // Gives up after 400 ticks so a tick the entity never reaches fails at the assertion
        // instead of hanging; -1 is the value read once a sequence is over.
        for (int tick = 0; tick < 400 && ramiel.getSequenceTick() != sequenceTick; tick++) {
            level.tick();
        }
        assertEquals(sequenceTick, ramiel.getSequenceTick());
    }

    private static CompoundTag save(RamielEntity ramiel) {
        CompoundTag tag = new CompoundTag();
        ramiel.saveWithoutId(new ValueOutput(tag));
        return tag;
    }

    private RamielEntity reload(CompoundTag tag) {
        RamielEntity restored = ModEntities.RAMIEL.get().create(level, EntitySpawnReason.LOAD);
        restored.load(new ValueInput(tag));
        return restored;
    }

    @Test
    void beamHitsThePlayerAndTheSequenceEndsOnTheFullCooldown() {
        RamielEntity ramiel = spawnNearPlayer();
        // One tick is enough for Ramiel to choose the player and enter FOCUSING.
        level.tick();
        assertEquals(player, ramiel.getTarget());
        assertEquals(RamielAttackPhase.FOCUSING, ramiel.getAttackPhase());

        // At BEAM_FIRE_TICK the player still has full health 20; the damage lands during the
        // following tick, which kills the player.
        tickUntilSequenceTick(ramiel, RamielEntity.BEAM_FIRE_TICK);
        assertEquals(20.0F, player.getHealth());
        level.tick();
        assertFalse(player.isAlive());

        // Waits for the sequence to end, which shows as sequence tick -1.
        tickUntilSequenceTick(ramiel, -1);
        assertEquals(RamielAttackPhase.IDLE, ramiel.getAttackPhase());
        // A finished sequence leaves the full cooldown, so a new attack cannot begin yet.
        assertEquals(RamielEntity.ATTACK_COOLDOWN_TICKS, save(ramiel).get("AttackCooldown"));
        assertFalse(ramiel.canBeginAttack());
    }

    @Test
    void reloadRestartsAnAttackSavedBeforeTheBeamAndRestsOneSavedAfterIt() {
        RamielEntity ramiel = spawnNearPlayer();
        tickUntilSequenceTick(ramiel, RamielEntity.BEAM_FIRE_TICK);
        // A save taken just before the beam tick reloads to FOCUSING at SEQUENCE_START_TICK: the
        // attack restarts instead of resuming midway.
        RamielEntity beforeBeam = reload(save(ramiel));
        assertEquals(RamielAttackPhase.FOCUSING, beforeBeam.getAttackPhase());
        assertEquals(RamielEntity.SEQUENCE_START_TICK, beforeBeam.getSequenceTick());

        // One tick later the beam has fired; a reload now comes back idle with the full cooldown
        // and the same beam target.
        level.tick();
        RamielEntity afterBeam = reload(save(ramiel));
        assertEquals(RamielAttackPhase.IDLE, afterBeam.getAttackPhase());
        assertEquals(-1, afterBeam.getSequenceTick());
        assertEquals(RamielEntity.ATTACK_COOLDOWN_TICKS, save(afterBeam).get("AttackCooldown"));
        assertEquals(ramiel.getBeamTarget(), afterBeam.getBeamTarget());
    }

    @Test
    void losingEveryTargetBeforeTheBeamCancelsWithTheShortRetry() {
        RamielEntity ramiel = spawnNearPlayer();
        tickUntilSequenceTick(ramiel, 100);
        // x 700.5 is 600 blocks from Ramiel, leaving no target; one tick later the attack is
        // cancelled with a 20-tick cooldown and the player is still alive.
        player.setPos(new Vec3(700.5, -60.0, 0.5));
        level.tick();

        assertEquals(RamielAttackPhase.IDLE, ramiel.getAttackPhase());
        assertEquals(20, save(ramiel).get("AttackCooldown"));
        assertTrue(player.isAlive());
    }
}
