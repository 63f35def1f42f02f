// Stand-in for the host (Minecraft): the equipment slots an attribute modifier applies in.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlotGroup {
    MAINHAND, FEET, LEGS, CHEST, HEAD;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
