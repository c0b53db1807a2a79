// Stand-in for Minecraft's Entity: position, motion, rotation and flags, as the host sets them.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    private double x, y, z;
    public double xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, sprinting, shiftKeyDown, swimming, removed;
    public int tickCount;
    private final List<PlayedSound> sounds = new ArrayList<>();

    /** A sound this entity played: recorded, never heard. */
    public record PlayedSound(SoundEvent sound, float volume, float pitch) {}

    protected Entity(UUID uuid) { this.uuid = uuid; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /**
     * This only stores the coordinates; Minecraft's setPos also moves the bounding box and the
     * cached block position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /**
     * This reads the shift flag directly; Minecraft's isCrouching checks the crouching pose, which
     * can lag behind or differ from the key.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    public boolean isSwimming() { return swimming; }

    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { this.removed = true; }

    public void playSound(SoundEvent sound, float volume, float pitch) { sounds.add(new PlayedSound(sound, volume, pitch)); }

    public List<PlayedSound> sounds() { return sounds; }
}
