/*
 * Boots the server side and turns each collected game test into its own dynamic test, named by its
 * id, which passes when runGameTest returns null and otherwise shows the failure message.
 */
package com.mivavio.ramiel;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.mivavio.ramiel.example.RamielExample;

import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> everyRegisteredGameTestPasses() throws Exception {
        return RamielExample.boot(Dist.DEDICATED_SERVER).gameTests().getTests().entrySet().stream()
                .map(test -> DynamicTest.dynamicTest(test.getKey().toString(),
                        () -> assertNull(RamielExample.runGameTest(test.getValue()))));
    }
}
