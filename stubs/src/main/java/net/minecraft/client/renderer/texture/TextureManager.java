// Stand-in for Minecraft's TextureManager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier identifier, DynamicTexture texture) {
        this.textures.put(identifier, texture);
    }

    public void release(Identifier identifier) {
        DynamicTexture texture = this.textures.remove(identifier);
        if (texture != null) {
            texture.close();
        }
    }

    /**
     * Unknown ids give null here; the game loads them from resources.
     */
    public DynamicTexture getTexture(Identifier identifier) {
        return this.textures.get(identifier);
    }
}
