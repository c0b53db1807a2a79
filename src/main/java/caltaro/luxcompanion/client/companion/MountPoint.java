package caltaro.luxcompanion.client.companion;

/**
 * Where the companion rig attaches relative to the player. BACK is the shoulder mount, HEAD sits on
 * the head, FLOATING hovers freely.
 */
public enum MountPoint
{
	/**
	 * Floating mounts get the idle hover bob and no bone springs.
	 */
	FLOATING,
	BACK,
	HEAD
}
