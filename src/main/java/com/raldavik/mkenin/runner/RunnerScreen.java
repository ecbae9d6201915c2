/*
 * Runs the game as a libGDX application. create() loads a few textures right away and queues the
 * rest, sets up two cameras and a viewport of fixed 853-unit height, reads settings from
 * Preferences, opens the music, loads per-level records from local files, and builds the
 * ScreenManager last. Each frame, render() feeds the asset queue and drives the current screen.
 * Per-level stars, scores and best times live in three parallel arrays that updateBallRecord saves
 * to two binary files. Purchases go through a gdx-pay PurchaseManager whose observer sends each
 * transaction to a listener looked up by product id, while restored transactions go to one static
 * listener.
 */
package com.raldavik.mkenin.runner;

import app.engine.input.AssetCache;
import app.engine.input.GameInputAdapter;
import app.engine.input.InputState;
import app.engine.input.PartsCatalog;
import app.engine.input.ScreenManager;
import app.engine.input.TextLoader;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class RunnerScreen implements ApplicationListener {


    /**
     * Receives every restored transaction in BillingCallback.handleRestore. It is replaced by
     * setPurchaseListener and again whenever a BillingCallback is constructed.
     */
    public static PurchaseListener purchaseListener;
    public static AssetCache assets;
    public static BitmapFont arialFont;
    public static BitmapFont gothicFont;
    /**
     * queryPurchases turns each entry into a consumable offer id made of "com.ads.space." plus the
     * entry, for example "com.ads.space.5000".
     */
    public static final String[] purchaseAmounts = new String[] {"5000", "12000", "33000", "70000", "150000"};
    ScreenManager screens;
    GameInputAdapter input;
    /**
     * Stays null when the constructor gets a null bridge, so every method that uses it checks for
     * null first.
     */
    PlatformBridge platform;
    Music menuMusic;
    Music gameMusic;
    Viewport viewport;
    /**
     * ballStars, ballScores and ballTimes are indexed by level and all have length ballCount. They
     * are filled by loadBallLevels and loadBallTimes and raised by updateBallRecord.
     */
    private byte[] ballStars;
    private int[] ballScores;
    private float[] ballTimes;
    /**
     * getPriceText and queryPurchases check this for null, but registerPurchase and
     * setPurchaseListener call it directly.
     */
    public PurchaseManager billing;

    protected SpriteBatch batch;
    protected OrthographicCamera worldCamera;
    protected OrthographicCamera uiCamera;
    /**
     * Long side divided by short side of the window. create() and resize() use it to widen the
     * world to aspectRatio * 853 units, with the height fixed at 853.
     */
    public static float aspectRatio = 0.5f;
    public static float viewWidth = -1f;
    public static float viewOffsetX, viewOffsetY;
    public static boolean soundEnabled = false;
    public static boolean musicEnabled = false;
    public static int defaultLimit = 50;
    TextLoader texts;
    public PartsCatalog partsCatalog;
    public boolean dontLogin = false;
    public boolean purchasing = false;
    /**
     * Maps product id to PurchaseListener. The same map object is passed to BillingCallback, so
     * listeners added later by registerPurchase are still found. Registering an id a second time
     * replaces the earlier listener.
     */
    Map purchaseCallbacks = new HashMap();
    public String pendingMessage = null;
    public boolean endGameMessage = false;
    public int mode = 2;
    public int selectedLevel = 0;
    private int levelType = 0;
    public boolean adsDisabled = true;
    public int counter = 0;
    public int screenActive = 0;
    boolean musicReady = false;
    public int numLives = 5;
    /**
     * 21 levels by default. The constructor raises this to 36 when there is no platform bridge.
     */
    public int ballCount = 17 + 4;
    public int totalBallStars = 0;
    public int totalScore = 0;
    public boolean firstShowMasks = true;
    public int maskActive = 0;
    public long regenInterval = 60 * 1000;
    /**
     * Millisecond timestamp that putLivesSettings sets when lives first drop below 5. Zero means
     * it has not been set. It is stored under "timetolive".
     */
    public long timeToLive = 0;
    public int timeLimit = 180;
    public boolean flag = false;
    public boolean firstRun = true;
    public int totalDistance = 0;
    float totalTime = 0;
    private int language = 0;
    public PlatformBridge.RewardCallback rewardCallback = null;

    /**
     * ballCount has to be final before the three arrays are allocated, because the load and save
     * methods use the array lengths and ballCount as the record count.
     */
    public RunnerScreen(PlatformBridge bridge)
    {
        if ( bridge == null ) ballCount = 17 + 4 + 15;
        ballStars = new byte[ballCount];
        ballScores = new int[ballCount];
        ballTimes = new float[ballCount];
        if ( bridge != null) platform = bridge;
    }

    /**
     * Looks up the sound by the key given in loadAssets. playClip checks soundEnabled again and
     * also skips a null sound, so an unknown name plays nothing as long as the cache returns null
     * for it.
     */
    public static void playSound(String name) { if (soundEnabled) playClip(assets.getSound(name)); }
    public static void playSoundWithVolume(String name, float volume) { if (soundEnabled) playClipWithVolume(assets.getSound(name), volume); }
    public static void playClip(Sound sound) {
        if (soundEnabled  && sound != null) {
            sound.play();
        }
    }
    public static void playClipWithVolume(Sound sound, float volume) {
        if (soundEnabled  && sound != null) {
            sound.play(volume);
        }
    }

    /**
     * The listener is stored before the purchase starts so that BillingCallback.handlePurchase can
     * find it by the transaction identifier when the result arrives.
     */
    public void registerPurchase(String productId, PurchaseListener purchaseListener) {
        purchaseCallbacks.put(productId, purchaseListener);
        billing.purchase(productId);
    }

     /**
      * With no saved language, a code equal to "русский" or containing "ru" (for example "ru_RU")
      * selects 0, and anything else selects 1. Without a platform the code is "en", which gives 1.
      * Key names must match saveAllSettings exactly, including "screenctive". texts is built last,
      * from the chosen language.
      */
     void loadSettings() {
        Preferences prefs = Gdx.app.getPreferences("settingsSpace");
        if (prefs.contains("language")) language = prefs.getInteger("language", 0); else {
            String lang = getLanguageCode();
            if (lang.equals("русский") || lang.contains("ru")) language = 0;
            else language = 1;
        }
        soundEnabled = prefs.getBoolean("sound", true);
        musicEnabled = prefs.getBoolean("music", true);
        levelType = prefs.getInteger("levelType", 0);
        screenActive = prefs.getInteger("screenctive", 0);
        maskActive = prefs.getInteger("maskactive", 0);
        endGameMessage = prefs.getBoolean("endgamemessage", false);
        adsDisabled = prefs.getBoolean("adsDisable", true);
        dontLogin = prefs.getBoolean("dontlogin", false);
        firstShowMasks = prefs.getBoolean("firstShowMasks", true);
        numLives = prefs.getInteger("numLives", 5);
        timeToLive = prefs.getLong("timetolive", 0);
        firstRun = prefs.getBoolean("firstRun", true);
        texts = new TextLoader(language);
    }

    /**
     * After this call, restored transactions reach the new listener through
     * BillingCallback.handleRestore.
     */
    public void setPurchaseListener(PurchaseListener purchaseListener) {
        RunnerScreen.purchaseListener = purchaseListener;
        billing.purchaseRestore();
    }

    /**
     * File layout: an int count, then for each level one stars byte followed by one score int (5
     * bytes per record), then the totalScore int. loadBallLevels reads this same layout.
     * write(false) replaces the previous file.
     */
    public void saveBallLevels() {
        DataOutputStream out = null;
        try {
            FileHandle file = Gdx.files.local("ballLevels.stn");
            OutputStream outStream = file.write(false);
            out = new DataOutputStream(outStream);
            out.writeInt(ballStars.length);
            int i = 0;
            for (byte stars : ballStars) {
                out.writeByte(stars);
                out.writeInt(ballScores[i]);
                i++;
            }
            out.writeInt(totalScore);
        }  catch(Exception e)         {
            e.printStackTrace();
        }
        finally       {
            if (out != null) {
                try                        {
                    out.close();
                } catch (IOException ignore)                        {
                }
            }
        }
    }

    /**
     * File layout: an int count followed by one float per level. loadBallTimes reads it back.
     */
    void saveBallTimes() {
        DataOutputStream out = null;
        try {
            FileHandle file = Gdx.files.local("ballLevelsTime.stn");
            OutputStream outStream = file.write(false);
            out = new DataOutputStream(outStream);
            out.writeInt(ballTimes.length);
            for (float times : ballTimes) { out.writeFloat(times); }
        }  catch(Exception e) {
            e.printStackTrace();
        }
        finally      {
            if (out != null) {
                try           {
                out.close();
                } catch (IOException ignore)         {
                }
            }
        }
    }

    /**
     * Only the lives keys are written here. Language, sound and the other flags are kept only by
     * saveAllSettings.
     */
    public void saveSettings() {
        Preferences prefs = Gdx.app.getPreferences("settingsSpace");
        putLivesSettings(prefs);
        prefs.flush();
    }

    /**
     * The timestamp is taken only when lives are below 5 and no timestamp exists yet, so repeated
     * saves keep the first one. For example, numLives 4 with timeToLive 0 stores the current time.
     * This method never sets timeToLive back to zero.
     */
    public void putLivesSettings(Preferences prefs) {
        prefs.putInteger("numLives", numLives);
        if ( numLives < 5 && timeToLive == 0 ) timeToLive = System.currentTimeMillis();
        prefs.putLong("timetolive", timeToLive);
    }
    public void saveAllSettings() {
        Preferences prefs = Gdx.app.getPreferences("settingsSpace");
        prefs.putInteger("language", language);
        prefs.putBoolean("sound", soundEnabled);
        prefs.putBoolean("music", musicEnabled);
        prefs.putInteger("levelType", levelType);
        prefs.putBoolean("adsDisable", adsDisabled);
        prefs.putInteger("screenctive", screenActive);
        prefs.putBoolean("endgamemessage", endGameMessage);
        prefs.putInteger("maskactive", maskActive);
        prefs.putBoolean("dontlogin", dontLogin);
        prefs.putBoolean("firstShowMasks", firstShowMasks);
        prefs.putBoolean("firstRun", firstRun);
        putLivesSettings(prefs);
        prefs.flush();
    }

    /**
     * The new language takes effect for text at once, but it is written to Preferences only by
     * saveAllSettings.
     */
    public void setLanguage(int index) { language = index; texts = new TextLoader(language); }

    public void showInterstitial() { if ( adsDisabled ) { if (platform != null) platform.setBannerPlacement(true); } }
    public void onReady() {  }
    public void trackEvent(String action) { if (platform != null) platform.forwardMessage(action); }
    public void showRewardVideo() { reportEvent("space", "showReward", "showReward"); if (platform != null) platform.showRewardedAd();  }
    /**
     * Unlike showRewardVideo, this only passes the callback to the platform and does not call
     * showRewardedAd.
     */
    public void showRewardVideoWithCallback(PlatformBridge.RewardCallback callback) { reportEvent("space", "showReward", "showReward"); if (platform != null) platform.setRewardCallback(callback); }

    public void stopGameMusic() { if ( musicReady && gameMusic != null ) if (gameMusic.isPlaying()) gameMusic.stop(); }
    public void stopMenuMusic() { if ( musicReady && menuMusic.isPlaying() ) menuMusic.stop(); }
    public void reportScore(String leaderboardId, int score) { if (platform != null) platform.submitScore(leaderboardId, score); }

    /**
     * gameMusic is stopped and disposed only inside the menuMusic non-null branch. create() opens
     * menuMusic first, in the same try block.
     */
    void releaseMusic() {
        if ( musicReady ) { if (menuMusic != null) { menuMusic.stop(); menuMusic.dispose(); if (gameMusic != null) { gameMusic.stop(); gameMusic.dispose(); } } }
    }
    public OrthographicCamera getWorldCamera() {return worldCamera;}
    public OrthographicCamera getUiCamera() {return uiCamera;}
    public int getBallCount() {return ballCount;}
    public SpriteBatch getBatch() {return batch;}
    public Texture getTexture(String assetName) { return assets.getTexture(assetName); }

    public void prepareResize() {}
    /**
     * Fonts are read synchronously here. loadAtlases then adds the part textures and the spaceman
     * animation to the same queue.
     */
    void loadAssets() {
        assets = new AssetCache();
        assets.queueTexture("backgrounds/LogoMaket.png","logo");
        assets.queueTexture("slider_fill_middle_green.png","slidermiddle");
        // Only the logo and slider textures are loaded at once. Everything queued below is loaded
        // in steps by render().
        assets.finishLoading();
        assets.queueTexture("backgrounds/menuback.jpg","menu");
        assets.queueTexture("backgrounds/backplanet.png","backplanet");
        assets.queueTexture("backgrounds/backenemy.png","backenemy");
        assets.queueTexture("guibuttons.png","guibuttons");
        assets.queueTexture("backgrounds/LevelsMaket.png","levelsback");
        assets.queueTexture("triangle.png","triangle");
        assets.queueTexture("ballText.png","allText");
        assets.queueTexture("mainMenuRes/settingsMaket.png","stwindow");
        assets.queueTexture("moneta.png","moneta");
        assets.queueTexture("jumpAnimation.png","jump");
        assets.queueTexture("health.png","health");
        assets.queueTexture("gameOverMaket.png","gameOverMaket");
        assets.queueTexture("mainMenuRes/OneLevelMaket.png", "OneLevelMaket");
        assets.queueTexture("mainMenuRes/shopItem.png", "shopItem");
        assets.queueTexture("video.png", "video");
        assets.queueTexture("starprogress.png", "starprogress");
        assets.queueTexture("smoke.png", "smoke");
        assets.queueTexture("attack.png", "attack");
        assets.queueTexture("energymeter.png", "energymeter");
        assets.queueTexture("bullet.png", "bullet");
        assets.queueTexture("explosion.png", "explosion");
        assets.queueTexture("checkpoint.png", "checkpoint");
        assets.queueTexture("finishflag.png", "finishflag");
        assets.queueTexture("langflags.png", "langflags");
        assets.queueTexture("fadeback.png", "fadeback");
        assets.queueTexture("backgrounds/foreground_grass.png", "foreground_grass");

        assets.queueTexture("mainMenuRes/playGamesIcon.png", "playGamesIcon");
        assets.queueTexture("mainMenuRes/ratingicon.png", "ratingicon");
        assets.queueTexture("mainMenuRes/goldpurchase.png", "goldpurchase");
        assets.queueTexture("mainMenuRes/levelsIconsElements.png", "levelsIconsElements");

        assets.queueTexture("backgrounds/ground_crater.png", "ground_crater");
        assets.queueTexture("backgrounds/ground_rock_1.png", "ground_rock_1");
        assets.queueTexture("backgrounds/ground_rock_2.png", "ground_rock_2");
        assets.queueTexture("backgrounds/far_mountains.png", "far_mountains");
        assets.queueTexture("backgrounds/midground_mountains.png", "mid_ground");
        assets.queueTexture("backgrounds/sun.png", "sun");
        assets.queueTexture("backgrounds/sky.png", "sky");
        assets.queueTexture("backgrounds/planet.png", "planet");
        // Files are named "forground_tree_1" to "_4", but the cache keys use the spelling
        // "foreground_tree_". Keys go from 1 to 4.
        for ( int i = 1; i < 5; i ++ ) assets.queueTexture("backgrounds/forground_tree_"+i+".png", "foreground_tree_"+i);
        // Keys run from midground_rock_1 to midground_rock_7.
        for ( int i = 1; i < 8; i ++ ) assets.queueTexture("backgrounds/midground_rock_"+i+".png", "midground_rock_"+i);

        assets.queueTexture("mainMenuRes/noads.png", "noads");
        assets.queueTexture("adsIcon.png", "adsIcon");
        assets.queueTexture("star.png", "star");
        assets.queueTexture("panel.png", "panel");
        assets.queueTexture("panelButton.png", "panelButton");
        assets.queueTexture("lock.png", "lock");
        assets.queueTexture("magnet.png", "magnet");
        assets.queueTexture("masks.png", "masks");
        assets.queueTexture("pausePlay.png", "pausePlay");
        assets.queueTexture("sparkle.png", "sparkle");
        assets.queueTexture("ejik.png", "ejik");
        assets.queueTexture("spider.png", "spider");
        assets.queueTexture("destroy.png", "destroy");
        assets.queueTexture("button.png", "button");
        assets.queueTexture("levelsButtons.png", "levelsButtons");

        assets.queueTexture("mainMenuRes/plusIcon.png", "plusIcon");
        assets.queueTexture("mainMenuRes/videoIcon.png", "videoIcon");

        assets.queueSound("sounds/winner.mp3","winner");
        assets.queueSound("sounds/fail.mp3","fail");
        assets.queueSound("sounds/failRound.mp3","failround");
        assets.queueSound("sounds/changeScreen.mp3","changescreen");
        assets.queueSound("sounds/jumpspring.mp3","jumpspring");
        assets.queueSound("sounds/moneta.mp3", "moneta");
        assets.queueSound("sounds/vylet.mp3", "vilet");
        assets.queueSound("sounds/vistrel.mp3", "shoot");
        assets.queueSound("sounds/openmenu.mp3", "openmenu");
        assets.queueSound("sounds/balloon.mp3", "balloon");
        assets.queueSound("sounds/explose.mp3", "explose");
        assets.queueSound("sounds/ups.mp3", "ups");
        assets.queueSound("sounds/checkpoint.mp3", "checkpoint");
        assets.queueSound("sounds/star.mp3", "star");

        arialFont = new BitmapFont(Gdx.files.internal("fonts/arialBlack.fnt"));
        arialFont.getData().setScale(1, 1);
        for (TextureRegion fontRegion : arialFont.getRegions()) { fontRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

        gothicFont = new BitmapFont(Gdx.files.internal("fonts/gothicRound.fnt"));
        for (TextureRegion fontRegion : gothicFont.getRegions()) { fontRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

        loadAtlases();
    }

    /**
     * Both tracks are created only while menuMusic is still null, so a second call does not open
     * duplicate Music objects.
     */
    public void startMusic() {
        if ( musicReady && musicEnabled && menuMusic == null ) {
            menuMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/menuMusic.mp3"));
            menuMusic.setLooping(true);
            menuMusic.setVolume(0.3f);

            gameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/gameMusic.mp3"));
            gameMusic.setLooping(true);
            gameMusic.setVolume(0.3f);
        }
    }

    /**
     * The batch is disposed in its own try, so a failure there still lets the later resources be
     * released. Inside the second try, an exception skips every resource after the one that
     * failed.
     */
    @Override
    public void dispose() {
        try { batch.dispose(); } catch (Exception e) { reportError(e); }
        try {
            assets.dispose();
            releaseMusic();
            arialFont.dispose();
            gothicFont.dispose();
        } catch (Exception e) { reportError(e);}
    }
    @Override
    public void resume() {
    }

    /**
     * Only landscape sizes are handled. viewWidth only ever grows. For example, 1920x1080 gives
     * about 1.778 * 853 = 1516.4. A later 1280x1024 gives 1.25 * 853 = 1066.25, which is smaller,
     * so 1516.4 is kept. Both cameras are centred at half that width and at 426.5, which is 853 /
     * 2.
     */
    @Override
    public void resize(int width, int height) {
        prepareResize();
        if ( width > height ) {
            aspectRatio = (float)width/(float)height;
            if ( aspectRatio * 853 > viewWidth  ) {
                viewWidth = aspectRatio * 853;
                viewOffsetX = viewWidth/2; viewOffsetY = 426.5f;
            }
            worldCamera.setToOrtho(false, viewWidth, 853);
            worldCamera.position.set(viewWidth/2 , 426.5f, 0.0f);
            worldCamera.update();

            uiCamera.setToOrtho(false, viewWidth, 853);
            uiCamera.position.set(viewWidth/2 , 426.5f, 0.0f);
            uiCamera.update();
            viewport.update(width, height,true);
            viewport.apply();
            screens.resizeCurrent(width, height);
        }

    }

    @Override
    public void create() {
        loadAssets();

        // Dividing the long side by the short side keeps the ratio at or above 1 in either
        // orientation. For example, 1080x2340 gives about 2.167, so viewWidth is about 1848.2.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) aspectRatio = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        else  aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
        viewWidth = aspectRatio * 853; viewOffsetX = viewWidth/2; viewOffsetY = 426.5f;
        batch = new SpriteBatch();

        worldCamera = new OrthographicCamera();
        uiCamera = new OrthographicCamera();

        worldCamera.setToOrtho(false, viewWidth, 853);
        uiCamera.setToOrtho(false, viewWidth, 853);

        // The width is truncated to an int here, while the cameras keep the fractional viewWidth.
        viewport = new FitViewport((int)viewWidth, 853, worldCamera);
        viewport.apply();

        loadSettings();
        // Set before the tracks are opened and cleared if opening fails. While it is false, the
        // music methods do nothing.
        musicReady = true;
        setInput(new GameInputAdapter(uiCamera));
        if ( musicReady ) {
            try {
                menuMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/menuMusic.mp3"));
                menuMusic.setLooping(true);
                menuMusic.setVolume(0.3f);
                gameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/gameMusic.mp3"));
                gameMusic.setLooping(true);
                gameMusic.setVolume(0.3f);
            } catch (Exception e) {
                reportError(e);
                musicReady = false;
            }
        }
        // Both loaders add onto totalDistance, totalBallStars and totalTime, so they must run only
        // once, on totals that are still zero.
        loadBallLevels();
        loadBallTimes();
        // screens is created last. pause() checks it for null, while render() and resize() use it
        // directly.
        screens = new ScreenManager(this);
    }

    /**
     * Counts time only until it passes 0.5 seconds. After that it stops growing, and render()
     * feeds the queue on every frame.
     */
    float elapsedTime = 0;
    @Override
    public void render() {
        // asset queue is processed only after the first half second
        if ( elapsedTime > 0.5f ) {
            assets.processQueueWithinBudget();
        } else elapsedTime = elapsedTime + Gdx.graphics.getDeltaTime();
        // Update comes before render, so each frame draws the state after that frame's update.
        screens.updateCurrent(Gdx.graphics.getDeltaTime());
  		screens.renderCurrent();
  		// Runs last in the frame, after the current screen has updated and rendered.
  		InputState.savePrevious();
    }
    @Override
    public void pause () {
        if( screens != null ) screens.pauseCurrent();
    }

    /**
     * Passes the rewardCallback field as it stands, which may still be null.
     */
    public void openRewardPanel() {
        if (platform != null) platform.requestReward(rewardCallback);
    }

    /**
     * Replaces the input processor and clears the touch flag, so input from before the switch is
     * not read by the new screen. The MENU key is caught and not passed on to the system.
     */
    public void setInput(GameInputAdapter newInput) {
        this.input = newInput;
        Gdx.input.setInputProcessor(newInput);
        Gdx.input.setCatchKey(Keys.MENU, true);
        InputState.setAll(InputState.K_TOUCH, false);
        // A back key (slot 3) let go on the menu, whose stage took its release, is let go here too.
        InputState.setAll(3, false);
    }

    /**
     * Clears the purchasing flag, then hands the listener to the platform and calls signOut on it.
     */
    public void handlePurchaseResult(PlatformBridge.AdStateListener listener) {
        purchasing = false;
        if( platform != null )  { platform.setAdStateListener(listener); platform.signOut(); } }

    public void showToast(String message) {
        if (platform != null)
            platform.showToast(message);
    }

    /**
     * Implemented by callers of registerPurchase and setPurchaseListener. onPurchase gets the
     * gdx-pay Transaction.
     */
    public abstract static class PurchaseListener { public abstract void onPurchase(Transaction event); }
    public void reportEvent (String action, String title, String event) {
        if (platform != null) {
            platform.logEvent(action, title, event);
        }
    }

    public int getLanguage(){ return language; }
    public String getLanguageCode() { if (platform != null) return platform.getLanguage(); else return "en"; }
    public byte getBallStar(int idx) { return ballStars[idx]; }
    public int getBallScore(int idx) { return ballScores[idx]; }
    /**
     * Keeps only digits, '.' and ','. For example, "$4.99" becomes "4.99" and "1 299,00 руб."
     * becomes "1299,00".
     */
    String extractNumbers(String str) { String num = ""; for ( int i = 0; i < str.length(); i ++) { char digit = str.charAt(i); if ( Character.isDigit(digit) ) num = num + digit; else if ( digit == '.' ) num = num + digit; else if ( digit == ',' ) num = num + digit; } return num; }

    public void pauseMusic() { if ( musicReady && gameMusic != null && soundEnabled && musicEnabled ) if ( gameMusic.isPlaying() ) gameMusic.pause(); }
    /**
     * Plays gameMusic only when it is not already playing, and only while sound and music are both
     * enabled.
     */
    public void resumeMusic(boolean force) { if ( musicReady && gameMusic != null && soundEnabled && musicEnabled ) if ( !gameMusic.isPlaying() ) gameMusic.play(); }
    public void playMenuMusic() { if ( musicReady && soundEnabled && musicEnabled ) if ( !menuMusic.isPlaying() ) menuMusic.play(); }

    /**
     * Returns null when there is no billing, no details, or the details equal Information.UNAVAILABLE.
     */
    public String getPriceText(String sku) {
        if ( billing == null ) return null;
        Information details = billing.getInformation(sku);
        // Combines the digits of the local price with the currency code. For example, "$4.99" with
        // "USD" gives "4.99 USD".
        if ( details != null && !details.equals(Information.UNAVAILABLE) ) return extractNumbers(details.getLocalPricing()) + " " + details.getPriceCurrencyCode();
        else return null;
    }

    /**
     * Returns "strNotFound" when the chapter is missing or empty.
     */
    public String getFirstText(String chapterId) {
        List chapter = getTextList(chapterId);
        if(chapter!=null && chapter.size()>0) return (String)chapter.get(0);
        else return "strNotFound";
    }
    public List getTextList(String chapterId) { return texts.getLines(chapterId); }

    public void hideBanner() { if (platform != null) { platform.hideBanner(); } }

    /**
     * Builds one entitlement offer and one consumable offer per purchaseAmounts entry, then
     * installs BillingCallback with the shared purchaseCallbacks map. The final true asks the
     * manager to fetch offer information, which getPriceText later reads.
     */
    public void queryPurchases() {
        PurchaseManagerConfig localProduct = new PurchaseManagerConfig();
        if (Gdx.app.getType() == Application.ApplicationType.Android) localProduct.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("com.ads.space.disable"));
        else localProduct.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("com.ads.space.disable"));

        for ( int i = 0; i < purchaseAmounts.length; i ++ ) localProduct.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("com.ads.space." + purchaseAmounts[i]));
        if( billing != null ) billing.install(new BillingCallback(purchaseListener, purchaseCallbacks), localProduct, true);
    }

    /**
     * A level counts as completed once it has a best time above 0. A time of 0 means no run is
     * recorded.
     */
    public boolean isBallCompleted(int ballIndex) {return ballTimes[ballIndex] > 0; }
    /**
     * Totals change by the difference only. For example, an old score of 300 and a new score of
     * 450 add 150 to totalDistance. Stars only go up, and a time replaces the stored one when
     * there is none yet or the new time is smaller. starsScore is added on every call. Both files
     * are rewritten each time.
     */
    public void updateBallRecord(int levelIndex, int score, byte stars, float time, int starsScore) {
        if (score > ballScores[levelIndex]) { totalDistance -= ballScores[levelIndex]; ballScores[levelIndex] = score; totalDistance += score; }
        if ( ballTimes[levelIndex] == 0 || time < ballTimes[levelIndex])  ballTimes[levelIndex] = time;
        if (stars > ballStars[levelIndex]) { totalBallStars -= ballStars[levelIndex]; ballStars[levelIndex] = stars; totalBallStars += stars; }
        totalScore += starsScore;
        reportScore("YOUR_LEADERBOARD_ID", totalDistance);
        saveBallLevels();
        saveBallTimes();
    }

    void loadBallLevels() {
        DataInputStream in = null;
        try {
            FileHandle file = Gdx.files.local("ballLevels.stn");
            if ( file.exists() ) {
                InputStream inputStream = file.read();
                in = new DataInputStream(inputStream);
                // The count is capped at ballCount, and the records past it are skipped. The totals
                // are added onto the current values, so this runs once, on fields that are still zero.
                int count = in.readInt();
                int i = 0;
                for ( i = 0; i < Math.min(count, ballCount); i ++ ) {
                    ballStars[i] = in.readByte();
                    ballScores[i] = in.readInt();
                    totalDistance += ballScores[i];
                    totalBallStars += ballStars[i];
                }
                // Each skipped record is 5 bytes, one stars byte plus one score int. For example,
                // a file with count 36 read with ballCount 21 skips 75 bytes before totalScore.
                // When count is at most ballCount, nothing is skipped.
                in.skipBytes(5 * (count - i));
                totalScore = in.readInt();
            }
        } catch(Exception e)         {
            e.printStackTrace();
        } finally       {
            if (in != null) {
                try    {
                        in.close();
                } catch (IOException ignore) {

                }
            }
        }
    }

    /**
     * Floats past ballCount are left unread. Each loaded time is also added to totalTime.
     */
    void loadBallTimes() {
        DataInputStream in = null;
        try {
            FileHandle file = Gdx.files.local("ballLevelsTime.stn");
            if ( file.exists() ) {
                InputStream inputStream = file.read();
                in = new DataInputStream(inputStream);
                int count = in.readInt();
                int i = 0;
                for ( i = 0; i < Math.min(count, ballCount); i ++ )  {
                    ballTimes[i] = in.readFloat();
                    totalTime += ballTimes[i];
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * For each category, the textures of the active item are queued under the key names of item 0
     * at the same position. This lets other code load a part by item 0's names whichever item is
     * active. The active item must have no more paths than item 0, or the get(j) lookup fails.
     */
    void loadAtlases() {
        int i = 0;
        partsCatalog = new PartsCatalog();
        for ( ArrayList<PartsCatalog.PartItem> part : partsCatalog.categories) {
            ArrayList<String> list = part.get(partsCatalog.getActiveIndex(i)).imagePaths;
            int j = 0;
            for ( String name : list ) {
                String name1 = part.get(0).imagePaths.get(j);
                assets.queueTexture(name, name1);
                j++;
            }
            i++;
        }
        assets.queueAnimation("spaceman/space2.scml", "spaceman");
    }

    /**
     * Its constructor also overwrites the static RunnerScreen.purchaseListener with the listener
     * it is given.
     */
    public static class BillingCallback implements PurchaseObserver {
        Map callbacks;
        public BillingCallback(PurchaseListener purchaseCallback, Map callbacks) { RunnerScreen.purchaseListener = purchaseCallback; this.callbacks = callbacks; }
        @Override
        public void handlePurchaseError(Throwable error) { Gdx.app.log("billing", "handlePurchaseError"); }
        @Override
        public void handleInstallError(Throwable error) { Gdx.app.log("billing", "handleInstallError"); }
        @Override
        public void handleInstall() { Gdx.app.log("billing", "handleInstall"); }
        @Override
        public void handleRestoreError(Throwable error) { Gdx.app.log("billing", "handleRestoreError"); }
        @Override
        public void handleRestore(Transaction[] events) {
            if (events != null) {
                for (Transaction event : events) {
                    if ( purchaseListener != null ) purchaseListener.onPurchase(event);
                }
            }
        }
        @Override
        public void handlePurchaseCanceled() { Gdx.app.log("billing", "handlePurchaseCanceled"); }
        @Override
        public void handlePurchase(Transaction purchase) {
            if ( callbacks.containsKey(purchase.getIdentifier()) ) {
                ((RunnerScreen.PurchaseListener)callbacks.get(purchase.getIdentifier())).onPurchase(purchase);
            }
        }
    }

    /**
     * With no platform bridge, the exception is dropped.
     */
    public void reportError(Exception e) {
        if (platform != null)
            platform.reportError(e);
    }
}
