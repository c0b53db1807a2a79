package caltaro.luxcompanion.client.config;

import java.util.HashMap;
import java.util.Map;

import caltaro.luxcompanion.client.companion.BehaviorProfile;
import caltaro.luxcompanion.client.companion.CompanionArchetype;
import caltaro.luxcompanion.client.companion.CompanionState;

/**
 * The persisted player options. Plain Gson-serializable POJO.
 */
public final class LuxConfig
{
	/**
	 * The field initializers are the defaults. Gson keeps them for keys missing from the file,
	 * since the class has a no-arg constructor.
	 */
	public boolean active = false;
	public CompanionArchetype archetype = CompanionArchetype.FAIRY;
	/** Selected definition id; archetype is used as fallback when null. */
	public String definitionId = null;
	public BehaviorProfile behaviorProfile = BehaviorProfile.STEADY;
	/**
	 * ARGB. On load, a value with a zero alpha byte is forced to full opacity.
	 */
	public int hexColor = CompanionState.DEFAULT_COLOR;
	public boolean lightEnabled = true;
	public int lightLuminance = 15;
	/** Render the companion's light source in first person. On by default. */
	public boolean firstPersonLight = true;
	/** Show the companion automatically when the light level is <= autoLightThreshold. */
	public boolean autoEquipInDarkness = false;
	/** Hide the companion automatically when the light level is > autoLightThreshold. */
	public boolean autoUnequipInBrightness = false;
	/** Light-level trigger point for the two auto-behaviors above, 0–15. */
	public int autoLightThreshold = 7;
	/** How pronounced the motion animations are, as a percentage 25–200 (100 = default). */
	public int motionIntensity = 100;
	/**
	 * Per-companion model transforms, keyed by definition id.
	 */
	public Map<String, Transform> companionTransforms = new HashMap<>();
	/** Legacy global visual scale for the companion model (100 = default). */
	public int transformScale = 100;
	/** Legacy global transform offsets and rotation. */
	public int transformOffsetX = 0;
	public int transformOffsetY = 0;
	public int transformRotationY = 0;

	/** Transform values for one companion. */
	public static final class Transform
	{
		public int scale = 100;
		public int offsetX = 0;
		public int offsetY = 0;
		public int offsetZ = 0;
		public int rotationX = 0;
		public int rotationY = 0;
		public int rotationZ = 0;
	}

	/**
	 * The first lookup stores a default entry, so calling this changes the map that the next save
	 * writes.
	 */
	public Transform transformFor(String definitionId)
	{
		return companionTransforms.computeIfAbsent(definitionId, id -> new Transform());
	}
}
