// Stand-in for LambDynamicLights: keeps the added light behaviours for the current level and answers the
// light level at a block (the highest among behaviours not removed; removed ones are dropped).
package dev.lambdaurora.lambdynlights;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

public final class LambDynLights {
    /** Light lost per block of distance. */
    public static final double FALLOFF_RATIO = 1.0;
    private static final LambDynLights INSTANCE = new LambDynLights();
    private final List<DynamicLightBehavior> behaviors = new ArrayList<>();
    private ClientLevel level;

    public static LambDynLights get() { return INSTANCE; }

    public DynamicLightBehaviorManager dynamicLightBehaviorManager() {
        return behavior -> {
            forLevel();
            behaviors.add(behavior);
        };
    }

    public double getDynamicLightLevel(BlockPos pos) {
        forLevel();
        behaviors.removeIf(DynamicLightBehavior::isRemoved);
        return behaviors.stream().mapToDouble(b -> b.lightAtPos(pos, FALLOFF_RATIO)).max().orElse(0.0);
    }

    /** Light sources belong to a level: a level change clears them. */
    private void forLevel() {
        if (Minecraft.getInstance().level != level) {
            level = Minecraft.getInstance().level;
            behaviors.clear();
        }
    }
}
