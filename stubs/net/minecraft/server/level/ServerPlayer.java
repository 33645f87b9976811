// Stand-in for the host's ServerPlayer, not the real class: a player that joins the level's players().
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameType gameType) {
        super(level, gameType);
    }
}
