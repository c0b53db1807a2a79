package caltaro.luxcompanion.client.companion;

/**
 * Everything the renderer and client systems need to know about the local player's companion.
 * Immutable value type.
 */
public record CompanionState(
	boolean active,
	CompanionArchetype archetype,
	/** Companion definition id; archetype fallback when null. */
	String definitionId,
	BehaviorProfile behaviorProfile,
	int hexColor,
	int lightLuminance,
	boolean lightActive,
	boolean modelVisible,
	boolean suppressed,
	double lookatX, double lookatY, double lookatZ
)
{
	public static final int DEFAULT_COLOR = 0xFFFFFFFF;

	/**
	 * A NaN lookatX marks "no target"; lookatY and lookatZ are not checked.
	 */
	public boolean hasLookTarget()
	{
		return !Double.isNaN(lookatX);
	}
}
