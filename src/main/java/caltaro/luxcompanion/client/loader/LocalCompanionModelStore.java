/*
 * Gathers a custom companion's files from disk into byte arrays for network sharing. read returns
 * null when a required file is missing, when any file exceeds the size caps set by
 * CompanionModelRequestPayload, or when reading fails.
 */
package caltaro.luxcompanion.client.loader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.network.CompanionModelRequestPayload;

public final class LocalCompanionModelStore {

    private LocalCompanionModelStore() {}

    /** Raw bytes of every file a companion needs, bundled for network transmission. */
    public record ModelBytes(byte[] modelJson, byte[] texture, byte[] emissionTexture,
                             byte[] animationJson) {}

    /**
     * Reads a custom companion's files off disk for sharing. Returns null if a
     * required file is missing, a file is too large, or reading fails.
     */
    public static ModelBytes read(String companionId) {
        // The folder is resolved from companionId directly, so the folder name must equal the id.
        Path dir = CustomCompanionLoader.companionsDir().resolve(companionId);
        Path modelFile = dir.resolve("model").resolve(companionId + ".geo.json");
        Path textureFile = dir.resolve("textures").resolve(companionId + ".png");
        Path emissionFile = dir.resolve("textures").resolve(companionId + "_glowmask.png");
        Path animationFile = dir.resolve("animations").resolve(companionId + ".animation.json");
        // Only model, texture and animation are required; the glowmask is optional.
        if (!Files.exists(modelFile) || !Files.exists(textureFile) || !Files.exists(animationFile)) {
            LuxCompanion.LOGGER.warn("Can't share custom companion '{}': missing model/texture/animation file under {}",
                    companionId, dir);
            return null;
        }
        try {
            byte[] model = Files.readAllBytes(modelFile);
            byte[] texture = Files.readAllBytes(textureFile);
            byte[] animation = Files.readAllBytes(animationFile);
            // A missing glowmask becomes a zero-length array rather than null, and it is held to
            // the same cap as the main texture.
            byte[] glow = Files.exists(emissionFile) ? Files.readAllBytes(emissionFile) : new byte[0];
            // Caps are compared only after all files are read; if any one exceeds its cap, nothing
            // is returned for the companion.
            if (model.length > CompanionModelRequestPayload.MAX_MODEL_BYTES
                    || texture.length > CompanionModelRequestPayload.MAX_TEXTURE_BYTES
                    || glow.length > CompanionModelRequestPayload.MAX_TEXTURE_BYTES
                    || animation.length > CompanionModelRequestPayload.MAX_ANIMATION_BYTES) {
                LuxCompanion.LOGGER.warn("Can't share custom companion '{}': one of its files exceeds the sharing size cap", companionId);
                return null;
            }
            // Arguments follow the record's component order: model, texture, glowmask, animation.
            return new ModelBytes(model, texture, glow, animation);
        } catch (IOException e) {
            LuxCompanion.LOGGER.warn("Failed to read custom companion '{}' for sharing", companionId, e);
            return null;
        }
    }
}
