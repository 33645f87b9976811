/*
 * Boots the server side and checks that the registrations reached each other: the sound's id, the
 * spawn egg pointing at the Ramiel type, the creative tab's title, icon and sole item, a created
 * Ramiel's max health, and the collected game tests with their functions.
 */
package com.mivavio.ramiel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mivavio.ramiel.entity.RamielEntity;
import com.mivavio.ramiel.example.RamielExample;
import com.mivavio.ramiel.registry.ModEntities;
import com.mivavio.ramiel.registry.ModItems;
import com.mivavio.ramiel.registry.ModSounds;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void loadingJoinsEveryRegistration() throws Exception {
        RamielExample.Loaded loaded = RamielExample.boot(Dist.DEDICATED_SERVER);

        assertEquals("ramiel:attack_sequence", ModSounds.ATTACK_SEQUENCE.get().location().toString());
        assertEquals(ModEntities.RAMIEL.get(), SpawnEggItem.getType(new ItemStack(ModItems.RAMIEL_SPAWN_EGG.get())));
        CreativeModeTab tab = ramiel.RAMIEL_TAB.get();
        assertEquals("Ramiel", tab.getDisplayName().getString());
        assertEquals(ModItems.RAMIEL_SPAWN_EGG.get(), tab.getIconItem().getItem());
        // The tab must show the spawn egg and nothing else.
        assertEquals(List.of(ModItems.RAMIEL_SPAWN_EGG.get()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());

        // Creating an entity in a new level checks that the attributes from boot reach new
        // entities, giving 1024 max health.
        RamielEntity ramielEntity = ModEntities.RAMIEL.get().create(new ServerLevel(), EntitySpawnReason.COMMAND);
        assertEquals(1024.0F, ramielEntity.getMaxHealth());

        // The count must match exactly, so adding or removing a game test means changing this
        // number.
        assertEquals(9, loaded.gameTests().getTests().size());
        for (FunctionGameTestInstance test : loaded.gameTests().getTests().values()) {
            // Catches a missing function at load, which would otherwise show only when run, as
            // runGameTest's no-test-function message.
            assertNotNull(BuiltInRegistries.TEST_FUNCTION.getValue(test.function()), "function of " + test.function());
        }
    }
}
