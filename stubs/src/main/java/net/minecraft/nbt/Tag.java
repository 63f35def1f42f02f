// Stand-in for the host (Minecraft): any NBT value.
package net.minecraft.nbt;

public interface Tag {
}
