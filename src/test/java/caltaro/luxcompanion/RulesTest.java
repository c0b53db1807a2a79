/*
 * Checks the mod's rules end to end: every test except the codec one calls Host.start() first,
 * then drives the config loader, payload codecs, server relay, client model stores, follow
 * physics, jiggle bones or dynamic light, and asserts the outcome. Multiplayer cases join named
 * remote players through Launcher, send payloads as if from them, and read each player's received
 * packets through Host. The order of sends, ticks and leaves is part of each check. Tests that
 * write files go through Host.configFile() and Host.companions(), and the folder test deletes what
 * it wrote and reloads packs at the end.
 */
package caltaro.luxcompanion;

import static caltaro.luxcompanion.Host.MC;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import dev.lambdaurora.lambdynlights.LambDynLights;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Launcher;

import caltaro.luxcompanion.client.companion.BehaviorProfile;
import caltaro.luxcompanion.client.companion.CompanionArchetype;
import caltaro.luxcompanion.client.companion.CompanionRegistry;
import caltaro.luxcompanion.client.companion.CompanionState;
import caltaro.luxcompanion.client.companion.MountPoint;
import caltaro.luxcompanion.client.companion.PhysicsBoneController;
import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.config.LuxConfigManager;
import caltaro.luxcompanion.client.loader.CustomCompanionLoader;
import caltaro.luxcompanion.client.loader.LocalCompanionModelStore;
import caltaro.luxcompanion.client.network.CosmeticSyncPayload;
import caltaro.luxcompanion.client.network.RemoteCompanionModelStore;
import caltaro.luxcompanion.network.CompanionModelRequestPayload;
import caltaro.luxcompanion.network.CompanionModelSyncPayload;

/** The rules the jobs rest on: their branches and error paths. */
class RulesTest {
    /**
     * Smallest valid JSON, used as model and animation bytes that must parse. Passed as a texture
     * it is not a PNG, which the shared-model test expects to be refused.
     */
    private static final byte[] JSON = "{}".getBytes();

    /**
     * A real PNG to upload, read from the sample_glimmer folder. Files.readAllBytes throws if that
     * sample is absent.
     */
    private static byte[] png() throws Exception {
        return Files.readAllBytes(Host.companions().resolve("sample_glimmer/textures/sample_glimmer.png"));
    }

    /**
     * Overwrites the config file with the given text and loads it with a new manager, so each call
     * sees only that text. The load may itself rewrite the file, as the first test checks.
     */
    private static LuxConfig load(String json) throws Exception {
        Files.writeString(Host.configFile(), json);
        LuxConfigManager manager = new LuxConfigManager();
        manager.load();
        return manager.get();
    }

    // ── Settings file ──────────────────────────────────────────────────────

    @Test
    void brokenSettingsAreReplacedAlphaIsKeptAndTheLegacyTransformMovesOnlyOnce() throws Exception {
        Host.start();
        // Unparsable text falls back to defaults (threshold 7), and the file is rewritten with
        // active set to false.
        LuxConfig broken = load("{ not json");
        assertEquals(7, broken.autoLightThreshold);
        assertFalse(JsonParser.parseString(Files.readString(Host.configFile())).getAsJsonObject().get("active").getAsBoolean());

        // 0x80123456 has its top byte set, so it is negative as an int, and string concatenation
        // writes its signed decimal form. The loaded colour must equal it bit for bit, alpha byte
        // included.
        assertEquals(0x80123456, load("{\"hexColor\": " + 0x80123456 + "}").hexColor);

        // Old flat keys (archetype plus transformOffsetY) move into companionTransforms under that
        // archetype's id: bulb gets offsetY 3.
        LuxConfig migrated = load("{\"archetype\": \"bulb\", \"transformOffsetY\": 3}");
        assertEquals(3, migrated.companionTransforms.get("bulb").offsetY);
        // When companionTransforms is already present, the flat transformScale is not moved in
        // again, so drone stays the only entry.
        LuxConfig already = load("{\"companionTransforms\": {\"drone\": {\"scale\": 90}}, \"transformScale\": 150}");
        assertEquals(List.of("drone"), List.copyOf(already.companionTransforms.keySet()));
    }

    // ── Payload codecs ─────────────────────────────────────────────────────

    @Test
    void payloadCodecsRefuseOversizedIdsAndFilesAndWrapTheArchetype() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        byte[] e = new byte[0];
        // A 65-character id makes encode throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CompanionModelRequestPayload.CODEC.encode(buf,
                new CompanionModelRequestPayload("x".repeat(65), JSON, e, e, e)));

        FriendlyByteBuf big = new FriendlyByteBuf(Unpooled.buffer());
        // Encoding an animation one byte over MAX_ANIMATION_BYTES succeeds. The limit bites on
        // decode, which throws.
        CompanionModelRequestPayload.CODEC.encode(big, new CompanionModelRequestPayload("big", JSON, e, e,
                new byte[CompanionModelRequestPayload.MAX_ANIMATION_BYTES + 1]));
        assertThrows(IllegalArgumentException.class, () -> CompanionModelRequestPayload.CODEC.decode(big));

        FriendlyByteBuf fits = new FriendlyByteBuf(Unpooled.buffer());
        // A model of exactly MAX_MODEL_BYTES, the request payload's limit, goes through the sync
        // codec unchanged, so the sync payload takes that size too.
        byte[] model = new byte[CompanionModelRequestPayload.MAX_MODEL_BYTES];
        CompanionModelSyncPayload.CODEC.encode(fits, new CompanionModelSyncPayload(UUID.randomUUID(), "fits", model, e, e, e));
        assertArrayEquals(model, CompanionModelSyncPayload.CODEC.decode(fits).modelJsonBytes());

        FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.buffer());
        // A frame written by hand with UUID, varint archetype index 9, colour int and flag. The
        // assertion fixes that index 9 decodes to WISP.
        raw.writeUUID(UUID.randomUUID()).writeVarInt(9).writeInt(0xFF00FF00).writeBoolean(true);
        assertEquals(CompanionArchetype.WISP, CosmeticSyncPayload.CODEC.decode(raw).archetype());
    }

    // ── Server relays ──────────────────────────────────────────────────────

    @Test
    void relayDropsUpdatesWithin200msNeverEchoesAndForgetsTheTimerOnLeave() throws Exception {
        Host.start();
        ServerPlayer ann = Launcher.joinRemote("Rate Ann");
        ServerPlayer cid = Launcher.joinRemote("Rate Cid");
        // Cid's earlier packets are cleared, so the list below holds only what Ann's two sends
        // cause.
        cid.received().clear();
        Launcher.sendToServer(ann, new CosmeticSyncPayload(ann.getUUID(), CompanionArchetype.FAIRY, -1, true));
        // Sent right after the first one, so it falls inside the rate window: Cid sees FAIRY only,
        // and DRONE is dropped.
        Launcher.sendToServer(ann, new CosmeticSyncPayload(ann.getUUID(), CompanionArchetype.DRONE, -1, true));
        assertEquals(List.of(CompanionArchetype.FAIRY),
                Host.received(cid, CosmeticSyncPayload.class).stream().map(CosmeticSyncPayload::archetype).toList());
        // The sender never gets its own update echoed back.
        assertFalse(Host.received(ann, CosmeticSyncPayload.class).stream().anyMatch(p -> p.playerUuid().equals(ann.getUUID())));
        Launcher.leave(ann);
        ServerPlayer back = Launcher.joinRemote("Rate Ann");
        // After leaving and rejoining, the first update is relayed at once without waiting out the
        // old window. It is Cid's second packet, after FAIRY.
        Launcher.sendToServer(back, new CosmeticSyncPayload(back.getUUID(), CompanionArchetype.SWARM, -1, true));
        assertEquals(CompanionArchetype.SWARM, Host.received(cid, CosmeticSyncPayload.class).get(1).archetype());
        Launcher.leave(back);
        Launcher.leave(cid);
    }

    @Test
    void modelRelayKeepsTheLatestUploadAndClearsOnlyForPlayersWhoShared() throws Exception {
        Host.start();
        ServerPlayer ivy = Launcher.joinRemote("Model Ivy");
        ServerPlayer joe = Launcher.joinRemote("Model Joe");
        Launcher.sendToServer(ivy, new CompanionModelRequestPayload("first", JSON, png(), new byte[0], JSON));
        // Ivy uploads twice before Kim joins. Kim's join brings only the latest upload for Ivy,
        // "second".
        Launcher.sendToServer(ivy, new CompanionModelRequestPayload("second", JSON, png(), new byte[0], JSON));
        ServerPlayer late = Launcher.joinRemote("Model Kim");
        assertEquals(List.of("second"), Host.received(late, CompanionModelSyncPayload.class).stream()
                .filter(p -> p.playerUuid().equals(ivy.getUUID())).map(CompanionModelSyncPayload::companionId).toList());
        ivy.received().clear();
        // Joe never shared a model, so his leaving sends Ivy no model sync at all.
        Launcher.leave(joe);
        assertTrue(Host.received(ivy, CompanionModelSyncPayload.class).isEmpty());
        Launcher.leave(ivy);
        // Ivy had shared, so her leaving sends Kim a clear payload. It is Kim's second payload
        // about Ivy, after the one received at join.
        assertTrue(Host.received(late, CompanionModelSyncPayload.class).stream()
                .filter(p -> p.playerUuid().equals(ivy.getUUID())).toList().get(1).isClear());
        Launcher.leave(late);
    }

    // ── Shared models on the receiving client ──────────────────────────────

    @Test
    void sharedModelsAreCheckedAndReloadedTenTicksAfterTheLastChange() throws Exception {
        Host.start();
        int[] reloads = {0};
        // Counts resource reloads so the tick timing below can be measured. It is removed again
        // before the test ends.
        ResourceManagerReloadListener counter = m -> reloads[0]++;
        MC.reloadListeners.add(counter);
        ServerPlayer lea = Launcher.joinRemote("Check Lea");
        ServerPlayer max = Launcher.joinRemote("Check Max");
        // Model JSON that does not parse is refused, and nothing is stored for Lea.
        Launcher.sendToServer(lea, new CompanionModelRequestPayload("bad", "{ nope".getBytes(), png(), new byte[0], JSON));
        assertFalse(RemoteCompanionModelStore.has(lea.getUUID()));
        // Texture bytes that are not a PNG are refused as well.
        Launcher.sendToServer(lea, new CompanionModelRequestPayload("bad", JSON, JSON, new byte[0], JSON));
        assertFalse(RemoteCompanionModelStore.has(lea.getUUID()));
        // An invalid glow mask does not refuse the upload. The model is stored and its texture is
        // served under resourceId, while no glowmask resource exists.
        Launcher.sendToServer(lea, new CompanionModelRequestPayload("ok", JSON, png(), "not a png".getBytes(), JSON));
        assertTrue(RemoteCompanionModelStore.has(lea.getUUID()));
        String id = RemoteCompanionModelStore.resourceId(lea.getUUID());
        assertTrue(MC.getResourceManager().getResource(LuxCompanion.id("textures/companion/" + id + ".png")).isPresent());
        assertTrue(MC.getResourceManager().getResource(LuxCompanion.id("textures/companion/" + id + "_glowmask.png")).isEmpty());

        Host.tick(5);
        // Lea's upload came 5 ticks before Max's. If the delay counted from the first change, the
        // reload would land inside the next 10 ticks. Instead it lands only on the 11th tick after
        // Max's, so it counts from the last change.
        Launcher.sendToServer(max, new CompanionModelRequestPayload("ok", JSON, png(), new byte[0], JSON));
        Host.tick(10);
        assertEquals(0, reloads[0]);
        Host.tick(1);
        assertEquals(1, reloads[0]);
        // Twenty further ticks bring no second reload: one burst of changes gives one reload.
        Host.tick(20);
        assertEquals(1, reloads[0]);
        // Logging out drops the models received from other players.
        Launcher.logout();
        assertFalse(RemoteCompanionModelStore.has(max.getUUID()));
        MC.reloadListeners.remove(counter);
        Launcher.leave(lea);
        Launcher.leave(max);
    }

    // ── Custom companion folders ───────────────────────────────────────────

    @Test
    void folderDefaultsEmptyGlowMasksAndTheSharingSizeCap() throws Exception {
        Host.start();
        Path glimmer = Host.companions().resolve("sample_glimmer");
        Path plain = Host.companions().resolve("plain_orb");
        // A folder whose companion.json sets only a mount, with empty model and animation JSON, a
        // zero-byte glow mask and a copied real texture.
        Host.write(plain.resolve("companion.json"), "{\"mount\": \"head\"}");
        Host.write(plain.resolve("model/plain_orb.geo.json"), "{}");
        Host.write(plain.resolve("animations/plain_orb.animation.json"), "{}");
        Host.write(plain.resolve("textures/plain_orb_glowmask.png"), "");
        Files.copy(glimmer.resolve("textures/sample_glimmer.png"), plain.resolve("textures/plain_orb.png"));
        MC.reloadResourcePacks();
        // With no display name given, the folder id is shown. The mount written as head still
        // comes out FLOATING.
        assertEquals("plain_orb", CompanionRegistry.byId("plain_orb").displayName());
        assertEquals(MountPoint.FLOATING, CompanionRegistry.byId("plain_orb").mountPoint());
        var pack = CustomCompanionLoader.activePacks().stream().filter(p -> p.companionId().equals("plain_orb")).findFirst().orElseThrow();
        assertNotNull(pack.getResource(PackType.CLIENT_RESOURCES, LuxCompanion.id("textures/companion/plain_orb.png")));
        // The zero-byte glow mask is not served, though the texture beside it is.
        assertNull(pack.getResource(PackType.CLIENT_RESOURCES, LuxCompanion.id("textures/companion/plain_orb_glowmask.png")));

        Files.delete(plain.resolve("textures/plain_orb_glowmask.png"));
        // With no glow mask file at all, the read for sharing gives an empty emission array, not
        // null.
        assertEquals(0, LocalCompanionModelStore.read("plain_orb").emissionTexture().length);
        // 512 × 1024 + 1 = 524,289 bytes, one byte over the cap, so the read for sharing returns
        // null.
        Files.write(plain.resolve("model/plain_orb.geo.json"), new byte[512 * 1024 + 1]);
        assertNull(LocalCompanionModelStore.read("plain_orb"));
        // Removes the folder and reloads, so later tests don't see plain_orb.
        Host.delete(plain);
        MC.reloadResourcePacks();
    }

    // ── Following ──────────────────────────────────────────────────────────

    @Test
    void floatingTargetShiftsForSprintMiningCrouchAndOnlyWarpsPast12Blocks() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        // Forty ticks let the companion settle before its resting point is taken.
        Host.tick(40);
        Vec3 rest = Host.runtime().physicsController().pos;
        player.setSprinting(true);
        Host.tick(60);
        // Sprinting moves it about 0.37 toward negative z, within the 0.05 tolerance.
        assertEquals(rest.z - 0.37, Host.runtime().physicsController().pos.z, 0.05); // behind the back
        player.setSprinting(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new PickaxeItem()));
        player.setXRot(60);
        // A pickaxe in hand with pitch 60 moves it 0.35 down and 0.60 toward positive z.
        Host.tick(80);
        assertEquals(rest.y - 0.35, Host.runtime().physicsController().pos.y, 0.05);
        assertEquals(rest.z + 0.60, Host.runtime().physicsController().pos.z, 0.05); // forward, toward the block mined
        player.setXRot(0);
        player.setShiftKeyDown(true);
        Host.tick(80);
        // Crouching lowers it 0.24 from rest.
        assertEquals(rest.y - 0.24, Host.runtime().physicsController().pos.y, 0.05);
        player.setShiftKeyDown(false);
        player.setPos(10, 64, 0);
        Host.tick(1);
        // A 10-block jump is under the 12-block warp distance, so after one tick it is still below
        // x = 2 rather than near 10.
        assertTrue(Host.runtime().physicsController().pos.x < 2.0); // under 12 blocks: it flies, no warp
    }

    @Test
    void anEntityLookTargetIsItsPositionRaisedHalfABlock() throws Exception {
        LocalPlayer player = Host.start();
        Host.config().active = true;
        Entity cow = new Entity(UUID.randomUUID()) {};
        cow.setPos(4, 64, 4);
        MC.hitResult = new EntityHitResult(cow);
        // With an entity at (4, 64, 4) under the crosshair, the look target keeps x = 4 and raises
        // y by 0.5, to 64.5.
        Host.tick(1);
        CompanionState state = Host.runtime().companionController().getState();
        assertEquals(64.5, state.lookatY());
        assertEquals(4.0, state.lookatX());
    }

    // ── Jiggle bones ───────────────────────────────────────────────────────

    @Test
    void bonesDoNotSwingOnFloatingCompanionsAndResetWhenTheCompanionChanges() throws Exception {
        LocalPlayer player = Host.start();
        PhysicsBoneController bones = new PhysicsBoneController();
        CompanionState floating = new CompanionState(true, CompanionArchetype.FAIRY, "sample_glimmer", BehaviorProfile.STEADY,
                -1, 15, true, true, false, Double.NaN, Double.NaN, Double.NaN);
        // The two states differ only in model id. The assertions show the bone staying still on
        // sample_glimmer and swinging on sample_back_charm.
        CompanionState back = new CompanionState(true, CompanionArchetype.FAIRY, "sample_back_charm", BehaviorProfile.STEADY,
                -1, 15, true, true, false, Double.NaN, Double.NaN, Double.NaN);
        bones.tick(MC, floating);
        bones.registerBone("tail_physics");
        bones.tick(MC, floating);
        player.setDeltaMovement(new Vec3(0.5, 0, 0));
        // The player moves at 0.5 blocks per tick in x, yet on the floating companion the swing
        // stays exactly 0.
        bones.tick(MC, floating);
        assertEquals(0.0F, bones.swingZRadians("tail_physics", 1.0F));
        bones.tick(MC, back);
        bones.registerBone("tail_physics");
        bones.tick(MC, back);
        player.setDeltaMovement(Vec3.ZERO);
        // Stopping from 0.5 to 0 on the back companion leaves a swing above 0.1 radians.
        bones.tick(MC, back);
        assertTrue(Math.abs(bones.swingZRadians("tail_physics", 1.0F)) > 0.1);
        // Changing to another companion resets the swing to 0.
        bones.tick(MC, new CompanionState(true, CompanionArchetype.LANTERN, "lantern", BehaviorProfile.STEADY,
                -1, 15, true, true, false, Double.NaN, Double.NaN, Double.NaN));
        assertEquals(0.0F, bones.swingZRadians("tail_physics", 1.0F));
    }

    // ── Dynamic light ──────────────────────────────────────────────────────

    @Test
    void lightFallsOffWithDistanceAndGoesWhenARemoteCompanionIsDismissed() throws Exception {
        Host.start();
        Host.config().active = true;
        Host.config().lightLuminance = 10;
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Third person with luminance 10, after 2 ticks. The light is then sampled at the
        // companion's block.
        Host.tick(2);
        Vec3 core = Host.runtime().physicsController().pos;
        double near = LambDynLights.get().getDynamicLightLevel(BlockPos.containing(core.x, core.y, core.z));
        double five = LambDynLights.get().getDynamicLightLevel(BlockPos.containing(core.x + 5, core.y, core.z));
        // Five blocks away the level is about 5 lower (±1), in line with FALLOFF_RATIO. Eleven
        // blocks away it is 0.
        assertEquals(near - 5, five, 1.0);
        assertEquals(0.0, LambDynLights.get().getDynamicLightLevel(BlockPos.containing(core.x + 11, core.y, core.z)));

        // The local companion is switched off, so only Ned's light counts below.
        Host.config().active = false;
        ServerPlayer ned = Launcher.joinRemote("Light Ned");
        Launcher.sendToServer(ned, new CosmeticSyncPayload(ned.getUUID(), CompanionArchetype.FAIRY, -1, true));
        MC.level.getPlayerByUUID(ned.getUUID()).setPos(0, 64, 0);
        Host.tick(1);
        BlockPos nedCore = new BlockPos(0, 65, -1);
        // With Ned at (0, 64, 0), his FAIRY's core lands in block (0, 65, -1), where the light is
        // above 13.
        assertTrue(LambDynLights.get().getDynamicLightLevel(nedCore) > 13);
        // Waits past the relay's rate window, so the dismiss below is not dropped as DRONE was in
        // the relay test.
        Host.pastRelayLimit();
        Launcher.sendToServer(ned, new CosmeticSyncPayload(ned.getUUID(), CompanionArchetype.FAIRY, -1, false));
        Host.tick(1);
        // The sync with the flag false dismisses the companion, and its light at that block falls
        // to 0.
        assertEquals(0.0, LambDynLights.get().getDynamicLightLevel(nedCore));
        Launcher.leave(ned);
    }
}
