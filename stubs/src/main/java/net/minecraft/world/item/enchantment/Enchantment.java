// Stand-in for the host (Minecraft): an enchantment with a name and a maximum level.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private final String name;
    private final int maxLevel;

    public Enchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() { return maxLevel; }

    @Override public String toString() { return name; }
}
