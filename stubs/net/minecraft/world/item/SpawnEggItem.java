// Stand-in for the host's SpawnEggItem, not the real class: an item that names the entity type it spawns.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class SpawnEggItem extends Item {
    private final @Nullable EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = properties.spawnedType;
    }

    public static @Nullable EntityType<?> getType(ItemStack stack) {
        return stack.getItem() instanceof SpawnEggItem egg ? egg.type : null;
    }
}
