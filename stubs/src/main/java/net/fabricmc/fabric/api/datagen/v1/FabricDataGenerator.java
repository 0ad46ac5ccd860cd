// Stand-in for Fabric API's FabricDataGenerator.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects packs only; no provider is run here.
 */
public final class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        this.packs.add(pack);
        return pack;
    }

    public List<Pack> packs() {
        return this.packs;
    }

    public static final class Pack {
        private final List<Object> providers = new ArrayList<>();

        public List<Object> providers() {
            return this.providers;
        }
    }
}
