// Stand-in for LambDynamicLights' DynamicLightBehaviorManager: where light behaviours are added.
package dev.lambdaurora.lambdynlights.api.behavior;

@FunctionalInterface
public interface DynamicLightBehaviorManager {
    void add(DynamicLightBehavior behavior);
}
