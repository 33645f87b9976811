// Stand-in for the host's SummonCommand, not the real class: creates an entity as /summon does.
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

public final class SummonCommand {
    private SummonCommand() {
    }

    /** Creates with reason COMMAND, loads the given data, places, finalizes when asked and adds. */
    public static Entity createEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos,
            CompoundTag tag, boolean randomizeProperties) throws CommandSyntaxException {
        // The game first rejects positions outside spawnable bounds; this stub has no such check.
        ServerLevel level = source.getLevel();
        Entity entity = type.value().create(level, EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        entity.load(new ValueInput(tag));
        entity.setPos(pos);
        if (randomizeProperties && entity instanceof Mob mob) {
            mob.finalizeSpawn(level, new DifficultyInstance(), EntitySpawnReason.COMMAND, null);
        }
        // Passengers are not added here, and the game fails on a duplicate UUID.
        level.addFreshEntity(entity);
        return entity;
    }
}
