// Stand-in for NeoForge's RegisterGameTestsEvent, not the real class: collects test environments and tests.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final Map<Identifier, FunctionGameTestInstance> tests = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name, TestEnvironmentDefinition<?> definition) {
        // Records nothing and returns a direct holder, whereas NeoForge registers the environment
        // under its name.
        return Holder.direct(definition);
    }

    public void registerTest(Identifier name, FunctionGameTestInstance test) {
        tests.put(name, test);
    }

    public Map<Identifier, FunctionGameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}
