/*
 * Test helper that boots the mod through Launcher a single time per JVM, then gives each test a
 * freshly joined local player with its settings reset. Tests drive the client through it: ticking
 * Minecraft, finding and clicking widgets on the open screen, dragging sliders, waiting out the
 * relay limit, reading what a server player was sent and recording what a rendered player draws.
 * Everything is static and shared, so start must run before the other helpers, which read
 * MC.screen, the runtime and GAME_DIR.
 */
package caltaro.luxcompanion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;

import standin.Launcher;
import standin.RecordingBufferSource;

import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.LuxRuntime;
import caltaro.luxcompanion.client.config.LuxConfig;

/** Boots the mod once per test JVM in the stand-in host and does what a player does. */
final class Host {
    static final Path GAME_DIR = Path.of("target", "test-game");
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Null until the first start; its nullness is what keeps the mod from booting twice in one
     * JVM.
     */
    static ModContainer container;
    /**
     * The config text as the mod wrote it at first boot, kept before start overwrites the file
     * with {} so the defaults can still be checked.
     */
    static String configAtBoot;

    private Host() {}

    /** Boots once; then a fresh login of "Player" with default settings and no screen open. */
    static LocalPlayer start() throws Exception {
        if (container == null) {
            // Removing a leftover directory makes the first boot a true first start, so defaults
            // and samples are written again.
            if (Files.exists(GAME_DIR)) delete(GAME_DIR);
            container = Launcher.boot(GAME_DIR, LuxCompanion.class.getName(), LuxCompanionClient.class.getName());
            configAtBoot = Files.readString(configFile());
        }
        if (MC.player != null) Launcher.logout();
        // Writing {} and reloading drops whatever settings an earlier test saved.
        Files.writeString(configFile(), "{}");
        runtime().configManager().load();
        // MC is shared across tests, so the camera and crosshair target are reset to first person
        // and no hit.
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        MC.hitResult = null;
        LocalPlayer player = Launcher.join("Player");
        player.setPos(0, 64, 0);
        player.setOnGround(true);
        return player;
    }

    static LuxRuntime runtime() { return LuxCompanionClient.runtime(); }

    static LuxConfig config() { return runtime().configManager().get(); }

    static Path configFile() { return GAME_DIR.resolve("config").resolve("luxcompanion.json"); }

    static Path companions() { return GAME_DIR.resolve("luxcompanion").resolve("companions"); }

    static void tick(int times) {
        for (int i = 0; i < times; i++) MC.tick();
    }

    static AbstractWidget widget(String message) {
        // Matches the full label exactly and throws NoSuchElementException when nothing matches,
        // so a bare lookup doubles as an assertion that a label is showing.
        return MC.screen.children().stream().filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow();
    }

    static <T> List<T> widgets(Class<T> type) {
        return MC.screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static void click(AbstractWidget widget) {
        MC.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    /** Clicks a slider at a fraction (0..1) of its track. */
    static void slide(AbstractWidget slider, double fraction) {
        // The track is inset 4 pixels at each end: on a 150-wide slider at x 10, a fraction of 0.5
        // clicks at 10 + 4 + 0.5 × 142 = 85.
        MC.screen.mouseClicked(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 1, 0);
    }

    /** The relay takes one update per player per 200 ms. */
    static void pastRelayLimit() throws InterruptedException { Thread.sleep(220); }

    static <T> List<T> received(ServerPlayer player, Class<T> type) {
        return player.received().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static RecordingBufferSource render(AbstractClientPlayer player) {
        RecordingBufferSource buffers = new RecordingBufferSource();
        Launcher.renderPlayer(player, 1.0F, buffers);
        return buffers;
    }

    static void delete(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse path order visits children before their parent, so each directory is already
            // empty when its own delete runs.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
