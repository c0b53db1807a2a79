/*
 * End-to-end tests that each exercise one feature of the mod the way a player would: pressing
 * keys, clicking workbench widgets, ticking the client and joining remote players through
 * Launcher. Each test then inspects the saved config, the packets that were received and the
 * vertices that were recorded. Every test begins with Host.start, but the mod boots only once, so
 * the registry, the companion folders, the physics controller's position and the relay timing all
 * carry over from earlier tests. Tests that watch traffic wait past the relay limit and clear the
 * watcher's inbox first, so the first matching packet is the one their own action caused.
 */
package caltaro.luxcompanion;

import static caltaro.luxcompanion.Host.MC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.lambdaurora.lambdynlights.LambDynLights;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Launcher;
import standin.RecordingBufferSource;

import caltaro.luxcompanion.client.companion.BehaviorProfile;
import caltaro.luxcompanion.client.companion.CompanionArchetype;
import caltaro.luxcompanion.client.companion.CompanionPhysicsController;
import caltaro.luxcompanion.client.companion.CompanionRegistry;
import caltaro.luxcompanion.client.companion.MountPoint;
import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.config.LuxConfigManager;
import caltaro.luxcompanion.client.gui.CompanionWorkbenchScreen;
import caltaro.luxcompanion.client.gui.widget.ColorChannelSlider;
import caltaro.luxcompanion.client.gui.widget.ColorSwatchButton;
import caltaro.luxcompanion.client.gui.widget.ModernButton;
import caltaro.luxcompanion.client.gui.widget.TransformSlider;
import caltaro.luxcompanion.client.loader.CustomCompanionLoader;
import caltaro.luxcompanion.client.network.CosmeticSyncPayload;
import caltaro.luxcompanion.client.network.RemoteCompanionModelStore;
import caltaro.luxcompanion.client.network.RemoteCompanionTracker;
import caltaro.luxcompanion.client.render.CompanionRenderFeature;
import caltaro.luxcompanion.network.CompanionModelRequestPayload;
import caltaro.luxcompanion.network.CompanionModelSyncPayload;

/** One test for each job of the mod, started as a player starts it. */
class JobsTest {

    /**
     * Finds the client-side entity that mirrors a server player by UUID, so that player's
     * companion can be moved and rendered.
     */
    private static AbstractClientPlayer shown(ServerPlayer remote) {
        return (AbstractClientPlayer) MC.level.getPlayerByUUID(remote.getUUID());
    }

    private static CompanionPhysicsController physics() { return Host.runtime().physicsController(); }

    /**
     * A key click only queues the press; the tick is what lets the client act on it and open the
     * workbench.
     */
    private static void openWorkbench() {
        KeyMapping.click(GLFW.GLFW_KEY_O);
        Host.tick(1);
    }

    @Test
    void loadingRegistersChannelsKeysLayersPacksListenersAndSettings() throws Exception {
        Host.start();
        // REGISTERED maps each channel id to its handlers: cosmetic_sync has both a client and a
        // server handler, the model upload has no client handler, and the model sync has no server
        // handler.
        var channels = PayloadRegistrar.REGISTERED;
        var cosmetic = channels.get(LuxCompanion.id("cosmetic_sync"));
        assertTrue(cosmetic.client() != null && cosmetic.server() != null);
        assertTrue(channels.get(LuxCompanion.id("companion_model_upload")).client() == null);
        assertTrue(channels.get(LuxCompanion.id("companion_model_sync")).server() == null);
        // Exact list equality means O and L are the only key mappings, in that order.
        assertEquals(List.of(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_L), MC.options.keyMappings.stream().map(KeyMapping::getKey).toList());
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            // The companion layer must sit first on every skin model's renderer.
            assertInstanceOf(CompanionRenderFeature.class, MC.playerRenderers.get(skin).layers().get(0));
        }
        assertEquals(2, MC.packSources.size());
        assertEquals(2, MC.reloadListeners.size());
        assertTrue(Host.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
    }

    @Test
    void firstStartWritesDefaultsReadmeAndBothSamples() throws Exception {
        Host.start();
        // Reads configAtBoot rather than the file, because start has already replaced the file
        // with {}.
        JsonObject config = JsonParser.parseString(Host.configAtBoot).getAsJsonObject();
        assertFalse(config.get("active").getAsBoolean());
        assertEquals("fairy", config.get("archetype").getAsString());
        assertEquals(7, config.get("autoLightThreshold").getAsInt());
        assertTrue(Files.exists(Host.companions().resolve("README.txt")));
        for (String id : List.of("sample_glimmer", "sample_back_charm")) {
            Path dir = Host.companions().resolve(id);
            for (String file : List.of("companion.json", "model/" + id + ".geo.json", "textures/" + id + ".png",
                    "textures/" + id + "_glowmask.png", "animations/" + id + ".animation.json")) {
                // Every sample needs all five files to be non-empty: descriptor, geometry,
                // texture, glow mask and animation.
                assertTrue(Files.size(dir.resolve(file)) > 0, file);
            }
            assertTrue(CompanionRegistry.byId(id).isCustom());
        }
        assertEquals(MountPoint.FLOATING, CompanionRegistry.byId("sample_glimmer").mountPoint());
        assertEquals(MountPoint.BACK, CompanionRegistry.byId("sample_back_charm").mountPoint());
    }

    @Test
    void settingsFileIsSanitizedOnLoad() throws Exception {
        Host.start();
        // Every value here is out of range or unknown, and the transform is given in the flat
        // fields rather than per companion.
        Files.writeString(Host.configFile(), """
                {"archetype": "dragon", "behaviorProfile": "zigzag", "autoLightThreshold": 40, "motionIntensity": 5,
                 "hexColor": 1193046, "definitionId": "drone", "transformScale": 150, "transformOffsetX": 4}""");
        // A separate manager reads the file without touching the runtime's live config.
        LuxConfigManager manager = new LuxConfigManager();
        manager.load();
        LuxConfig c = manager.get();
        // Sanitizing clamps 40 down to 15, raises 5 to 25, adds opaque alpha to 0x123456
        // (1193046), falls back to FAIRY and STEADY for unknown names, and files the flat
        // transform fields under the definition id "drone".
        assertEquals(15, c.autoLightThreshold);
        assertEquals(25, c.motionIntensity);
        assertEquals(0xFF123456, c.hexColor);
        assertEquals(CompanionArchetype.FAIRY, c.archetype);
        assertEquals(BehaviorProfile.STEADY, c.behaviorProfile);
        assertEquals(150, c.companionTransforms.get("drone").scale);
        assertEquals(4, c.companionTransforms.get("drone").offsetX);
    }

    @Test
    void keyOOpensTheWorkbenchInThirdPersonAndCrossClosesIt() throws Exception {
        Host.start();
        openWorkbench();
        assertInstanceOf(CompanionWorkbenchScreen.class, MC.screen);
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        int definitions = CompanionRegistry.all().size();
        // The two samples written at first start count toward these nine.
        assertEquals(9, definitions);
        assertEquals(definitions + 3 + 3, Host.widgets(ModernButton.class).size()); // + behaviours, Summon, Reset, ✕
        assertEquals(3, Host.widgets(ColorChannelSlider.class).size());
        assertEquals(8, Host.widgets(ColorSwatchButton.class).size());
        assertEquals(8, Host.widgets(TransformSlider.class).size()); // Lux + 7 transform sliders
        // These lookups throw if a label is missing, so they assert that the Lux slider starts at
        // 15 and that the reset button exists.
        Host.widget("Lux: 15");
        Host.widget("Reset Transform");
        // The close cross restores the first-person camera that opening the workbench had switched
        // away from.
        Host.click(Host.widget("\u2715"));
        assertNull(MC.screen);
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
    }

    @Test
    void summonButtonTogglesSavesSoundsAndSends() throws Exception {
        LocalPlayer player = Host.start();
        ServerPlayer other = Launcher.joinRemote("Summon Watcher");
        openWorkbench();
        // Waiting lets the next update past the relay limit, and clearing the inbox drops the
        // join-time replay, so get(0) is the packet the click sent.
        Host.pastRelayLimit();
        other.received().clear();
        Host.click(Host.widget("Summon"));
        assertTrue(Host.config().active);
        assertTrue(Files.readString(Host.configFile()).contains("\"active\": true"));
        // The summon sound plays at pitch 1.0 and the dismiss sound at 0.9, which is how the test
        // tells them apart.
        assertEquals(1.0F, player.sounds().get(player.sounds().size() - 1).pitch());
        var message = player.messages().get(player.messages().size() - 1);
        assertTrue(message.overlay());
        assertEquals("Companion summoned", message.text().getString());
        assertTrue(((ModernButton) Host.widget("Dismiss")).isSelected());
        assertTrue(Host.received(other, CosmeticSyncPayload.class).get(0).active());
        Host.click(Host.widget("Dismiss"));
        assertFalse(Host.config().active);
        assertEquals(0.9F, player.sounds().get(player.sounds().size() - 1).pitch());
        // The lookup alone asserts that the button's label is back to Summon.
        Host.widget("Summon");
        Launcher.leave(other);
    }

    @Test
    void pickingACompanionSavesSendsAndSyncsTheScreen() throws Exception {
        Host.start();
        ServerPlayer other = Launcher.joinRemote("Pick Watcher");
        // Set before the workbench opens, so the Size slider can be checked against the lantern's
        // own stored transform once the lantern is picked.
        Host.config().transformFor("lantern").scale = 150;
        openWorkbench();
        Host.pastRelayLimit();
        other.received().clear();
        Host.click(Host.widget("Lantern"));
        assertEquals("lantern", Host.config().definitionId);
        assertEquals(CompanionArchetype.LANTERN, Host.config().archetype);
        assertTrue(((ModernButton) Host.widget("Lantern")).isSelected());
        assertFalse(((ModernButton) Host.widget("Fairy")).isSelected());
        // Orbit is inactive while the lantern is chosen and becomes active again once the drone is
        // picked.
        assertFalse(Host.widget("Orbit").active);
        // The Size slider follows the chosen companion: 150 as stored for the lantern, the default
        // 100 for the drone.
        Host.widget("Size: 150");
        assertEquals(CompanionArchetype.LANTERN, Host.received(other, CosmeticSyncPayload.class).get(0).archetype());
        Host.click(Host.widget("Drone"));
        assertTrue(Host.widget("Orbit").active);
        Host.widget("Size: 100");
        Launcher.leave(other);
    }

    @Test
    void orbitMakesTheFloatingCompanionCircleThePlayer() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        openWorkbench();
        Host.click(Host.widget("Orbit"));
        // Parsing the file proves the click saved ORBIT to disk and did not only set it in memory.
        assertEquals(BehaviorProfile.ORBIT, new com.google.gson.Gson().fromJson(Files.readString(Host.configFile()), LuxConfig.class).behaviorProfile);
        Host.tick(20);
        Vec3 before = physics().pos.subtract(player.position());
        Host.tick(75); // a quarter turn at 1.2 degrees a tick
        Vec3 after = physics().pos.subtract(player.position());
        // Compares the heading of the horizontal offset before and after; 75 ticks at 1.2 degrees
        // would make 90, and the check asks only for more than 45.
        double turned = Math.toDegrees(Math.atan2(after.z, after.x) - Math.atan2(before.z, before.x));
        assertTrue(Math.abs(turned) > 45, "turned " + turned);
    }

    @Test
    void tintSlidersAndSwatchesSetTheColourThatTheGlowBoneRendersIn() throws Exception {
        LocalPlayer player = Host.start();
        ServerPlayer other = Launcher.joinRemote("Tint Watcher");
        Host.config().active = true;
        Host.config().definitionId = "sample_glimmer";
        openWorkbench();
        Host.pastRelayLimit();
        other.received().clear();
        // Pulling green to 0 turns the starting white into magenta, 0xFFFF00FF; the label lookup
        // also confirms green started at 255.
        Host.slide(Host.widget("G: 255"), 0.0);
        assertEquals(0xFFFF00FF, Host.config().hexColor);
        assertEquals(0xFFFF00FF, Host.received(other, CosmeticSyncPayload.class).get(0).hexColor());
        // The third swatch sets 0xFFFF4040, and the G slider follows it to 64 (0x40).
        Host.click(Host.widgets(ColorSwatchButton.class).get(2));
        assertEquals(0xFFFF4040, Host.config().hexColor);
        Host.widget("G: 64");
        Host.tick(1);
        RecordingBufferSource drawn = Host.render(player);
        // Only base-texture vertices are collected, and exactly two colours must appear among
        // them: white for the body and the picked tint for the Glow bone.
        Set<Integer> baseColours = drawn.vertices().stream().filter(v -> v.renderType().name().equals("entity_translucent"))
                .map(RecordingBufferSource.Vertex::color).collect(Collectors.toSet());
        assertEquals(Set.of(0xFFFFFFFF, 0xFFFF4040), baseColours); // body untinted, Glow tinted
        Launcher.leave(other);
    }

    @Test
    void luxSliderAndKeyLSetTheLightWhichIsActiveOnlyWhenSummonedAndEnabled() throws Exception {
        Host.start();
        openWorkbench();
        // Halfway along the 0–15 track lands on 7 or 8, depending on rounding.
        Host.slide(Host.widget("Lux: 15"), 0.5);
        assertTrue(Host.config().lightLuminance == 7 || Host.config().lightLuminance == 8);
        Host.click(Host.widget("\u2715"));
        // Light state is recomputed on the tick, so every change below is followed by a tick
        // before it is checked.
        Host.tick(1);
        assertFalse(Host.runtime().companionController().getState().lightActive()); // not summoned
        Host.config().active = true;
        // With firstPersonLight off, staying in first person keeps the light off even while the
        // companion is summoned.
        Host.config().firstPersonLight = false;
        Host.tick(1);
        assertFalse(Host.runtime().companionController().getState().lightActive()); // first person
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Host.tick(1);
        assertTrue(Host.runtime().companionController().getState().lightActive());
        // L turns lightEnabled off and writes it to the file straight away.
        KeyMapping.click(GLFW.GLFW_KEY_L);
        Host.tick(1);
        assertFalse(Host.config().lightEnabled);
        assertTrue(Files.readString(Host.configFile()).contains("\"lightEnabled\": false"));
        Host.tick(1);
        assertFalse(Host.runtime().companionController().getState().lightActive());
    }

    @Test
    void transformSlidersMoveTheTargetAndScaleWhatIsRendered() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        Host.tick(60); // settled, wherever the last test left it
        Vec3 rest = physics().pos;
        openWorkbench();
        // Sliding X fully right stores 30, and the physics target then moves 3.0 blocks along x,
        // so the offset is in tenths of a block.
        Host.slide(Host.widget("X: 0"), 1.0);
        assertEquals(30, Host.config().transformFor("fairy").offsetX);
        Host.tick(60);
        assertEquals(rest.x + 3.0, physics().pos.x, 0.1);
        Host.slide(Host.widget("Size: 100"), 1.0);
        // Records a vertex at scale 200, so the final check can show that resetting to 100 draws
        // it closer to the companion's centre.
        float small = Host.render(player).vertices().get(0).x();
        assertEquals(200, Host.config().transformFor("fairy").scale);
        Host.click(Host.widget("Reset Transform"));
        assertEquals(0, Host.config().transformFor("fairy").offsetX);
        assertEquals(100, Host.config().transformFor("fairy").scale);
        Host.widget("X: 0");
        Host.widget("Size: 100");
        assertTrue(Math.abs(Host.render(player).vertices().get(0).x() - physics().pos.x) < Math.abs(small - physics().pos.x));
    }

    @Test
    void settingsScreenFromTheModListWritesThroughTheManagerOnSave() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        openWorkbench();
        Host.click(Host.widget("Wisp"));
        var factory = Host.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The factory from the mod list builds the YACL settings screen, here with no parent
        // screen.
        MC.setScreen(factory.createScreen(Host.container, null));
        YACLScreen screen = (YACLScreen) MC.screen;
        assertEquals(List.of("Companion", "Light", "Movement"),
                screen.config.categories().stream().map(c -> c.name().getString()).toList());
        ConfigCategory light = screen.config.categories().get(1);
        @SuppressWarnings("unchecked")
        Option<Integer> threshold = (Option<Integer>) light.options().get(4);
        assertEquals("Auto Light Threshold", threshold.name().getString());
        threshold.requestSet(3);
        assertEquals("3", threshold.controller().formatValue().getString());
        @SuppressWarnings("unchecked")
        Option<CompanionArchetype> companion = (Option<CompanionArchetype>) screen.config.categories().get(0).options().get(1);
        companion.requestSet(CompanionArchetype.LANTERN);
        // Save writes through the manager, so both the live config and the file take the new
        // threshold.
        Host.click(Host.widget("Save"));
        assertEquals(3, Host.config().autoLightThreshold);
        Host.tick(1); // the companion chosen here replaces the one picked in the workbench
        assertEquals(LuxCompanion.id("textures/companion/lantern.png"), Host.render(player).vertices().get(0).renderType().texture());
        assertTrue(Files.readString(Host.configFile()).contains("\"autoLightThreshold\": 3"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr-TR")); // where "WISP" lower-cases with a dotless i
        try {
            // The texture must still resolve to wisp.png under this locale, which holds only if
            // the archetype id is lowercased independently of the default locale.
            companion.requestSet(CompanionArchetype.WISP);
            Host.click(Host.widget("Save"));
            Host.tick(1);
            assertEquals(LuxCompanion.id("textures/companion/wisp.png"), Host.render(player).vertices().get(0).renderType().texture());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void autoLightSummonsInTheDarkAndDismissesInTheBright() throws Exception {
        LocalPlayer player = Host.start();
        ServerPlayer other = Launcher.joinRemote("Auto Watcher");
        Host.config().autoEquipInDarkness = true;
        Host.config().autoUnequipInBrightness = true;
        Host.pastRelayLimit();
        other.received().clear();
        // Brightness 7 equals the default threshold of 7 and summons; 8 is above it and dismisses.
        MC.level.setRawBrightness(7);
        Host.tick(1);
        assertTrue(Host.config().active);
        assertEquals(1.0F, player.sounds().get(0).pitch());
        assertTrue(Host.received(other, CosmeticSyncPayload.class).get(0).active());
        Host.tick(3);
        assertEquals(1, player.sounds().size()); // no change, no sound
        MC.level.setRawBrightness(8);
        Host.tick(1);
        assertFalse(Host.config().active);
        assertEquals(0.9F, player.sounds().get(1).pitch());
        // Swimming must keep the companion from being summoned even in total darkness.
        player.setSwimming(true);
        MC.level.setRawBrightness(0);
        Host.tick(1);
        assertFalse(Host.config().active);
        Launcher.leave(other);
    }

    @Test
    void followingTracksTheLookTargetTheShoulderWarpsAndMountsOnTheBack() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        List<Vec3> drawn = new java.util.ArrayList<>(); // where the model is drawn with no target, one on the left, one on the right
        for (Vec3 target : new Vec3[] {null, new Vec3(6.5, 64.5, 0.5), new Vec3(-5.5, 64.5, 0.5)}) {
            // A block hit result acts as the look target; null means there is none.
            MC.hitResult = target == null ? null : new BlockHitResult(target, BlockPos.containing(target.x, target.y, target.z));
            Host.tick(40);
            var v = Host.render(player).vertices().get(0);
            // Keeps only the horizontal offset of the first vertex from the companion's centre,
            // which reveals how the model is turned.
            drawn.add(new Vec3(v.x() - physics().pos.x, 0, v.z() - physics().pos.z));
        }
        Vec3 ahead = drawn.get(0); // unturned: the cube's corner on the diagonal; then turned one way, then the other
        // turn is the 2D cross product with the unturned offset; its sign gives the direction of
        // turning, so targets on opposite sides must give opposite signs.
        java.util.function.ToDoubleFunction<Vec3> turn = to -> ahead.z * to.x - ahead.x * to.z;
        assertTrue(Math.abs(ahead.x - ahead.z) < 1e-4 && turn.applyAsDouble(drawn.get(1)) * turn.applyAsDouble(drawn.get(2)) < 0, "drawn " + drawn);
        MC.hitResult = new BlockHitResult(new Vec3(3.5, 64.5, 0.5), new BlockPos(3, 64, 0));
        // With a target set and the body turned 90 degrees, the companion must settle within 0.1
        // of the shoulder point built below.
        player.yBodyRot = 90;
        Host.tick(30);
        assertEquals(3.5, Host.runtime().companionController().getState().lookatX());
        Vec3 shoulder = new Vec3(0.28 + 0.18, 64 + 1.52 + 0.22, 0.28);
        assertTrue(physics().pos.distanceTo(shoulder) < 0.1, "at " + physics().pos);
        // A 100-block jump must warp the companion within a single tick rather than leave it to
        // fly after the player.
        player.setPos(100, 64, 0);
        Host.tick(1);
        assertTrue(physics().pos.distanceTo(shoulder.add(new Vec3(100, 0, 0))) < 2.0, "warped to " + physics().pos);
        MC.hitResult = new BlockHitResult(new Vec3(130, 64, 0), new BlockPos(130, 64, 0));
        // Switching to the back-mounted lantern must clear the look target to NaN and place the
        // companion exactly, within 1e-4, after one tick.
        Host.config().definitionId = "lantern";
        Host.tick(1);
        assertTrue(Double.isNaN(Host.runtime().companionController().getState().lookatX()));
        assertEquals(new Vec3(99.7, 64 + 1.52 + 0.40, 0).distanceTo(physics().pos), 0.0, 1e-4); // back, turned by body yaw 90
    }

    @Test
    void jiggleBonesSwingWhenTheWearerAcceleratesAndSettleAtRest() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        Host.config().definitionId = "sample_back_charm";
        Host.tick(1);
        Host.render(player);
        Host.tick(1);
        // A velocity of 0.5 on x held for two ticks must swing charm_physics by more than 0.1
        // radians.
        player.setDeltaMovement(new Vec3(0.5, 0, 0));
        Host.tick(2);
        var bones = Host.runtime().physicsBoneController();
        assertTrue(Math.abs(bones.swingZRadians("charm_physics", 1.0F)) > 0.1);
        player.setDeltaMovement(Vec3.ZERO);
        // After 120 still ticks the swing must be back within 0.01 of zero, and the strap bone
        // must report exactly zero.
        Host.tick(120);
        assertEquals(0.0, bones.swingZRadians("charm_physics", 1.0F), 0.01);
        assertEquals(0.0, bones.swingZRadians("strap", 1.0F));
    }

    @Test
    void playerLayerDrawsLocalAndRemoteCompanionsWithGlowOnlyWhereAMaskExists() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        Host.tick(3);
        RecordingBufferSource local = Host.render(player);
        assertEquals(1, local.vertices().size()); // fairy: one cube, no glow mask
        assertEquals(ResourceLocation.fromNamespaceAndPath("luxcompanion", "textures/companion/fairy.png"),
                local.vertices().get(0).renderType().texture());
        var v = local.vertices().get(0);
        assertTrue(new Vec3(v.x(), v.y(), v.z()).distanceTo(physics().pos) < 1.0);

        ServerPlayer remote = Launcher.joinRemote("Rendered Remote");
        Host.pastRelayLimit();
        // The remote's state goes through the server just as a client would send it, and its green
        // tint must reach the vertex colour.
        Launcher.sendToServer(remote, new CosmeticSyncPayload(remote.getUUID(), CompanionArchetype.FAIRY, 0xFF00FF00, true));
        AbstractClientPlayer seen = shown(remote);
        seen.setPos(5, 64, 5);
        var rv = Host.render(seen).vertices().get(0);
        assertEquals(0xFF00FF00, rv.color());
        // For a player at 5, 64, 5, the remote companion must be drawn within a block of 5.28,
        // 64.22, 4.82.
        assertTrue(new Vec3(rv.x(), rv.y(), rv.z()).distanceTo(new Vec3(5.28, 64.22, 4.82)) < 1.0);

        Host.config().definitionId = "sample_glimmer";
        Host.tick(1);
        // sample_glimmer has a glow mask, so at least one of its vertices must use the emissive
        // render type.
        assertTrue(Host.render(player).vertices().stream().anyMatch(x -> x.renderType().name().equals("entity_translucent_emissive")));
        Host.config().definitionId = "lantern";
        Host.tick(1);
        var back = Host.render(player).vertices();
        assertEquals(1, back.size()); // on the body bone, not floating in the world
        assertTrue(new Vec3(back.get(0).x(), back.get(0).y(), back.get(0).z()).length() < 1.0);
        Launcher.leave(remote);
        for (var def : CompanionRegistry.all()) { // every built-in and sample has its model, texture and idle animation
            Host.config().definitionId = def.id();
            Host.tick(1);
            assertFalse(Host.render(player).vertices().isEmpty(), def.id());
            // Each definition's animation file must contain the name of its idle animation.
            var animation = MC.getResourceManager().getResource(LuxCompanion.id("animations/" + def.id() + ".animation.json"));
            assertTrue(new String(animation.orElseThrow().open().readAllBytes()).contains(def.idleAnimationName()), def.id());
        }
    }

    @Test
    void aCompanionFolderIsRegisteredAndServedAfterAReloadAndAnIncompleteOneIsSkipped() throws Exception {
        LocalPlayer player = Host.start();
        Path glimmer = Host.companions().resolve("sample_glimmer");
        Path dragon = Host.companions().resolve("my_dragon");
        // my_dragon gets every required file, reusing the glimmer's geometry and texture with an
        // empty animation; half_done gets only a descriptor.
        Host.write(dragon.resolve("companion.json"), "{\"id\": \"my_dragon\", \"name\": \"My Dragon\", \"mount\": \"back\"}");
        Host.write(dragon.resolve("model/my_dragon.geo.json"), Files.readString(glimmer.resolve("model/sample_glimmer.geo.json")));
        Host.write(dragon.resolve("animations/my_dragon.animation.json"), "{}");
        Files.createDirectories(dragon.resolve("textures"));
        Files.copy(glimmer.resolve("textures/sample_glimmer.png"), dragon.resolve("textures/my_dragon.png"));
        Host.write(Host.companions().resolve("half_done/companion.json"), "{\"id\": \"half_done\"}");
        // The reload rescans the companions folder, registering my_dragon and skipping half_done.
        MC.reloadResourcePacks();
        assertEquals("My Dragon", CompanionRegistry.byId("my_dragon").displayName());
        assertEquals(MountPoint.BACK, CompanionRegistry.byId("my_dragon").mountPoint());
        // Looking up the skipped id falls back to fairy.
        assertEquals("fairy", CompanionRegistry.byId("half_done").id());
        assertTrue(MC.getResourceManager().getResource(LuxCompanion.id("geo/my_dragon.geo.json")).isPresent());
        assertTrue(CustomCompanionLoader.activePacks().stream().anyMatch(p -> p.companionId().equals("my_dragon")));
        Host.config().active = true;
        openWorkbench();
        Host.click(Host.widget("My Dragon"));
        Host.tick(1);
        assertEquals(LuxCompanion.id("textures/companion/my_dragon.png"), Host.render(player).vertices().get(0).renderType().texture());
        // Removes both folders and reloads, so later tests see only the original nine companions.
        Host.delete(dragon);
        Host.delete(Host.companions().resolve("half_done"));
        MC.reloadResourcePacks();
    }

    @Test
    void cosmeticStateIsRelayedReplayedForgottenAndTrackedOnTheClient() throws Exception {
        LocalPlayer player = Host.start();
        ServerPlayer bob = Launcher.joinRemote("Bob");
        Host.pastRelayLimit();
        Host.config().active = true;
        // Broadcasts directly instead of waiting for a tick, so Bob's first cosmetic packet is the
        // local player's state.
        caltaro.luxcompanion.client.network.CosmeticSyncNetworking.broadcastLocalState(MC);
        assertEquals(player.getUUID(), Host.received(bob, CosmeticSyncPayload.class).get(0).playerUuid());
        ServerPlayer carol = Launcher.joinRemote("Carol");
        // Carol joins after the broadcast and must have that stored state replayed to her.
        assertTrue(Host.received(carol, CosmeticSyncPayload.class).stream().anyMatch(p -> p.playerUuid().equals(player.getUUID())));

        Launcher.sendToServer(bob, new CosmeticSyncPayload(bob.getUUID(), CompanionArchetype.DRONE, 0xFF112233, true));
        assertEquals(CompanionArchetype.DRONE, RemoteCompanionTracker.get(bob.getUUID()).archetype());
        assertNull(RemoteCompanionTracker.get(player.getUUID())); // its own echo is ignored
        Launcher.logout();
        Launcher.join("Player");
        assertEquals(CompanionArchetype.DRONE, RemoteCompanionTracker.get(bob.getUUID()).archetype()); // replayed to who joins
        Host.pastRelayLimit();
        // Sending an inactive update removes Bob from the client's tracker.
        Launcher.sendToServer(bob, new CosmeticSyncPayload(bob.getUUID(), CompanionArchetype.DRONE, 0xFF112233, false));
        assertNull(RemoteCompanionTracker.get(bob.getUUID()));

        Launcher.logout();
        // Once the local player has logged out its state is forgotten, so Dave is sent nothing
        // about it.
        ServerPlayer dave = Launcher.joinRemote("Dave");
        assertFalse(Host.received(dave, CosmeticSyncPayload.class).stream().anyMatch(p -> p.playerUuid().equals(player.getUUID())));
        List.of(bob, carol, dave).forEach(Launcher::leave);
    }

    @Test
    void aCustomModelIsUploadedRelayedAndRenderedForItsOwnerAfterTheReload() throws Exception {
        Host.start();
        ServerPlayer bob = Launcher.joinRemote("Model Bob");
        // Picking a custom companion, saving and logging back in makes the client upload that
        // model on join, and the server relays it to Bob.
        Host.config().definitionId = "sample_glimmer";
        Launcher.logout();
        Host.runtime().configManager().save();
        Launcher.join("Player");
        CompanionModelSyncPayload relayed = Host.received(bob, CompanionModelSyncPayload.class).get(0);
        assertEquals("sample_glimmer", relayed.companionId());

        ServerPlayer eve = Launcher.joinRemote("Model Eve");
        Launcher.sendToServer(eve, new CosmeticSyncPayload(eve.getUUID(), CompanionArchetype.FAIRY, 0xFFFFFFFF, true));
        // Eve re-sends the relayed bytes under her own id, so the server must store and relay an
        // upload from any player.
        Launcher.sendToServer(eve, new CompanionModelRequestPayload("eve_model", relayed.modelJsonBytes(),
                relayed.textureBytes(), relayed.emissionTextureBytes(), relayed.animationJsonBytes()));
        assertTrue(RemoteCompanionModelStore.has(eve.getUUID()));
        assertEquals("eve_model", Host.received(bob, CompanionModelSyncPayload.class).get(1).companionId());
        // A player who joins late must be replayed at least the two stored models.
        assertTrue(Host.received(Launcher.joinRemote("Model Late"), CompanionModelSyncPayload.class).size() >= 2);
        Launcher.logout();
        Launcher.join("Player");
        assertTrue(RemoteCompanionModelStore.has(eve.getUUID())); // replayed to the client that joins
        Host.tick(11);
        AbstractClientPlayer seen = shown(eve);
        assertEquals(4, Host.render(seen).vertices().size()); // the glimmer's two bones, and their glow
        Launcher.leave(eve);
        // When Eve leaves, the client drops her model and the server sends Bob a clear packet as
        // the last model update.
        assertFalse(RemoteCompanionModelStore.has(eve.getUUID()));
        List<CompanionModelSyncPayload> sent = Host.received(bob, CompanionModelSyncPayload.class);
        assertTrue(sent.get(sent.size() - 1).isClear());
    }

    @Test
    void dynamicLightFollowsTheLocalAndRemoteCompanions() throws Exception {
        Host.start();
        Host.config().active = true;
        Host.config().lightLuminance = 12;
        // Third person, so the camera is not what keeps the light off.
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Host.tick(2);
        BlockPos core = BlockPos.containing(physics().pos.x, physics().pos.y, physics().pos.z);
        double lit = LambDynLights.get().getDynamicLightLevel(core);
        // The block holding the companion must be lit above 11 and no higher than the chosen 12.
        assertTrue(lit > 11 && lit <= 12, "lit " + lit);
        Host.config().lightEnabled = false;
        Host.tick(1);
        assertEquals(0.0, LambDynLights.get().getDynamicLightLevel(core));

        ServerPlayer remote = Launcher.joinRemote("Lit Remote");
        Launcher.sendToServer(remote, new CosmeticSyncPayload(remote.getUUID(), CompanionArchetype.FAIRY, 0xFFFFFFFF, true));
        shown(remote).setPos(20, 64, 20);
        Host.tick(1);
        BlockPos remoteCore = new BlockPos(20, 65, 19);
        // The remote's summoned companion must light its block above 13, and that light must go
        // out once the remote leaves.
        assertTrue(LambDynLights.get().getDynamicLightLevel(remoteCore) > 13);
        Launcher.leave(remote);
        Host.tick(1);
        assertEquals(0.0, LambDynLights.get().getDynamicLightLevel(remoteCore));
    }
}
