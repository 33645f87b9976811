// Stand-in for the host's net.minecraft.tags.TagKey, not the real class: a named tag.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
