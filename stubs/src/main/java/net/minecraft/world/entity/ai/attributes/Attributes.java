// Stand-in for the host (Minecraft): the attributes the mod's forge bonuses use, as holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = attribute("armor");
    public static final Holder<Attribute> ARMOR_TOUGHNESS = attribute("armor_toughness");
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("knockback_resistance");
    public static final Holder<Attribute> MAX_HEALTH = attribute("max_health");
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("movement_speed");
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute("attack_damage");
    public static final Holder<Attribute> ATTACK_SPEED = attribute("attack_speed");
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = attribute("entity_interaction_range");
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = attribute("block_break_speed");
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = attribute("block_interaction_range");

    private static Holder<Attribute> attribute(String name) {
        // These attributes carry only a description key; Minecraft's attributes also hold a
        // default value and an allowed range.
        return Holder.direct(new Attribute("attribute.name." + name));
    }
}
