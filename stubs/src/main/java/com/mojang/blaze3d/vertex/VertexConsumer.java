// Stand-in for Minecraft's VertexConsumer: where rendered vertices go (recorded, never drawn).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);
}
