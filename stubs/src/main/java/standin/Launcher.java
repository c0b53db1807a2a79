// Stand-in host: boots the mods as NeoForge would, then plays the game's part around them: logins to an
// integrated server, other players, payloads from their clients, and rendering players.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.locale.Language;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Launcher {
    private static final Logger LOGGER = LoggerFactory.getLogger("standin");

    private Launcher() {}

    /** Constructs the @Mod classes with their bus and container, posts the registration events, loads resources. */
    public static ModContainer boot(Path gameDir, String... modClasses) throws ReflectiveOperationException {
        FMLPaths.loadAbsolutePaths(gameDir);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : modClasses) classes.add(Class.forName(name, false, Thread.currentThread().getContextClassLoader()));
        // A fixed list stands for the installed mods; NeoForge builds ModList from the mod files
        // it finds.
        ModList.get().loadedIds().addAll(List.of("minecraft", "neoforge", "geckolib", "yet_another_config_lib_v3", "lambdynlights"));
        classes.forEach(c -> ModList.get().loadedIds().add(c.getAnnotation(Mod.class).value()));
        Language.reset();

        // One bus serves every mod here; NeoForge gives each mod container its own event bus.
        IEventBus modBus = BusBuilder.builder().build();
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            ModContainer container = containers.computeIfAbsent(mod.value(), id -> new ModContainer(id, modBus));
            if (List.of(mod.dist()).contains(Dist.CLIENT)) {
                c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
        }

        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) mc.playerRenderers.put(model, new PlayerRenderer());
        modBus.post(new EntityRenderersEvent.AddLayers(mc.playerRenderers));
        modBus.post(new RegisterClientReloadListenersEvent(mc.reloadListeners));
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, mc.packSources));
        mc.reloadResourcePacks();
        return containers.values().iterator().next();
    }

    /** The local client logs in to the integrated server. */
    public static LocalPlayer join(String name) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = server();
        mc.level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(mc.level, name, uuidOf(name));
        mc.level.addPlayer(player);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            mc.level.addPlayer(new AbstractClientPlayer(mc.level, other.getName().getString(), other.getUUID()));
        }
        mc.player = player;
        LOGGER.info("{} logs in to the integrated server", name);
        // The server lists the player and sends its login payloads; the client handles its login first, then them.
        ServerPlayer self = new ServerPlayer(server, name, player.getUUID());
        server.getPlayerList().placeNewPlayer(self);
        mc.setConnection(new ClientPacketListener());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        List<CustomPacketPayload> sentAtLogin = List.copyOf(self.received());
        self.received().clear();
        sentAtLogin.forEach(payload -> PayloadRegistrar.deliverToClient(self, payload));
        return player;
    }

    /** Another player logs in to the server and appears in the client level. */
    public static ServerPlayer joinRemote(String name) {
        MinecraftServer server = server();
        ServerPlayer player = new ServerPlayer(server, name, uuidOf(name));
        ClientLevel level = Minecraft.getInstance().level;
        // The player is shown in the client level at once, whatever the distance; the game only
        // adds players that the client is tracking.
        if (level != null) level.addPlayer(new AbstractClientPlayer(level, name, player.getUUID()));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A player leaves the server and the client level. */
    public static void leave(ServerPlayer player) {
        server().getPlayerList().remove(player);
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && level.getPlayerByUUID(player.getUUID()) instanceof AbstractClientPlayer shown) {
            level.removePlayer(shown);
        }
    }

    /** The local player logs out. */
    public static void logout() {
        Minecraft mc = Minecraft.getInstance();
        LOGGER.info("{} logs out", mc.player.getName().getString());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ServerPlayer self = server().getPlayerList().getPlayer(mc.player.getUUID());
        if (self != null) server().getPlayerList().remove(self);
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        mc.setConnection(null);
    }

    /** What the player's own client sends to the server. */
    public static void sendToServer(ServerPlayer from, CustomPacketPayload payload) {
        PayloadRegistrar.deliverToServer(from, payload);
    }

    /** The player's renderer runs each added layer. */
    public static void renderPlayer(AbstractClientPlayer player, float partialTick, MultiBufferSource bufferSource) {
        // The packed light is fixed; the game passes light sampled from the level at the player's
        // position.
        Minecraft.getInstance().playerRenderers.get(player.getSkin().model())
                .render(player, partialTick, new PoseStack(), bufferSource, 0xF000F0);
    }

    public static void main(String... modClasses) throws ReflectiveOperationException {
        boot(Path.of(System.getProperty("standin.gameDir", "run")), modClasses);
        join("Player");
        for (int i = 0; i < 20; i++) Minecraft.getInstance().tick();
        logout();
    }

    private static MinecraftServer server() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() == null) mc.setSingleplayerServer(new MinecraftServer());
        return mc.getSingleplayerServer();
    }

    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
