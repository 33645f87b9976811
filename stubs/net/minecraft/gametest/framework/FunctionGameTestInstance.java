// Stand-in for the host's FunctionGameTestInstance, not the real class: a game test that runs a registered function.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public record FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
        TestData<Holder<TestEnvironmentDefinition<?>>> info) {
}
