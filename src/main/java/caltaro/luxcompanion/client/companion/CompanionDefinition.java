/*
 * Describes one selectable companion: seven built-in constants derived from the archetypes, plus
 * any number of custom definitions built from an id and a literal name. Built-ins take their id
 * from the lowercased enum name and their label from a translation key. Custom definitions have no
 * archetype and use their literal name. Identity rests on the id alone, so equals and hashCode
 * ignore every other field.
 */
package caltaro.luxcompanion.client.companion;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * What the companion is. Archetypes are the built-in set; {@code custom} definitions carry
 * an id and a literal display name.
 */
public final class CompanionDefinition {
    public static final CompanionDefinition FAIRY   = builtin(CompanionArchetype.FAIRY);
    public static final CompanionDefinition DRONE   = builtin(CompanionArchetype.DRONE);
    public static final CompanionDefinition WISP    = builtin(CompanionArchetype.WISP);
    public static final CompanionDefinition SWARM   = builtin(CompanionArchetype.SWARM);
    public static final CompanionDefinition LANTERN = builtin(CompanionArchetype.LANTERN);
    public static final CompanionDefinition BULB    = builtin(CompanionArchetype.BULB);
    public static final CompanionDefinition BEACON  = builtin(CompanionArchetype.BEACON);

    private final String id;
    private final String displayName;
    private final String translationKey;
    private final CompanionArchetype archetype;
    private final boolean custom;
    private final MountPoint mountPoint;

    /**
     * FAIRY becomes the id "fairy", and the definition keeps the archetype's mount point.
     */
    private static CompanionDefinition builtin(CompanionArchetype arch) {
        return new CompanionDefinition(arch.name().toLowerCase(Locale.ROOT), null,
                arch.translationKey(), arch, false, arch.mountPoint());
    }

    /** Custom companion with a literal (user-chosen) display name. Defaults to a floating mount. */
    public CompanionDefinition(String id, String displayName) {
        this(id, displayName, MountPoint.FLOATING);
    }

    /** Custom companion with an explicit mount point. */
    public CompanionDefinition(String id, String displayName, MountPoint mountPoint) {
        // Passes no translation key and no archetype, which is what marks a custom definition in
        // label and archetype.
        this(id, displayName, null, null, true, mountPoint);
    }

    private CompanionDefinition(String id, String displayName, String translationKey,
                                CompanionArchetype archetype, boolean custom, MountPoint mountPoint) {
        this.id = id;
        this.displayName = displayName;
        this.translationKey = translationKey;
        this.archetype = archetype;
        this.custom = custom;
        this.mountPoint = mountPoint;
    }

    public String id() { return id; }

    /**
     * Goes through label, so built-ins return their translated name rather than the null display
     * name stored for them.
     */
    public String displayName() { return label().getString(); }

    public boolean isCustom() { return custom; }

    /** Where this companion mounts on the player rig. */
    public MountPoint mountPoint() { return mountPoint; }

    /**
     * Custom definitions have no archetype, so they report FAIRY here.
     */
    public CompanionArchetype archetype() {
        return archetype != null ? archetype : CompanionArchetype.FAIRY;
    }

    public Component label() {
        // Built-ins always have a translation key and custom definitions never do, so this chooses
        // between translated and literal text.
        return translationKey != null
                ? Component.translatable(translationKey)
                : Component.literal(displayName);
    }

    /** Name of the idle animation for this companion's id. */
    public String idleAnimationName() {
        // For the id wisp this gives animation.luxcompanion.wisp.idle.
        return "animation.luxcompanion." + id + ".idle";
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // A custom definition whose id matches a built-in id, such as fairy, compares equal to
        // that built-in.
        return o instanceof CompanionDefinition d && id.equals(d.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
