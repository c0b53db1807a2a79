package caltaro.luxcompanion.client.network;

import caltaro.luxcompanion.client.companion.CompanionArchetype;

/**
 * An immutable snapshot of one remote player's companion archetype, colour and active flag.
 */
public record RemoteCompanionState(CompanionArchetype archetype, int hexColor, boolean active) {}
