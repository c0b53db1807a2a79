// Stand-in for Minecraft's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract Type getType();

    /** Distance from the entity's position to the hit point. */
    public double distanceTo(Entity entity) { return location.distanceTo(entity.position()); }

    public enum Type { MISS, BLOCK, ENTITY }
}
