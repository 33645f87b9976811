package com.mivavio.ramiel;

import com.mivavio.ramiel.client.render.RamielRenderTypes;
import com.mivavio.ramiel.client.render.RamielRenderer;
import com.mivavio.ramiel.registry.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Client-only entry that subscribes to two client events. It binds RamielRenderer to the Ramiel
 * entity type and lets RamielRenderTypes add its render pipelines.
 */
@Mod(value = ramiel.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = ramiel.MODID, value = Dist.CLIENT)
public class ramielClient {
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // RamielRenderer::new serves as the provider that builds the renderer for each Ramiel
        // entity.
        event.registerEntityRenderer(ModEntities.RAMIEL.get(), RamielRenderer::new);
    }

    @SubscribeEvent
    static void registerRenderPipelines(RegisterRenderPipelinesEvent event) {
        RamielRenderTypes.register(event);
    }
}
