// Stand-in for Minecraft's client: its player, level, options and screen; ticks, screens, resource reloads.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import software.bernie.geckolib.model.GeoModel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public Screen screen;
    public HitResult hitResult;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();

    // Host side: what the mods registered at boot.
    public final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    public final List<RepositorySource> packSources = new ArrayList<>();
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    private ResourceManager resourceManager = new ResourceManager(List.of());
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }

    /** One client tick: players keep their old position and move by their motion, then ClientTickEvent.Post. */
    public void tick() {
        if (level != null) {
            for (AbstractClientPlayer p : List.copyOf(level.players())) {
                p.xOld = p.getX();
                p.yOld = p.getY();
                p.zOld = p.getZ();
                p.setPos(p.getX() + p.getDeltaMovement().x, p.getY() + p.getDeltaMovement().y, p.getZ() + p.getDeltaMovement().z);
                p.tickCount++;
            }
        }
        // Only ClientTickEvent.Post is posted; NeoForge's client tick also posts
        // ClientTickEvent.Pre before the game's own tick work.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        // The screen is always laid out for 480 by 270, whereas Minecraft passes the window's
        // GUI-scaled width and height.
        if (newScreen != null) newScreen.init(this, 480, 270);
    }

    /**
     * Runs the task at once on the calling thread; Minecraft runs it at once only on its client
     * thread and otherwise queues it for that thread.
     */
    public void execute(Runnable task) { task.run(); }

    public ClientPacketListener getConnection() { return connection; }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }

    public ResourceManager getResourceManager() { return resourceManager; }

    /** Gathers the packs again (top first), drops GeckoLib's baked models and runs every reload listener. */
    public void reloadResourcePacks() {
        List<Pack> packs = new ArrayList<>();
        packSources.forEach(source -> source.loadPacks(packs::add));
        List<PackResources> topFirst = new ArrayList<>();
        for (Pack pack : packs) {
            if (pack.selectionConfig().defaultPosition() == Pack.Position.TOP) topFirst.add(0, pack.open());
            else topFirst.add(pack.open());
        }
        resourceManager = new ResourceManager(topFirst);
        GeoModel.clearBakedModels();
        reloadListeners.forEach(listener -> listener.onResourceManagerReload(resourceManager));
    }
}
