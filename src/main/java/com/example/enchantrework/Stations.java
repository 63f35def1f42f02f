package com.example.enchantrework;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Which block minigame a right-click starts. The client's start and the server's handlers both ask here,
 *  so a minigame opens only where its payload will pay out. */
public final class Stations {
    private Stations() {}

    public enum Kind { NONE, HIVE, CAULDRON, COMPOSTER }

    public static Kind kind(Level level, BlockPos pos, ItemStack held) {
        BlockState state = level.getBlockState(pos);
        // Honey level 5 is a full hive; shears and a glass bottle are the harvesting tools.
        if (state.getBlock() instanceof BeehiveBlock && state.getValue(BeehiveBlock.HONEY_LEVEL) == 5 // full honey
                && (held.is(Items.SHEARS) || held.is(Items.GLASS_BOTTLE))) return Kind.HIVE;
        PotionContents potion = held.get(DataComponents.POTION_CONTENTS);
        // Mirrors the potion rule: a bottle with effects, not yet boosted.
        if (state.is(Blocks.WATER_CAULDRON) && potion != null && potion.hasEffects() && !PotionLogic.isBoosted(held))
            return Kind.CAULDRON;
        // Composter level 8 means the bone meal is ready.
        if (state.is(Blocks.COMPOSTER) && state.getValue(ComposterBlock.LEVEL) == 8) return Kind.COMPOSTER; // ready
        return Kind.NONE;
    }
}
