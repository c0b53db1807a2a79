// Stand-in host part: a MultiBufferSource that records every vertex with its render type and colour.
package standin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class RecordingBufferSource implements MultiBufferSource {
    public record Vertex(RenderType renderType, float x, float y, float z, int color) {}

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return vertices; }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return new VertexConsumer() {
            private float x, y, z;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                this.x = x;
                this.y = y;
                this.z = z;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                vertices.add(new Vertex(renderType, x, y, z, argb));
                return this;
            }
        };
    }
}
