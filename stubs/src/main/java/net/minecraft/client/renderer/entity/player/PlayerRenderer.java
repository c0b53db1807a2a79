// Stand-in for Minecraft's PlayerRenderer: one per skin model; rendering a player runs each added layer.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final PlayerModel<AbstractClientPlayer> model = new PlayerModel<>();
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();

    public boolean addLayer(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) { return layers.add(layer); }

    public List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers() { return layers; }

    @Override
    public PlayerModel<AbstractClientPlayer> getModel() { return model; }

    public void render(AbstractClientPlayer player, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        for (var layer : layers) {
            // Only the layers run, not the body model, and limb swing, limb swing amount, head yaw
            // and head pitch are passed as 0, where Minecraft derives them from the player's
            // motion and rotation.
            layer.render(poseStack, bufferSource, packedLight, player, 0, 0, partialTick, player.tickCount + partialTick, 0, 0);
        }
    }
}
