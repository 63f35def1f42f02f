// Stand-in for the host (Minecraft): a block with the values of its integer properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class BlockState extends Block.StateBase {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    @Override
    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    /**
     * Missing property: NullPointerException here, IllegalArgumentException in Minecraft.
     */
    public int getValue(IntegerProperty property) { return values.get(property); }

    /**
     * Returns a fresh object each call; Minecraft returns shared instances.
     */
    public BlockState setValue(IntegerProperty property, int value) {
        if (!values.containsKey(property) || value < property.min() || value > property.max())
            throw new IllegalArgumentException(property.getName() + "=" + value);
        Map<IntegerProperty, Integer> next = new HashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }
}
