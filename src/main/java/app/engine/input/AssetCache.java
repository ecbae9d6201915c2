/*
 * Loads textures, sounds and Spriter animations in two phases. During loading, queue methods
 * append LoadRequests and count them in pendingWork. The caller drains the queue a few items at a
 * time with processQueueWithinBudget or all at once with finishLoading, reading getProgress
 * meanwhile, and then calls endLoadingPhase. Afterwards, queue methods load immediately, and each
 * loader picks its map from the loading flag at the moment the asset is read. Texture and sound
 * loaders first read the file directly and retry once through FallbackFileHandle.
 */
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
 * Caches textures, sounds and Spriter animations. While {@link #loading} is set, requests are
 * queued and processed later; afterwards they are loaded directly into separate maps.
 */
public class AssetCache {

  /**
   * Tags for LoadRequest.type: TYPE_SOUND loads a sound and TYPE_ANIMATION a Spriter animation.
   */
  byte TYPE_TEXTURE = 0;
  byte TYPE_SOUND = 1;
  byte TYPE_ANIMATION = 2;

  /**
   * Counts requests queued since the last finishLoading and is the base for getProgress;
   * processQueueWithinBudget does not lower it.
   */
  float pendingWork = 0f; 
  public boolean loading = true;
  Queue queue = new Queue();
  HashMap textures = new HashMap();
  HashMap sounds = new HashMap();
  HashMap animations = new HashMap();

  /**
   * Filled after loading ends. disposeLateAssets frees these maps and leaves the loading-phase maps
   * intact.
   */
  HashMap lateTextures = new HashMap();
  HashMap lateAnimations = new HashMap();
  HashMap lateSounds = new HashMap();
  /**
   * Holds keys queued through addToQueue only, so isAllLoaded tracks textures and not sounds or
   * animations.
   */
  Queue requested = new Queue();

  /**
   * Checked last by getAnimation and freed by dispose, but not touched by disposeLateAssets or
   * disposeAnimation.
   */
  HashMap deferredAnimations = new HashMap();

  /**
   * Looks in loading-phase, then late, then deferred animations and returns the first hit, or
   * null.
   */
  public CacheEntry getAnimation(String key) {
    if (animations.containsKey(key))
      return (CacheEntry) animations.get(key);

    if (lateAnimations.containsKey(key))
      return (CacheEntry) lateAnimations.get(key);

    if (deferredAnimations.containsKey(key)) {
      return (CacheEntry) deferredAnimations.get(key);
    }

    return null;
  }

  

  /**
   * Callers check isEmpty first, since libGDX Queue.first throws on an empty queue. The target map
   * is chosen when the request is processed, so a request still queued after endLoadingPhase lands
   * in a late map.
   */
  private void processNext() {
    LoadRequest request = (LoadRequest) queue.first();
    queue.removeFirst();

    FileHandle handle = Gdx.files.internal(request.path);
    if (request.type == TYPE_TEXTURE)
      loadTexture(handle, request.key);
    else if (request.type == TYPE_SOUND)
      loadSound(handle, request.key);
    else if (request.type == TYPE_ANIMATION)
      loadAnimation(handle, request.key, 100);
  }

  /**
   * Reads the file directly. On any exception it retries through FallbackFileHandle, and a second
   * failure propagates. The plain SCML reader takes no quality.
   */
  private void loadAnimation(FileHandle handle, String key, int quality) {
    Data data;

    try {
      SCMLReader loader = new SCMLReader(handle.read());
      data = loader.getData();
    } catch (Exception e) {
      SCMLReader loader = new SCMLReader(new FallbackFileHandle(handle).read());
      data = loader.getData();
    }

    LibGdxLoader loader = new LibGdxLoader(data);
    loader.load(handle.file());
    if (loading)
      animations.put(key, new CacheEntry(data, loader));
    else lateAnimations.put(key, new CacheEntry(data, loader));

  }

  /**
   * Pairs parsed Spriter data with the loader built from it; dispose calls only the loader's
   * dispose.
   */
  public static class CacheEntry {

    public Data data;
    public LibGdxLoader loader;

    public CacheEntry(Data data, LibGdxLoader loader) {
      this.data = data;
      this.loader = loader;
    }

    public void dispose() {
      loader.dispose();
    }

  }

  // Percentage (0-100) of the queued work that has been processed.
  public int getProgress() {
    // Example: pendingWork 8 with 2 requests left gives 8/100 = 0.08 and 2/0.08 = 25, so 75 is
    // returned; with nothing queued since the last reset the result is 100.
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

  /**
   * Checks only the loading-phase textures map; with no requested keys it returns true.
   */
  public boolean isAllLoaded() {
    Iterator i = requested.iterator();
    while (i.hasNext()) {
      if (textures.get(i.next()) == null)
        return false;
    }
    return true;
  }


  public void finishLoading() {
    while (!queue.isEmpty()) {
      processNext();
    }
    // Resetting pendingWork makes getProgress report 100 until new work is queued.
    pendingWork = 0f;
  }

  public void endLoadingPhase() {
    // Does not drain the queue; anything left is loaded into late maps when processed later.
    requested.clear();
    loading = false;
  }

  // Disposes the texture stored under key and loads it again from path.
  public void reload(String path, String key) {
    // The entry is disposed from either map. Outside loading, the new texture is stored in
    // lateTextures.
    disposeTexture(key);
    Texture late = (Texture) lateTextures.remove(key);
    if (late != null)
      late.dispose();
    // During loading the texture is only queued, so getTexture returns null for this key until the
    // request is processed.
    queueTexture(path, key);
  }

  /**
   * Frees every asset in all seven maps and then empties them, leaving the queue, requested keys
   * and loading flag untouched.
   */
  public void dispose() {
    Iterator i = textures.values().iterator();
    while (i.hasNext()) {
      Texture e = (Texture) i.next();
      e.dispose();
    }

    i = lateTextures.values().iterator();
    while (i.hasNext()) {
      Texture e = (Texture) i.next();
      e.dispose();
    }

    i = sounds.values().iterator();
    while (i.hasNext()) {
      Sound e = (Sound) i.next();
      e.dispose();
    }

    i = lateSounds.values().iterator();
    while (i.hasNext()) {
      Sound e = (Sound) i.next();
      e.dispose();
    }

    i = animations.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    i = lateAnimations.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    i = deferredAnimations.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    textures.clear();
    lateTextures.clear();
    sounds.clear();
    lateSounds.clear();
    animations.clear();
    lateAnimations.clear();
    deferredAnimations.clear();
  }

  /**
   * Looks only in animations. An absent key does nothing.
   */
  public void disposeAnimation(String key) {
    CacheEntry entry = (CacheEntry) animations.remove(key);
    if (entry != null) {
      entry.dispose();
    }

  }

  public void disposeLateAssets() {
    Iterator i = lateTextures.values().iterator();
    while (i.hasNext()) {
      Texture e = (Texture) i.next();
      e.dispose();
    }

    i = lateAnimations.values().iterator();
    while (i.hasNext()) {
      CacheEntry e = (CacheEntry) i.next();
      e.dispose();
    }

    i = lateSounds.values().iterator();
    while (i.hasNext()) {
      Sound e = (Sound) i.next();
      e.dispose();
    }

    lateAnimations.clear();
    lateTextures.clear();
    lateSounds.clear();
  }

  public void disposeTexture(String key) {
    // Only the loading-phase map is touched; reload removes the late copy itself.
    Texture x = (Texture) textures.remove(key);
    if (x != null)
      x.dispose();
  }

  public Sound getSound(String key) {
    if (sounds.containsKey(key))
      return (Sound) sounds.get(key);

    if (lateSounds.containsKey(key))
      return (Sound) lateSounds.get(key);

    return null;
  }

  public Texture getTexture(String key) {
    if (textures.containsKey(key))
      return (Texture) textures.get(key);

    if (lateTextures.containsKey(key))
      return (Texture) lateTextures.get(key);

    return null;
  }

  /**
   * Loads synchronously on a miss; during loading this bypasses the queue, pendingWork and
   * requested.
   */
  public Texture getOrLoadTexture(String path, String key) {
    if (textures.containsKey(key))
      return (Texture) textures.get(key);

    if (lateTextures.containsKey(key))
      return (Texture) lateTextures.get(key);

    FileHandle handle = Gdx.files.internal(path);
    return loadTexture(handle, key);
  }

  public boolean isQueueEmpty() {
    return queue.isEmpty();
  }

  public void queueAnimation(String path, String key) {
    if (loading) {
      queue.addLast(new LoadRequest(TYPE_ANIMATION, path, key, false));
      pendingWork++;
    } else {
      // A key already present in any animation map is not loaded again; queued requests are not
      // checked for duplicates.
      if (this.getAnimation(key) == null) {
        FileHandle handle = Gdx.files.internal(path);
        loadAnimation(handle, key, 100);
      }
    }
  }

  public void queueAnimationWithQuality(String path, String key, int quality) {
    if (loading) {
      // The quality argument is not stored in the request, so a queued animation is loaded with
      // 100, as in queueAnimation.
      queue.addLast(new LoadRequest(TYPE_ANIMATION, path, key, false));
      pendingWork++;
    } else {
      if (this.getAnimation(key) == null) {
        FileHandle handle = Gdx.files.internal(path);
        loadAnimation(handle, key, quality);
      }
    }
  }

  /**
   * Checks and fills only lateTextures, whatever the loading flag is.
   */
  public Texture getOrLoadLateTexture(String path, String key) {

    if (lateTextures.containsKey(key)) {
      return (Texture) lateTextures.get(key);
    }
    FileHandle handle = Gdx.files.internal(path);
    return loadLateTexture(handle, key);
  }

  /**
   * Uses the same fallback and Linear filtering as loadTexture, but the result always goes to
   * lateTextures.
   */
  private Texture loadLateTexture(FileHandle handle, String key) {
    Texture tex;
    try {
      tex = new Texture(handle);
    } catch (Exception e) {
      tex = new Texture(new FallbackFileHandle(handle));
    }
    tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    lateTextures.put(key, tex);
    return tex;
  }

  public void queueSound(String path, String key) {
    if (loading) {
      queue.addLast(new LoadRequest(TYPE_SOUND, path, key, false));
      pendingWork++;
    } else {
      if (getSound(key) == null) {
        FileHandle handle = Gdx.files.internal(path);
        loadSound(handle, key);
      }
    }
  }

  private void loadSound(FileHandle handle, String key) {
    Sound sound;
    try {
      sound = Gdx.audio.newSound(handle);
    } catch (Exception e) {
      sound = Gdx.audio.newSound(new FallbackFileHandle(handle));
    }
    if (loading)
      sounds.put(key, sound);
    else lateSounds.put(key, sound);
  }

  public void queueTexture(String path, String key) {
    if (loading) {
      // Goes through addToQueue so the key is also recorded in requested for isAllLoaded.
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
    else lateTextures.put(key, tex);
    return tex;
  }

  public void addToQueue(String path, String key, boolean forceReload) {
    // Unlike queueTexture, this appends even outside loading, and each call adds to pendingWork
    // and requested.
    queue.addLast(new LoadRequest(TYPE_TEXTURE, path, key, forceReload));
    requested.addLast(key);
    pendingWork++;
  }

  // Processes up to four queued requests, stopping early once about 10 ms have passed.
  public void processQueueWithinBudget() {
    long start = System.currentTimeMillis();
    if (!queue.isEmpty())
      processNext();

    // Elapsed time is measured from the single start, so each check covers all earlier loads; if
    // the first load takes 12 ms, only one request is processed.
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
