package com.mivavio.ramiel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mivavio.ramiel.example.RamielExample;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> everyRegisteredGameTestPassesAndReleasesWhatItForces() throws Exception {
        return RamielExample.boot(Dist.DEDICATED_SERVER).gameTests().getTests().entrySet().stream()
                .map(test -> DynamicTest.dynamicTest(test.getKey().toString(), () -> {
                    ServerLevel level = new ServerLevel();
                    assertNull(RamielExample.runGameTest(test.getValue(), level));
                    assertEquals(Set.of(), level.getForcedChunks(), "chunks left force-loaded");
                }));
    }
}
