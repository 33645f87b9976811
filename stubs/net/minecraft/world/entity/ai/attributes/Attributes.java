// Stand-in for the host's Attributes, not the real class: the attributes the mod sets and reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * Bare names with no range or default value, unlike the host's ranged attributes.
     */
    public static final Attribute MAX_HEALTH = new Attribute("max_health");
    public static final Attribute ARMOR = new Attribute("armor");
    public static final Attribute ARMOR_TOUGHNESS = new Attribute("armor_toughness");
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("knockback_resistance");
    public static final Attribute EXPLOSION_KNOCKBACK_RESISTANCE = new Attribute("explosion_knockback_resistance");
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range");
    public static final Attribute CAMERA_DISTANCE = new Attribute("camera_distance");
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed");
    public static final Attribute FLYING_SPEED = new Attribute("flying_speed");
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage");

    private Attributes() {
    }
}
