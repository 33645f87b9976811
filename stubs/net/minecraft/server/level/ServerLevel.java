// Stand-in for the host's ServerLevel, not the real class: a flat world from Y -64 to 320 whose blocks, chunks,
// points of interest, rules and entities really change. Sounds, particles and explosions are only logged.
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server = new MinecraftServer(this);
    private final ChunkSource chunkSource = new ChunkSource();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final PoiManager poiManager = new PoiManager();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    /** Loads the chunk when forced; no chunk unloads in the stand-in either way. */
    public void setChunkForced(int chunkX, int chunkZ, boolean forced) {
        if (forced) {
            getChunk(chunkX, chunkZ);
        }
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return chunkSource.hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** Unloaded chunks read as the generated flat terrain without loading. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (!isInWorldBounds(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        LevelChunk chunk = chunkSource.getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk != null ? chunk.getBlockState(pos) : LevelChunk.generatedState(pos.getY());
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, and an unloaded chunk gives the flat surface, unlike the
        // game, which gives the minimum build height for a chunk that is not loaded.
        LevelChunk chunk = chunkSource.getChunkNow(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        return chunk != null ? chunk.getHeight(x, z) : LevelChunk.FLAT_SURFACE_Y;
    }

    /** Loads the chunk, places the state and keeps block entities and points of interest in step. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so neither the neighbour updates nor the client updates that the
        // game's flags ask for happen here.
        if (!isInWorldBounds(pos)) {
            return false;
        }
        BlockState old = getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()))
                .setBlockState(pos, state);
        if (old == null) {
            return false;
        }
        blockEntities.remove(pos);
        poiManager.remove(pos);
        if (state.getBlock().hasBlockEntity()) {
            blockEntities.put(pos, new BlockEntity(pos, state));
        }
        Holder<net.minecraft.world.entity.ai.village.poi.PoiType> poiType = state.getBlock().getPoiType();
        if (poiType != null) {
            poiManager.add(pos, poiType);
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        // Nothing drops and the breaker and recursion count are ignored, unlike the game, which
        // drops the block's loot when asked and plays the break effect.
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public Difficulty getDifficulty() {
        // Fixed here, unlike the game, which reads the server's difficulty setting.
        return Difficulty.NORMAL;
    }

    @Override
    public DamageSources damageSources() {
        return damageSources;
    }

    /** Adds the entity; a player also joins players(). */
    public boolean addFreshEntity(Entity entity) {
        // This stub never refuses an entity, unlike the game, which returns false for a duplicate
        // UUID.
        entities.add(entity);
        if (entity instanceof ServerPlayer player) {
            players.add(player);
        }
        entity.onAddedToLevel();
        return true;
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            if (filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends LivingEntity> @Nullable T getNearestEntity(List<? extends T> candidates, TargetingConditions conditions,
            @Nullable LivingEntity source, double x, double y, double z) {
        return candidates.stream()
                .filter(candidate -> conditions.test(this, source, candidate))
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(x, y, z)))
                .orElse(null);
    }

    /** Raises each entity's tickCount, ticks it, then drops the removed ones. */
    public void tick() {
        // Whether a chunk is loaded does not limit ticking here, unlike the game, which ticks only
        // entities in ticking chunks.
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    /** With ExplosionInteraction.NONE no block breaks; the stand-in hurts no entity with it either. */
    public void explode(@Nullable Entity source, DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
            double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction,
            ParticleOptions smallParticles, ParticleOptions largeParticles, WeightedList<ExplosionParticleInfo> blockParticles,
            Holder<SoundEvent> sound) {
        // Nothing is damaged, knocked back, broken or set alight whatever the interaction, unlike
        // the game, which hurts and pushes entities and, except with NONE, breaks blocks.
        LOGGER.debug("Explosion of power {} at ({}, {}, {}), {}", radius, x, y, z, interaction);
    }

    public <T extends ParticleOptions> void sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        LOGGER.debug("{} x{} at ({}, {}, {})", type.name(), count, x, y, z);
    }

    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        LOGGER.info("Sound {} ({}) at ({}, {}, {})", sound.location(), source, Math.round(x), Math.round(y), Math.round(z));
    }
}
