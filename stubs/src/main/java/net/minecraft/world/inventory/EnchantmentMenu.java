// Stand-in for the host (Minecraft): enchanting table, 0 item, 1 lapis; three offers that whoever sets it up fills in.
package net.minecraft.world.inventory;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class EnchantmentMenu extends AbstractContainerMenu {
    public final int[] costs = new int[3];
    public final int[] levelClue = {-1, -1, -1};
    public final List<Holder<Enchantment>> enchantClue = Arrays.asList(null, null, null);
    private final Player player;

    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        addSlot(new Slot());
        addSlot(new Slot());
        player = playerInventory.player;
    }

    public int getEnchantmentSeed() { return player.getEnchantmentSeed(); }

    public int getGoldCount() {
        ItemStack lapis = getSlot(1).getItem();
        return lapis.isEmpty() ? 0 : lapis.getCount();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack item = getSlot(0).getItem();
        ItemStack lapis = getSlot(1).getItem();
        int needed = id + 1;
        boolean free = player.hasInfiniteMaterials();
        if (!free && getGoldCount() < needed) return false;
        if (costs[id] <= 0 || item.isEmpty()) return false;
        if (!free && (player.experienceLevel < needed || player.experienceLevel < costs[id])) return false;

        Holder<Enchantment> clue = enchantClue.get(id);
        boolean book = item.is(Items.BOOK); // a book becomes an enchanted book that stores the enchantment
        // The new book carries none of the old stack's components, unlike Minecraft, which
        // converts the stack and keeps them.
        if (book) getSlot(0).set(item = new ItemStack(Items.ENCHANTED_BOOK, item.getCount()));
        // Only the offered clue is applied, at its clue level; Minecraft applies the whole list it
        // rolls from the enchantment seed, and the clue is one entry of it.
        if (clue != null) {
            item.update(book ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY, e -> {
                ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(e);
                m.upgrade(clue, levelClue[id]);
                return m.toImmutable();
            });
        }
        player.onEnchantmentPerformed(item, needed);
        if (!free) lapis.shrink(needed);
        Arrays.fill(costs, 0);
        return true;
    }
}
