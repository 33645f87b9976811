// Stand-in for the host's net.minecraft.world.entity.EntityTypes, not the real class: the vanilla types in use.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Cow> COW = EntityType.Builder.of(Cow::new, MobCategory.CREATURE)
            .sized(0.9F, 1.4F).eyeHeight(1.3F).build(key("cow"));
    public static final EntityType<Pillager> PILLAGER = EntityType.Builder.of(Pillager::new, MobCategory.MONSTER)
            .sized(0.6F, 1.95F).eyeHeight(1.62F).notInPeaceful().build(key("pillager"));
    /** Players join through their own constructor, never through the type. */
    public static final EntityType<Player> PLAYER = EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).build(key("player"));

    private EntityTypes() {
    }

    private static ResourceKey<EntityType<?>> key(String name) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }
}
