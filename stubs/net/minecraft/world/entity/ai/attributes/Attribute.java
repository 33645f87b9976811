// Stand-in for the host's Attribute, not the real class: a named entity attribute.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
