// Stand-in for the host's MinecraftServer, not the real class: owns a level and makes command sources for it.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;

public final class MinecraftServer {
    private final ServerLevel level;

    public MinecraftServer(ServerLevel level) {
        this.level = level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level);
    }
}
