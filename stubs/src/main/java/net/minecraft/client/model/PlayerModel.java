// Stand-in for Minecraft's PlayerModel: the head and body bones a layer can attach to.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
}
