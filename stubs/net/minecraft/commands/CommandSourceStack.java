// Stand-in for the host's CommandSourceStack, not the real class: where a command runs.
package net.minecraft.commands;

import net.minecraft.server.level.ServerLevel;

public record CommandSourceStack(ServerLevel getLevel) {
    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(level);
    }
}
