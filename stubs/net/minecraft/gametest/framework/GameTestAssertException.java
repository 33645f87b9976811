// Stand-in for the host's GameTestAssertException, not the real class: a failed game-test check.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
