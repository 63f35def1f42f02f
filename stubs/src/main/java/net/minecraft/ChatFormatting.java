// Stand-in for the host (Minecraft): text formatting codes (only the ones the mod uses).
package net.minecraft;

public enum ChatFormatting {
    GOLD
}
