// Stand-in for the host's TestEnvironmentDefinition, not the real class: world setup before a game test.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public interface TestEnvironmentDefinition<SetupData> {
    void setup(ServerLevel level);

    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
        @Override
        public void setup(ServerLevel level) {
            definitions.forEach(definition -> definition.value().setup(level));
        }
    }
}
