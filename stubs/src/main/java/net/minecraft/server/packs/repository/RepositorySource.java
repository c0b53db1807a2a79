// Stand-in for Minecraft's RepositorySource: hands its packs over each time packs are gathered.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
