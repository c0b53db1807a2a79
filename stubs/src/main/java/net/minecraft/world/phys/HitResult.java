// Stand-in for Minecraft's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract Type getType();

    /** Squared distance from the entity's position to the hit point, as in Minecraft. */
    public double distanceTo(Entity entity) { double d = location.distanceTo(entity.position()); return d * d; }

    public enum Type { MISS, BLOCK, ENTITY }
}
