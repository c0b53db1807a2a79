// Stand-in for LambDynamicLights' DynamicLightBehavior: a light source that says how bright it is at a block.
package dev.lambdaurora.lambdynlights.api.behavior;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

public interface DynamicLightBehavior {
    double lightAtPos(@NotNull BlockPos pos, double falloffRatio);

    @NotNull BoundingBox getBoundingBox();

    boolean hasChanged();

    boolean isRemoved();

    record BoundingBox(int startX, int startY, int startZ, int endX, int endY, int endZ) {}
}
