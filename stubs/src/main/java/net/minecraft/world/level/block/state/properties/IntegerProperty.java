// Stand-in for the host (Minecraft): a named integer property of a block state, with its range.
package net.minecraft.world.level.block.state.properties;

public final class IntegerProperty {
    private final String name;
    private final int min, max;

    private IntegerProperty(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    /**
     * Skips Minecraft's checks that min is at least 0 and max exceeds min.
     */
    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    public String getName() { return name; }
    public int min() { return min; }
    public int max() { return max; }
}
