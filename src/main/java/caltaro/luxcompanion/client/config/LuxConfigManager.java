package caltaro.luxcompanion.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.Consumer;

import net.minecraft.util.Mth;
import net.neoforged.fml.loading.FMLPaths;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.companion.BehaviorProfile;
import caltaro.luxcompanion.client.companion.CompanionArchetype;
import caltaro.luxcompanion.client.companion.CompanionRegistry;

/**
 * Loads, sanitizes, and saves {@link LuxConfig} as pretty JSON in the FML config dir. On a bad or
 * missing file it falls back to defaults and rewrites a fresh file rather than crashing.
 */
public final class LuxConfigManager
{
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("luxcompanion.json");

	private LuxConfig config = new LuxConfig();

	public void load()
	{
		// A missing file is replaced at once by a defaults file.
		if (Files.notExists(CONFIG_PATH))
		{
			this.config = new LuxConfig();
			this.save();
			return;
		}

		try (Reader reader = Files.newBufferedReader(CONFIG_PATH))
		{
			// Gson returns null for an empty file; sanitize turns that into defaults.
			LuxConfig loaded = GSON.fromJson(reader, LuxConfig.class);
			this.config = sanitize(loaded);
		}
		catch (IOException | JsonParseException exception)
		{
			// The unreadable file is overwritten with defaults, so its contents are lost.
			LuxCompanion.LOGGER.warn("Failed to load LuxCompanion config from {}", CONFIG_PATH, exception);
			this.config = new LuxConfig();
			this.save();
		}
	}

	public LuxConfig get()
	{
		return this.config;
	}

	/**
	 * Failures are only logged; the in-memory config stays as it is.
	 */
	public void save()
	{
		try
		{
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH))
			{
				GSON.toJson(this.config, writer);
			}
		}
		catch (IOException exception)
		{
			LuxCompanion.LOGGER.error("Failed to save LuxCompanion config to {}", CONFIG_PATH, exception);
		}
	}

	/** Apply a mutation then persist. */
	public void update(Consumer<LuxConfig> updater)
	{
		// The change stays in memory even if the save fails.
		updater.accept(this.config);
		this.save();
	}

	private static LuxConfig sanitize(LuxConfig c)
	{
		// Sanitizes the loaded object in place and returns that same instance.
		LuxConfig s = (c == null) ? new LuxConfig() : c;
		s.archetype = CompanionArchetype.orDefault(s.archetype);
		s.behaviorProfile = BehaviorProfile.orDefault(s.behaviorProfile);
		// Keep per-player tuning sane in case the JSON was hand-edited out of range.
		s.autoLightThreshold = Mth.clamp(s.autoLightThreshold, 0, 15);
		s.motionIntensity = Mth.clamp(s.motionIntensity, 25, 200);

		// A color stored without alpha gets full opacity.
		if ((s.hexColor & 0xFF000000) == 0)
		{
			s.hexColor |= 0xFF000000;
		}

		if (s.companionTransforms == null)
		{
			s.companionTransforms = new HashMap<>();
		}

		// With no per-companion table yet, carry the old global transform onto the active companion.
		migrateLegacyTransform(s);

		return s;
	}

	/** Fold the old global {@code transform*} fields into the active companion's entry, once. */
	private static void migrateLegacyTransform(LuxConfig s)
	{
		// Once any entry exists, migration never runs again. The legacy fields are never reset.
		if (!s.companionTransforms.isEmpty())
		{
			return;   // already migrated (or built fresh under the new model)
		}
		// With all legacy fields at their defaults, nothing is written and the map stays empty.
		boolean hasLegacyTuning = s.transformScale != 100
			|| s.transformOffsetX != 0
			|| s.transformOffsetY != 0
			|| s.transformRotationY != 0;
		if (!hasLegacyTuning)
		{
			return;   // nothing to carry over
		}
		// Only the active companion receives the legacy values; its offsetZ, rotationX and
		// rotationZ stay 0.
		String activeId = (s.definitionId != null) ? s.definitionId : CompanionRegistry.fromArchetype(s.archetype).id();
		LuxConfig.Transform t = s.transformFor(activeId);
		t.scale = s.transformScale;
		t.offsetX = s.transformOffsetX;
		t.offsetY = s.transformOffsetY;
		t.rotationY = s.transformRotationY;
	}
}
