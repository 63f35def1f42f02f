// Stand-in for the host (Minecraft): the blocks the mod's stations use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    /**
     * A plain Block here, unlike Minecraft's CauldronBlock.
     */
    public static final Block CAULDRON = new Block();
    public static final Block WATER_CAULDRON = new LayeredCauldronBlock();
    public static final Block BEEHIVE = new BeehiveBlock();
    public static final Block COMPOSTER = new ComposterBlock();
}
