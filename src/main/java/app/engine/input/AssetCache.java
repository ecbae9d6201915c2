package app.engine.input;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.Queue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import fallback.FallbackFileHandle;

import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.LibGdxLoader;
import com.brashmonkey.spriter.SCMLReader;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Caches textures, models and particle effects. While {@link #loading} is set, requests are
 * queued and processed later; afterwards they are loaded directly into separate maps.
 */
public class AssetCache {

  /**
   * Tags for LoadRequest.type: TYPE_TILE loads a model and TYPE_DATA loads a particle effect.
   */
  byte TYPE_TEXTURE = 0;
  byte TYPE_TILE = 1;
  byte TYPE_DATA = 2;

  /**
   * Number of requests queued while loading. getProgress divides by it, and finishLoading resets
   * it to 0.
   */
  float pendingWork = 0f; 
  public boolean loading = true;
  Queue queue = new Queue();
  HashMap textures = new HashMap();
  HashMap models = new HashMap();
  HashMap particleEffects = new HashMap();

  /**
   * Filled after loading ends. disposeLinear frees these maps and leaves the loading-phase maps
   * intact.
   */
  HashMap linearTextures = new HashMap();
  HashMap linearParticleEffects = new HashMap();
  HashMap loadedModels = new HashMap();
  /**
   * Texture keys added through addToQueue. isAllLoaded checks them against textures, and
   * endLoadingPhase clears them.
   */
  Queue requested = new Queue();

  HashMap deferredParticleEffects = new HashMap();

  /**
   * Lookup order is the loading-phase map, then the post-loading map, then the deferred map.
   * Returns null if no map holds the key.
   */
  public CacheEntry getParticleEffect(String key) {
    if (particleEffects.containsKey(key))
      return (CacheEntry) particleEffects.get(key);

    if (linearParticleEffects.containsKey(key))
      return (CacheEntry) linearParticleEffects.get(key);

    if (deferredParticleEffects.containsKey(key)) {
      return (CacheEntry) deferredParticleEffects.get(key);
    }

    return null;
  }

  

  /**
   * The queue must not be empty, because first() throws on an empty libGDX Queue. All callers
   * check this first.
   */
  private void processNext() {
    LoadRequest request = (LoadRequest) queue.first();
    queue.removeFirst();

    FileHandle handle = Gdx.files.internal(request.path);
    if (request.type == TYPE_TEXTURE)
      loadTexture(handle, request.key);
    else if (request.type == TYPE_TILE)
      loadModel(handle, request.key);
    else if (request.type == TYPE_DATA)
      loadParticle(handle, request.key, 100);
  }

  /**
   * Reads the file directly. On any exception it retries through FallbackFileHandle, and a second
   * failure propagates. The plain SCML reader takes no quality.
   */
  private void loadParticle(FileHandle handle, String key, int quality) {
    Data data;

    try {
      SCMLReader loader = new SCMLReader(handle.read());
      data = loader.getData();
    } catch (Exception e) {
      SCMLReader loader = new SCMLReader(new FallbackFileHandle(handle).read());
      data = loader.getData();
    }

    LibGdxLoader renderer = new LibGdxLoader(data);
    renderer.load(handle.file());
    // The loading flag decides which map owns the entry, and therefore which dispose method frees
    // it.
    if (loading)
      particleEffects.put(key, new CacheEntry(data, renderer));
    else linearParticleEffects.put(key, new CacheEntry(data, renderer));

  }

  public static class CacheEntry {

    public Data data;
    public LibGdxLoader renderer;

    public CacheEntry(Data data, LibGdxLoader renderer) {
      this.data = data;
      this.renderer = renderer;
    }

    public void dispose() {
      renderer.dispose();
    }

  }

  // Percentage (0-100) of the queued work that has been processed.
  public int getProgress() {
    // Example: pendingWork 8 with 2 left gives 8/100 = 0.08, then 2/0.08 = 25, so the result is
    // 75. With nothing queued it reports 100.
    if (pendingWork > 0) {
      float pendingPercent = pendingWork / 100f;
      float pending = queue.size / pendingPercent;
      return 100 - (int) pending;
    }
    return 100;
  }

  static class LoadRequest {
    byte type;
    String path;
    String key;
    boolean forceReload;

    public LoadRequest(byte type, String path, String key, boolean forceReload) {
      this.type = type;
      this.path = path;
      this.key = key;
      this.forceReload = forceReload;
    }
  }

  public boolean isAllLoaded() {
    Iterator i = requested.iterator();
    while (i.hasNext()) {
      if (textures.get((String) i.next()) == null)
        return false;
    }
    return true;
  }


  public void finishLoading() {
    // Drains the queue synchronously. Resetting pendingWork makes getProgress report 100.
    while (!queue.isEmpty()) {
      processNext();
    }
    pendingWork = 0f;
  }

  /**
   * From here on, queue methods load immediately and results go into the post-loading maps.
   */
  public void endLoadingPhase() {
    requested.clear();
    loading = false;
  }

  // Disposes the texture stored under key and loads it again from path.
  public void reload(String path, String key) {
    // The entry is disposed from either map. Outside loading, the new texture is stored in
    // linearTextures.
    disposeTexture(key);
    Texture linear = (Texture) linearTextures.remove(key);
    if (linear != null)
      linear.dispose();
    queueTexture(path, key);
  }

  /**
   * Frees every map's values and then clears the maps, so all lookups return null afterwards.
   */
  public void dispose() {
    Iterator i = textures.values().iterator();
    while (i.hasNext()) {
      Texture e = (Texture) i.next();
      e.dispose();
    }

    i = linearTextures.values().iterator();
    while (i.hasNext()) {
      Texture e = (Texture) i.next();
      e.dispose();
    }

    i = models.values().iterator();
    while (i.hasNext()) {
      Sound e = (Sound) i.next();
      e.dispose();
    }

    i = loadedModels.values().iterator();
    while (i.hasNext()) {
      Sound e = (Sound) i.next();
      e.dispose();
    }

    i = particleEffects.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    i = linearParticleEffects.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    i = deferredParticleEffects.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    textures.clear();
    linearTextures.clear();
    models.clear();
    loadedModels.clear();
    particleEffects.clear();
    linearParticleEffects.clear();
    deferredParticleEffects.clear();
  }

  /**
   * Looks only in particleEffects. An absent key does nothing.
   */
  public void disposeParticleEffect(String key) {
    CacheEntry entry = (CacheEntry) particleEffects.remove(key);
    if (entry != null) {
      entry.dispose();
    }

  }

  public void disposeLinear() {
    Iterator i = linearTextures.values().iterator();
    while (i.hasNext()) {
      Texture e = (Texture) i.next();
      e.dispose();
    }

    i = linearParticleEffects.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    i = loadedModels.values().iterator();
    while (i.hasNext()) {
      Sound e = (Sound) i.next();
      e.dispose();
    }

    linearParticleEffects.clear();
    linearTextures.clear();
    loadedModels.clear();
  }

  public void disposeTexture(String key) {
    Texture x = (Texture) textures.remove(key);
    if (x != null)
      x.dispose();
  }

  public Sound getModel(String key) {
    if (models.containsKey(key))
      return (Sound) models.get(key);

    if (loadedModels.containsKey(key))
      return (Sound) loadedModels.get(key);

    return null;
  }

  public Texture getTexture(String key) {
    if (textures.containsKey(key))
      return (Texture) textures.get(key);

    if (linearTextures.containsKey(key))
      return (Texture) linearTextures.get(key);

    return null;
  }

  /**
   * A cached texture is returned without reloading. Otherwise the texture loads synchronously and
   * is stored according to the loading flag.
   */
  public Texture getOrLoadTexture(String path, String key) {
    if (textures.containsKey(key))
      return (Texture) textures.get(key);

    if (linearTextures.containsKey(key))
      return (Texture) linearTextures.get(key);

    FileHandle handle = Gdx.files.internal(path);
    return loadTexture(handle, key);
  }

  public boolean isQueueEmpty() {
    return queue.isEmpty();
  }

  public void queueParticleEffect(String path, String key) {
    if (loading) {
      queue.addLast(new LoadRequest(TYPE_DATA, path, key, false));
      pendingWork++;
    } else {
      // Outside loading, a key already held in any map is skipped. While loading, the same key can
      // be queued more than once.
      if (this.getParticleEffect(key) == null) {
        FileHandle handle = Gdx.files.internal(path);
        loadParticle(handle, key, 100);
      }
    }
  }

  public void queueParticleEffectWithLevel(String path, String key, int quality) {
    if (loading) {
      queue.addLast(new LoadRequest(TYPE_DATA, path, key, false));
      pendingWork++;
    } else {
      if (this.getParticleEffect(key) == null) {
        FileHandle handle = Gdx.files.internal(path);
        loadParticle(handle, key, quality);
      }
    }
  }

  /**
   * Checks and fills only linearTextures, whatever the loading flag is.
   */
  public Texture getOrLoadTextureLinear(String path, String key) {

    if (linearTextures.containsKey(key)) {
      return (Texture) linearTextures.get(key);
    }
    FileHandle handle = Gdx.files.internal(path);
    return loadTextureLinear(handle, key);
  }

  private Texture loadTextureLinear(FileHandle handle, String key) {
    Texture tex;
    try {
      tex = new Texture(handle);
    } catch (Exception e) {
      tex = new Texture(new FallbackFileHandle(handle));
    }
    // Linear filtering is used for both minification and magnification.
    tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    linearTextures.put(key, tex);
    return tex;
  }

  public void queueModel(String path, String key) {
    if (loading) {
      queue.addLast(new LoadRequest(TYPE_TILE, path, key, false));
      pendingWork++;
    } else {
      if (getModel(key) == null) {
        FileHandle handle = Gdx.files.internal(path);
        loadModel(handle, key);
      }
    }
  }

  private void loadModel(FileHandle handle, String key) {
    Sound model;
    try {
      model = Gdx.audio.newSound(handle);
    } catch (Exception e) {
      model = Gdx.audio.newSound(new FallbackFileHandle(handle));
    }
    if (loading)
      models.put(key, model);
    else loadedModels.put(key, model);
  }

  public void queueTexture(String path, String key) {
    if (loading) {
      addToQueue(path, key, false);
    } else {
      getOrLoadTexture(path, key);
    }
  }

  private Texture loadTexture(FileHandle handle, String key) {
    Texture tex;
    try {
      tex = new Texture(handle);
    } catch (Exception e) {
      tex = new Texture(new FallbackFileHandle(handle));
    }

    tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    if (loading)
      textures.put(key, tex);
    else linearTextures.put(key, tex);
    return tex;
  }

  /**
   * Enqueues even when loading is false. The key is also recorded for isAllLoaded.
   */
  public void addToQueue(String path, String key, boolean forceReload) {
    queue.addLast(new LoadRequest(TYPE_TEXTURE, path, key, forceReload));
    requested.addLast(key);
    pendingWork++;
  }

  // Processes up to four queued requests, stopping early once about 10 ms have passed.
  public void processQueueWithinBudget() {
    // The first request is always processed. Each later one runs only if the elapsed time,
    // measured after the previous request, is under the threshold, with at most four per call.
    long start = System.currentTimeMillis();
    if (!queue.isEmpty())
      processNext();

    if ((System.currentTimeMillis() - start) < 10) {
      if (!queue.isEmpty())
        processNext();
      if ((System.currentTimeMillis() - start) < 11) {
        if (!queue.isEmpty())
          processNext();
        if ((System.currentTimeMillis() - start) < 11 && !queue.isEmpty())
          processNext();
      }
    }
  }

}
