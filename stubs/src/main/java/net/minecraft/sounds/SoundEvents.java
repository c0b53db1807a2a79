// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN =
            Holder.direct(new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "item.armor.equip_chain")));
}
