// Stand-in for the host's net.minecraft.world.item.Item, not the real class: an item and its properties.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public static class Properties {
        @Nullable EntityType<?> spawnedType;

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnedType = type;
            return this;
        }

        /** Stack sizes are not modelled by the stand-in. */
        public Properties stacksTo(int maxStackSize) {
            return this;
        }
    }
}
