// Stand-in for the Spriter runtime's libGDX loader (not in com.github.trixt0r:Spriter:1.1): takes each image from the game's AssetCache, loading it there when missing.
package com.brashmonkey.spriter;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Gives a sprite for each file of the data. The image of a file is the AssetCache texture whose
 * key is the root folder and the file name joined with '/' (for example
 * "spaceman/boots/boots_01.png"); an image not in the cache yet is loaded from that path. The lookup is redone whenever the cache holds another texture
 * under that key, so swapped textures show at once. The textures belong to the cache: dispose
 * frees none of them.
 */
public class LibGdxLoader extends Loader<Sprite> {

    public LibGdxLoader(Data data) {
        super(data);
    }

    @Override
    protected Sprite loadResource(FileReference ref) {
        Texture texture = RunnerScreen.assets.getOrLoadTexture(keyOf(ref), keyOf(ref));
        return texture == null ? null : new Sprite(texture);
    }

    @Override
    public Sprite get(FileReference ref) {
        // Spriter's Loader.get only returns the sprite stored at load, while this looks the
        // texture up in the cache on every call.
        Texture texture = RunnerScreen.assets.getOrLoadTexture(keyOf(ref), keyOf(ref));
        if (texture == null) return null;
        Sprite sprite = resources.get(ref);
        if (sprite == null || sprite.getTexture() != texture) {
            sprite = new Sprite(texture);
            resources.put(ref, sprite);
        }
        return sprite;
    }

    private String keyOf(FileReference ref) {
        String name = data.getFile(ref).name;
        return root == null || root.isEmpty() ? name : root + "/" + name;
    }
}
