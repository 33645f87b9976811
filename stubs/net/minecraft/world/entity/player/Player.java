// Stand-in for the host's Player, not the real class: a living entity with a game mode; a dead player stays.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameType gameType;

    public Player(Level level, GameType gameType) {
        super(EntityTypes.PLAYER, level);
        this.gameType = gameType;
    }

    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    protected void tickDeath() {
    }
}
