// Stand-in for the host (NeoForge): collects the attribute modifiers an item stack grants.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    /**
     * Starts empty; NeoForge's event starts with the stack's default modifiers.
     */
    private final List<ItemAttributeModifiers.Entry> modifiers = new ArrayList<>();

    public ItemAttributeModifierEvent(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }

    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry e : modifiers)
            if (e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id())) return false;
        return modifiers.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
    }

    public List<ItemAttributeModifiers.Entry> getModifiers() { return Collections.unmodifiableList(modifiers); }
}
