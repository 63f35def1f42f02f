// Stand-in for the host (Minecraft): a player with experience, an inventory, two hands and an open menu.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    public int experienceLevel;
    public int totalExperience;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    private final Level level;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private final RandomSource random = RandomSource.create();
    private ItemStack offhand = ItemStack.EMPTY;
    private Vec3 position = new Vec3(0, 0, 0);
    private int enchantmentSeed = random.nextInt();

    public Player(Level level) {
        this.level = level;
        inventoryMenu = new InventoryMenu(0, inventory);
        containerMenu = inventoryMenu;
    }

    public Level level() { return level; }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public RandomSource getRandom() { return random; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        // The main hand writes inventory slot 0 whatever slot is selected, though getMainHandItem
        // reads the selected slot; Minecraft writes the selected slot.
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(0, stack);
        else offhand = stack;
    }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getOffhandItem() { return offhand; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 position() { return position; }
    public double distanceToSqr(Vec3 point) { return position.distanceToSqr(point); }

    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }
    /**
     * Only the total grows in this stub; Minecraft also fills the progress bar and raises
     * experienceLevel as points pass each level's threshold.
     */
    public void giveExperiencePoints(int points) { totalExperience += points; }

    public int getEnchantmentSeed() { return enchantmentSeed; }

    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = random.nextInt();
    }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public void sendSystemMessage(Component message) {}
}
