// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files, and bakes
// geo.json models (minecraft:geometry[0].bones) through the ResourceManager, kept until the next reload.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /**
     * The render type is translucent here; GeckoLib's default is RenderType.entityCutoutNoCull.
     */
    public RenderType getRenderType(T animatable, ResourceLocation texture) { return RenderType.entityTranslucent(texture); }

    public BakedGeoModel getBakedModel(ResourceLocation location) { return BAKED.computeIfAbsent(location, GeoModel::bake); }

    /** Host: a resource reload drops every baked model. */
    public static void clearBakedModels() { BAKED.clear(); }

    /**
     * This reads only bone names, parents, pivots, rotations and cube origins; GeckoLib bakes full
     * cubes with sizes and UVs.
     */
    private static BakedGeoModel bake(ResourceLocation location) {
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(location)
                .orElseThrow(() -> new IllegalArgumentException("Unable to find model file: " + location));
        JsonObject geometry;
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            geometry = JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read model file: " + location, e);
        }
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            String name = json.get("name").getAsString();
            Vector3f rotation = vector(json, "rotation").mul((float) Math.PI / 180.0F);
            GeoBone bone = new GeoBone(name, vector(json, "pivot"), rotation);
            if (json.has("cubes")) {
                for (JsonElement cube : json.getAsJsonArray("cubes")) bone.getCubeOrigins().add(vector(cube.getAsJsonObject(), "origin"));
            }
            if (json.has("parent")) parents.put(name, json.get("parent").getAsString());
            bones.put(name, bone);
        }
        List<GeoBone> topLevel = new ArrayList<>();
        bones.forEach((name, bone) -> {
            GeoBone parent = bones.get(parents.get(name));
            if (parent == null) topLevel.add(bone); else parent.addChild(bone);
        });
        return new BakedGeoModel(topLevel);
    }

    private static Vector3f vector(JsonObject json, String key) {
        if (!json.has(key)) return new Vector3f();
        JsonArray a = json.getAsJsonArray(key);
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }
}
