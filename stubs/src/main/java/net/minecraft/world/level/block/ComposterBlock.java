// Stand-in for the host (Minecraft): a composter filling from 0 to 8 (ready).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class ComposterBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 8);

    public ComposterBlock() { super(LEVEL); }
}
