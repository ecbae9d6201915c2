/*
 * Shows the level-select menu: a paged grid of level cells, a top bar with lives, star, distance
 * and gold counters, and a lives regeneration countdown. Modal overlays (lives refill, gold shop,
 * need-stars notice, end-game panel, purchase panel) are drawn over the grid and take every touch
 * until closed. The constructor wires input and the reward callback, create builds the sprites,
 * and resume rebuilds the status panel and cells when the screen returns from play. Each frame,
 * update launches a pending level, retries the billing price query, animates cells, regenerates
 * lives and then runs handleInput; render draws everything in a fixed back-to-front order. The
 * boolean overlay flags, pendingLevel, adReady and pendingReward are the state shared between
 * touch handling, rendering and RewardListener.
 */
package game.level;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.pay.Transaction;

import app.engine.input.GameInputAdapter;
import app.engine.input.InputState;
import app.engine.input.ScreenManager;
import app.entity.MovingSprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import com.raldavik.mkenin.runner.PlatformBridge;
import com.raldavik.mkenin.runner.RunnerScreen;

import ui.BitmapLabel;

import java.util.List;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

public class LevelSelectScreen extends BaseScreen {

    // ── Sprites & UI elements ────────────────────────────────────────────────
    Sprite menuBackground;
    /**
     * Top-left button; a touch on it pops this screen off the screen stack.
     */
    Sprite levelsButton;
    /**
     * Lives panel. Its region is swapped between the texture row at y=128 (lives below 5) and the
     * row at y=512 (lives full), both here and in update and RewardListener.
     */
    Sprite levelStatusPanel;
    /**
     * Star counter panel. It is drawn only once totalBallStars is above zero, and its size and Y
     * position are the reference for the other top-bar panels.
     */
    Sprite levelsIconBig;
    Sprite levelsIconSmall;
    Sprite goldIconPanel;
    /**
     * Front half of the lock drawn over the next-page arrow; render draws it after the arrow.
     */
    Sprite lockSprite;
    /**
     * Back half of the lock, drawn before the arrow so that the arrow sits between the two halves.
     */
    Sprite lockSprite2;
    Sprite gameOverSprite;
    /**
     * Region drawn as the lock image over locked level cells in buildLevelCells.
     */
    TextureRegion goldMaketRegion;

    /**
     * Shows runner.numLives; buildLevelStatus recreates it, so resume must call that before any
     * setText on it.
     */
    BitmapLabel stageText;
    /**
     * Shows runner.totalScore, the gold that the shop and the lives refill add to or spend.
     */
    BitmapLabel goldText;
    /**
     * Shows the time to the next regenerated life as mm:ss, and is empty while lives are full.
     */
    BitmapLabel timerText;
    /**
     * Shows runner.totalBallStars next to levelsIconBig.
     */
    BitmapLabel levelsCountText;
    /**
     * Shows runner.totalDistance next to levelsIconSmall.
     */
    BitmapLabel levelText;
    /**
     * Drawn on the next-page lock; updateUnlockText sets it to the number of stars still needed to
     * pass the current page.
     */
    BitmapLabel lockTimerText;

    Sprite livesIconSprite;
    /**
     * Shared scale of the top-bar counter labels.
     */
    float fontScale = 0.57f;
    /**
     * Gold shop entries. Index 0 is always the video item; the array length is 1, or
     * purchaseAmounts.length + 1 when prices are known, and items are shown three per shop page.
     */
    ShopItem[] shopItems;
    Sprite shopPrevArrow;
    Sprite shopNextArrow;

    Sprite fadeBackground;
    Sprite goldShopPanel;
    BitmapLabel goldLabelText;
    Sprite livesPanel;
    Sprite watchButtonPanel;
    Sprite goldButtonPanel;
    Sprite livesGoldIcon;
    BitmapLabel livesText;
    BitmapLabel livesBuyText;
    BitmapLabel goldCostText;
    /**
     * Body lines of the lives panel, one label per entry of the "noLiveTextGold" text list.
     */
    BitmapLabel[] noLiveTexts;

    Sprite endGamePanel;
    Sprite endGameButtonPanel;
    /**
     * Index 0 is the caption on the end-game button; the following indices hold the body lines.
     */
    BitmapLabel[] endGameTexts;

    Sprite noLivesAdButton;
    Sprite noLivesGoldButton;
    Sprite noLivesVideoButton;
    BitmapLabel[] needGoldTexts;

    Sprite needStarsPanel;
    Sprite needStarsButton;
    BitmapLabel[] needStarsTexts;

    Sprite shopButton;
    /**
     * Index 0 is the previous-page arrow and index 1 the next-page arrow; create builds both.
     */
    Sprite[] levelArrowButtons = new Sprite[2];
    /**
     * Shown from the touch that picks a level until resume clears it.
     */
    BitmapLabel loadingText;

    // ── State flags ──────────────────────────────────────────────────────────
    boolean loadingVisible = false;
    /**
     * Stays false for the first update call only, so the cell grow animations start advancing on
     * the second frame.
     */
    boolean firstFrameDone = false;
    /**
     * Seconds last written to timerText. A value of 0 forces the next update to rewrite the text.
     */
    long lastSecondsLeft = 0L;
    /**
     * Only ever 0 or 1: the next arrow is active only on page 0 and the previous arrow only above
     * 0, so items 0-2 or 3-5 are visible.
     */
    int shopPage = 0;
    /**
     * Seconds left before the billing price is queried again in update; it is reset to 1 after
     * each failed query.
     */
    float fadeTimer = 1;
    /**
     * The overlay flags below are checked by the back key in the order goldShop, lives, needGold,
     * needStars, endGame, and only the first one that is set is cleared.
     */
    boolean endGameShown = false;
    boolean livesShown = false;
    boolean needGoldShown = false;
    boolean needStarsShown = false;
    boolean goldShopShown = false;
    /**
     * Index of the level chosen by a touch, or -1. The next update call consumes it and pushes the
     * play screen.
     */
    int pendingLevel = -1;
    /**
     * Set once a level has been launched. resume reads it to decide whether an empty lives count
     * should open the lives panel.
     */
    public boolean levelRequested = false;
    /**
     * One cell per runner.getBallCount(), rebuilt by buildLevelCells.
     */
    LevelCell[] levelCells;
    /**
     * 21 cells per page, laid out by computeGrid(21, 7, …) as three lines of seven.
     */
    int cellsPerPage = 21;
    /**
     * Ceiling of ball count over cellsPerPage, computed in buildLevelCells.
     */
    int pageCount = 1;
    /**
     * Page shown; restored from runner.screenActive, which is written when a level is launched.
     */
    int currentPage;
    /**
     * Four 209×256 cell backgrounds. runner.getBallStar(i) indexes this array, so it must return
     * 0-3.
     */
    TextureRegion[] cellRegions;
    /**
     * Set by RewardListener.onAdReady and cleared after a reward is paid out; it decides whether a
     * video can be offered.
     */
    boolean adReady;
    /**
     * Tells RewardListener what a finished video pays: 0 refills lives, and a positive value is
     * the amount of gold to add.
     */
    int pendingReward;

    public LevelSelectScreen(ScreenManager screenManager) {
        super(screenManager);

        // Returns to the page of the last launched level, which handleInput saves in
        // runner.screenActive.
        currentPage = runner.screenActive;
        cellRegions = new TextureRegion[4];
        adReady = false;
        pendingReward = 0;

        // Touch positions are read through uiCamera, so they are in the same units as the sprite
        // rectangles tested in handleInput.
        runner.setInput(new GameInputAdapter(uiCamera));
        // The back key (4) is read here and in the levels above (slot 3), not left to Android.
        Gdx.input.setCatchKey(Keys.BACK, true);
        // RewardListener pays out video rewards through this screen's pendingReward and adReady.
        runner.rewardCallback = new RewardListener();

        // Disable ads on desktop platform
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            runner.adsDisabled = false;
        }

        // Load billing price if not yet cached
        if (runner.billing != null && runner.pendingMessage == null && runner.adsDisabled) {
            // The Android branch and the other branch ask for the same product price.
            if (Gdx.app.getType() == ApplicationType.Android) {
                runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
            } else {
                runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
            }
            // A null price is only logged here; update retries the query once fadeTimer runs out.
            if (runner.pendingMessage != null) {
                Gdx.app.log("billing ads info - ", runner.pendingMessage);
            } else {
                Gdx.app.log("billing ads info - ", "null");
            }
        }

        // Cap lives at 5
        if (runner.numLives >= 5) {
            runner.numLives = 5;
        }

        // Without ads no stars are needed to unlock pages
        if (!runner.adsDisabled) {
            // With defaultLimit 0, levelsLeftAt(page) = 0 - totalBallStars, which is never
            // positive, so no page lock or need-stars panel appears.
            RunnerScreen.defaultLimit = 0;
        }

        // Show end-game panel if player has many stars
        if (runner.totalBallStars > 50) {
            // This runs before create. showEndGamePanel builds its own sprites and returns early
            // once runner.endGameMessage is set, so the panel shows at most once while that flag
            // stays saved.
            showEndGamePanel();
        }
    }

    /**
     * Only saves runner settings; the textures come from RunnerScreen.assets.
     */
    @Override
    public void dispose() {
        runner.saveSettings();
    }

    /*
     * build sprites
     */
    @Override
    public void create() {
        // Builds all base sprites, the status panel and the level cells. The frame methods return
        // early while menuBackground is null, so a missing menu texture makes the app exit without
        // drawing.
        Texture menuTex = RunnerScreen.assets.getTexture("menu");
        if (menuTex == null) {
            Gdx.app.exit();
            return;
        }

        // Crops the menu texture to the screen's aspect: for example, aspectRatio 1.6 gives
        // 1024/1.6 = 640 texels, clamped to the texture's height.
        int textureHeight = (int) (1024.0f / RunnerScreen.aspectRatio);
        if (textureHeight > menuTex.getHeight()) {
            textureHeight = menuTex.getHeight();
        }

        menuBackground = new Sprite(new TextureRegion(menuTex, 5, 0, 1014, textureHeight));
        // 853 is used throughout this class as the full view height.
        menuBackground.setSize(RunnerScreen.viewWidth, 853.0f);

        fadeBackground = new Sprite(RunnerScreen.assets.getTexture("fadeback"));
        fadeBackground.setSize(RunnerScreen.viewWidth, 853.0f);

        levelsButton = new Sprite(RunnerScreen.assets.getTexture("levelsButtons"), 256, 0, 128, 128);
        levelsButton.setSize(94.77778f, 94.77778f);
        // Keeps the button 20 units from the left edge and 20 units below the top (833 = 853 -
        // 20).
        levelsButton.setPosition(20, 833.0f - levelsButton.getHeight());

        shopButton = new Sprite(RunnerScreen.assets.getTexture("guibuttons"), 384, 0, 128, 128);
        shopButton.setSize(94.77778f, 94.77778f);
        // Its top edge is 803 - h, which is 30 units below the levels button's bottom edge at 833
        // - h.
        shopButton.setPosition(20, 803.0f - levelsButton.getHeight() * 2);

        Texture makeTex = RunnerScreen.assets.getTexture("OneLevelMaket");
        // Four regions 209 wide, starting 210 apart, so each leaves a 1-texel gap to the next.
        for (int i = 0; i < cellRegions.length; i++) {
            cellRegions[i] = new TextureRegion(makeTex, i * 210, 0, 209, 256);
        }
        goldMaketRegion = new TextureRegion(makeTex, 853, 0, 170, 256);

        levelsIconBig = new Sprite(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 0, 384, 128);
        levelsIconBig.setSize(300, 100);
        // The other top-bar panels are placed from this one's X and Y, so it must be positioned
        // first.
        levelsIconBig.setCenter(RunnerScreen.viewOffsetX / 3.0f, 800.0f);

        levelsIconSmall = new Sprite(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 384, 384, 128);
        levelsIconSmall.setSize(levelsIconBig.getWidth(), levelsIconBig.getHeight());
        // Each further top-bar panel is placed 30 units to the right of the one before it.
        levelsIconSmall.setPosition(levelsIconBig.getX() + levelsIconBig.getWidth() + 30, levelsIconBig.getY());

        levelText = new BitmapLabel(RunnerScreen.arialFont, "" + runner.totalDistance);
        levelText.setScale(fontScale);
        // The label is right-aligned at 1/1.4 ≈ 71% of the panel width and one unit above its
        // vertical middle; the gold and lives labels use the same rule.
        levelText.setPosition(levelsIconSmall.getX() + levelsIconSmall.getWidth() / 1.4f,
                levelsIconSmall.getY() + levelsIconSmall.getHeight() / 2.0f + 1, Align.right);
        levelText.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        levelsCountText = new BitmapLabel(RunnerScreen.arialFont, "" + runner.totalBallStars);
        levelsCountText.setScale(fontScale);
        levelsCountText.setPosition(levelsIconBig.getX() + levelsIconBig.getWidth() / 1.4f,
                levelsIconBig.getY() + levelsIconBig.getHeight() / 2.0f + 1, Align.right);
        levelsCountText.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        goldIconPanel = new Sprite(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 256, 384, 128);
        goldIconPanel.setSize(levelsIconBig.getWidth(), levelsIconBig.getHeight());
        goldIconPanel.setPosition(levelsIconSmall.getX() + levelsIconSmall.getWidth() + 30, levelsIconSmall.getY());

        goldText = new BitmapLabel(RunnerScreen.arialFont, "" + runner.totalScore);
        goldText.setScale(fontScale);
        goldText.setPosition(goldIconPanel.getX() + goldIconPanel.getWidth() / 1.4f,
                goldIconPanel.getY() + goldIconPanel.getHeight() / 2.0f + 1, Align.right);
        goldText.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Must come after levelsIconBig and levelsIconSmall, whose size and Y position it copies.
        buildLevelStatus();

        levelArrowButtons[0] = new Sprite(RunnerScreen.assets.getTexture("levelsButtons"), 0, 0, 128, 128);
        levelArrowButtons[0].setSize(94.77778f, 94.77778f);
        // Both arrows are centred at viewOffsetY, one button width in from their side of the view.
        levelArrowButtons[0].setCenter(levelArrowButtons[0].getWidth(), RunnerScreen.viewOffsetY);

        levelArrowButtons[1] = new Sprite(RunnerScreen.assets.getTexture("levelsButtons"), 128, 0, 128, 128);
        levelArrowButtons[1].setSize(94.77778f, 94.77778f);
        levelArrowButtons[1].setCenter(RunnerScreen.viewWidth - levelArrowButtons[0].getWidth(), RunnerScreen.viewOffsetY);

        // Drawn centred near the bottom of the view while a level loads.
        loadingText = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("loadingStr"));
        loadingText.setScale(1.2f);
        loadingText.setPosition(RunnerScreen.viewOffsetX, 50, Align.center);
        loadingText.setColor(0.9f, 0.9f, 0.0f, 0.9f);

        // Lock sprite (left & right halves of lock graphic)
        Texture lockTex = RunnerScreen.assets.getTexture("lock");
        // Left 198×256 half of the lock texture; lockSprite2 takes the right half.
        lockSprite = new Sprite(lockTex, 0, 0, 198, 256);
        // Scales the lock to the arrow's 94.78-unit height and widens it by 1.3: for a 396×256
        // texture that is 256/94.78 ≈ 2.70, then 198/2.70 × 1.3 ≈ 95.3 units wide.
        float lockAspect = lockTex.getHeight() / 94.77778f;
        float lockWidth = (lockTex.getWidth() / 2 / lockAspect) * 1.3f;
        lockSprite.setRotation(-20);
        lockSprite.setSize(lockWidth, 123.211105f);
        lockSprite.setCenter(levelArrowButtons[1].getX() + lockWidth * 0.35f,
                levelArrowButtons[1].getY() - 49.284443f);

        // Both halves share size, rotation and centre, so they overlap exactly around the arrow.
        lockSprite2 = new Sprite(lockTex, 198, 0, 198, 256);
        lockSprite2.setRotation(-20);
        lockSprite2.setSize(lockWidth, 123.211105f);
        lockSprite2.setCenter(levelArrowButtons[1].getX() + lockWidth * 0.35f,
                levelArrowButtons[1].getY() - 49.284443f);

        // Badge drawn with the lock and tilted to match it.
        gameOverSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 414, 9, 171, 160);
        gameOverSprite.setRotation(-22);
        gameOverSprite.setSize(65, 65);
        gameOverSprite.setCenter(levelArrowButtons[1].getX() + lockWidth * 0.22f,
                levelArrowButtons[1].getY() - 71.46244f);

        // Starts as "60"; updateUnlockText overwrites it only when stars are still needed.
        lockTimerText = new BitmapLabel(RunnerScreen.arialFont, "60");
        lockTimerText.setRotation(-20);
        lockTimerText.setScale(0.45f);
        lockTimerText.setPosition(levelArrowButtons[1].getX() + lockWidth * 0.08f,
                levelArrowButtons[1].getY() - 50.516552f, Align.center);
        lockTimerText.setColor(Color.BLACK);

        // Needs lockTimerText, so it must follow its creation.
        updateUnlockText();

        // Needs cellRegions and goldMaketRegion from above.
        buildLevelCells();

        runner.onReady();
    }

    @Override
    public void resume() {
        // Clears the loading label and any pending launch left over from the level that just
        // ended.
        loadingVisible = false;
        pendingLevel = -1;

        // Lives, stars and scores may have changed during play, so the status panel and all cells
        // are rebuilt.
        buildLevelStatus();
        buildLevelCells();

        // Forces showNeedStarsPanel to rebuild the panel and reload its texts the next time it
        // opens.
        needStarsPanel = null;
        updateUnlockText();
        // Installs a fresh listener so that finished videos are paid out to this screen's state.
        runner.rewardCallback = new RewardListener();

        // The counters are refreshed from runner values that play may have changed.
        stageText.setText("" + runner.numLives);
        levelsCountText.setText("" + runner.totalBallStars);
        levelText.setText("" + runner.totalDistance);
        goldText.setText("" + runner.totalScore);

        runner.onReady();

        // Runs after returning from a level with no lives left while adsDisabled is set: with no
        // video ready and under 100 gold, one free life is granted; otherwise the lives panel
        // opens.
        if (runner.adsDisabled && levelRequested && runner.numLives == 0) {
            runner.openRewardPanel();
            if (!adReady) {
                // For example, totalScore 80 with adReady false sets numLives to 1 and saves it,
                // skipping the panel.
                if (runner.totalScore < 100) {
                    runner.numLives = 1;
                    runner.saveSettings();
                } else {
                    showLivesPanel();
                }
            } else {
                showLivesPanel();
            }
        }

        // Opens the shop screen once, the first time gold reaches 200, and clears firstShowMasks
        // so it does not open again.
        if (runner.totalScore >= 200 && runner.firstShowMasks) {
            game.pushScreen(ScreenManager.ScreenType.SHOP);
            runner.hideBanner();
            runner.firstShowMasks = false;
            runner.saveAllSettings();
        }

        runner.playMenuMusic();
    }

    @Override
    public void render() {
        // Clears only the colour buffer; everything below is drawn in one batch, back to front.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Nothing has been built if create exited early.
        if (menuBackground == null) return;

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();

        menuBackground.draw(batch);
        levelsButton.draw(batch);
        shopButton.draw(batch);
        levelStatusPanel.draw(batch);
        levelsIconSmall.draw(batch);
        goldIconPanel.draw(batch);
        stageText.draw(batch);
        timerText.draw(batch);
        levelText.draw(batch);
        goldText.draw(batch);

        // The star counter stays hidden until at least one star is earned.
        if (runner.totalBallStars > 0) {
            levelsIconBig.draw(batch);
            levelsCountText.draw(batch);
        }

        // Draw visible cells for the current page
        for (int i = currentPage * cellsPerPage; i < cellsPerPage * (currentPage + 1) && i < levelCells.length; i++) {
            // The loop covers indices currentPage×21 up to 21 more, capped at the cell count: page
            // 1 of 50 cells draws cells 21-41.
            LevelCell cell = levelCells[i];
            cell.draw(batch);
        }

        // Page navigation arrows
        if (currentPage > 0) {
            // No previous arrow on the first page.
            levelArrowButtons[0].draw(batch);
        }
        // The next arrow and its lock appear only when a further page exists; the lock appears
        // only while levelsLeftOnPage is positive.
        if (currentPage < pageCount - 1) {
            // For example, defaultLimit 20 with 12 stars on page 0 gives 20 - 12 = 8, so the lock
            // shows with "8".
            int left = levelsLeftOnPage();
            if (left > 0) {
                lockSprite2.draw(batch);
            }
            levelArrowButtons[1].draw(batch);
            if (left > 0) {
                lockSprite.draw(batch);
                gameOverSprite.draw(batch);
                lockTimerText.draw(batch);
            }
        }

        // Overlay: lives panel
        if (livesShown) {
            // Each overlay first draws fadeBackground over the whole view, so the grid behind it
            // is dimmed.
            fadeBackground.draw(batch);
            livesPanel.draw(batch);
            watchButtonPanel.draw(batch);
            livesIconSprite.draw(batch);
            livesBuyText.draw(batch);
            goldButtonPanel.draw(batch);
            livesGoldIcon.draw(batch);
            goldCostText.draw(batch);
            for (BitmapLabel label : noLiveTexts) {
                label.draw(batch);
            }
        }

        // Overlay: gold shop
        if (goldShopShown) {
            // Gold shop overlay, drawn only after showGoldShop has built its sprites.
            fadeBackground.draw(batch);
            goldShopPanel.draw(batch);
            goldLabelText.draw(batch);

            // Arrows appear only when there are more than three items: previous on page 1, next on
            // page 0.
            if (shopPage > 0 && shopItems.length > 3) {
                shopPrevArrow.draw(batch);
            }
            if (shopPage == 0 && shopItems.length > 3) {
                shopNextArrow.draw(batch);
            }

            // Page 0 shows items 0-2 and page 1 items 3-5; null entries left by a missing price
            // are skipped.
            int startIdx = shopPage * 3;
            for (int i = startIdx; i < shopItems.length && i < startIdx + 3; i++) {
                if (shopItems[i] != null) {
                    shopItems[i].draw(batch);
                }
            }
        }

        // Overlay: need more stars panel
        if (needStarsShown) {
            fadeBackground.draw(batch);
            needStarsPanel.draw(batch);
            needStarsButton.draw(batch);
            for (BitmapLabel label : needStarsTexts) {
                label.draw(batch);
            }
        }

        // Overlay: end-game panel
        if (endGameShown) {
            fadeBackground.draw(batch);
            endGamePanel.draw(batch);
            endGameButtonPanel.draw(batch);
            // endGameTexts is created together with the panel in showEndGamePanel.
            if (endGameTexts != null) {
                for (BitmapLabel label : endGameTexts) {
                    label.draw(batch);
                }
            }
        }

        // Overlay: ads purchase panel
        if (needGoldShown) {
            fadeBackground.draw(batch);
            noLivesAdButton.draw(batch);
            noLivesGoldButton.draw(batch);
            noLivesVideoButton.draw(batch);
            if (needGoldTexts != null) {
                for (BitmapLabel label : needGoldTexts) {
                    label.draw(batch);
                }
            }
        }

        // Drawn last so it stays on top of any overlay.
        if (loadingVisible) {
            loadingText.draw(batch);
        }

        // The batch is begun and ended once per frame around every draw.
        batch.end();
    }

    @Override
    public void update(float delta) {
        // Skips all logic when create exited early.
        if (menuBackground == null) return;

        // When a level is pending, go to play screen
        if (pendingLevel > -1) {
            // The launch is delayed to the update after the touch so that render can show the
            // loading label for one frame first.
            pendingLevel = -1;
            game.pushScreen(ScreenManager.ScreenType.PLAY);
            RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            return;
        }

        // Timer: after 1 second, check billing status
        if (fadeTimer > 0) {
            // fadeTimer starts at 1, so the price is queried again about one second after the
            // screen opens.
            fadeTimer -= delta;
            // On a null price the timer resets to 1, so the query repeats about once a second
            // until a price arrives or a condition stops holding.
            if (fadeTimer <= 0 && runner.billing != null && runner.pendingMessage == null && runner.adsDisabled) {
                runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
                if (runner.pendingMessage != null) {
                    Gdx.app.log("billing ads info - ", runner.pendingMessage);
                } else {
                    Gdx.app.log("billing ads info - ", "null");
                    fadeTimer = 1; // retry
                }
            }
        }

        // Input runs after the pending-launch check, so a touch that picks a level launches it on
        // the next frame.
        handleInput();

        // Skip animating cells on the first frame
        if (firstFrameDone) {
            // Advances every cell on all pages, not only the visible ones.
            for (LevelCell cell : levelCells) {
                cell.update(delta);
            }
        } else {
            firstFrameDone = true;
        }

        // Lives regeneration logic
        long now = System.currentTimeMillis();
        // Starts the regeneration clock when a life is missing and no clock is running; it is
        // saved so that time away from the game counts.
        if (runner.numLives < 5 && runner.timeToLive == 0) {
            runner.timeToLive = now;
            runner.saveSettings();
        }

        // timeToLive is the timestamp from which the next life is counted, and 0 means no clock is
        // running.
        if (runner.timeToLive > 0) {
            if (runner.numLives < 5) {
                long elapsed = now - runner.timeToLive;
                boolean regeneratedAny = false;
                // Each whole interval adds one life and moves the clock forward by that interval,
                // so the remainder carries over. For example, with a 600000 ms interval, 1500000
                // ms elapsed and 2 lives, two lives are added, 300000 ms remain and the clock
                // advances by 1200000 ms.
                while (elapsed > runner.regenInterval) {
                    elapsed -= runner.regenInterval;
                    runner.timeToLive += runner.regenInterval;
                    runner.numLives++;
                    regeneratedAny = true;
                    // Stops at 5 lives even if more intervals have passed.
                    if (runner.numLives >= 5) {
                        runner.numLives = 5;
                        break;
                    }
                }
                if (regeneratedAny) {
                    // Full lives stop the clock, blank the timer and switch the panel to the
                    // full-lives region.
                    if (runner.numLives == 5) {
                        lastSecondsLeft = 0L;
                        runner.timeToLive = 0;
                        timerText.setText("");
                        levelStatusPanel.setRegion(new TextureRegion(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 512, 384, 128));
                    }
                    stageText.setText("" + runner.numLives);
                    runner.saveSettings();
                }
                if (runner.numLives < 5) {
                    // The text is rebuilt only when the whole seconds change or after a reset. For
                    // example, 125400 ms left gives 125 s, which is 2 min 5 s, shown as "02:05".
                    if (lastSecondsLeft == 0L || (runner.regenInterval - elapsed) / 1000L != lastSecondsLeft) {
                        long secondsLeft = (runner.regenInterval - elapsed) / 1000L;
                        long mins = secondsLeft / 60L;
                        long secs = secondsLeft - mins * 60L;
                        String minStr = mins < 10L ? "0" + mins + ":" : mins + ":";
                        String secStr = secs < 10L ? minStr + "0" + secs : minStr + secs;
                        timerText.setText(secStr);
                        lastSecondsLeft = secondsLeft;
                    }
                }
            } else {
                // The clock was running but lives are already full, for example after a refill, so
                // it is stopped the same way.
                lastSecondsLeft = 0L;
                runner.timeToLive = 0;
                timerText.setText("");
                levelStatusPanel.setRegion(new TextureRegion(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 512, 384, 128));
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Constructs a single shop item quad at index i
    // ──────────────────────────────────────────────────────────────────────────
    void buildShopItem(int i, int column, String gold, String text, String productId) {
        // Builds item i in column 0-2 of the gold shop panel; gold is the amount shown and paid,
        // text is the price label or null for the video item, and productId is null for the video
        // item.
        shopItems[i] = new ShopItem();

        shopItems[i].frame = new Sprite(RunnerScreen.assets.getTexture("shopItem"), 0, 0, 274, 384);
        // The frame is 22.4% of the panel's width and 1.4 times as tall as it is wide.
        shopItems[i].frame.setSize(goldShopPanel.getWidth() * 0.224f, goldShopPanel.getWidth() * 0.224f * 1.4f);
        // Column c starts 14.3% into the panel and steps 1.1 frame widths per column, leaving a
        // 10% gap between items.
        shopItems[i].frame.setPosition(
                goldShopPanel.getX() + goldShopPanel.getWidth() * 0.143f + column * shopItems[i].frame.getWidth() * 1.1f,
                goldShopPanel.getY() + goldShopPanel.getHeight() * 0.245f);

        shopItems[i].itemBackground = new Sprite(RunnerScreen.assets.getTexture("shopItem"), 277, 0, 235, 229);
        shopItems[i].itemBackground.setSize(shopItems[i].frame.getWidth() * 0.85f, shopItems[i].frame.getWidth() * 0.85f);
        shopItems[i].itemBackground.setCenter(
                shopItems[i].frame.getX() + shopItems[i].frame.getWidth() / 2.0f,
                shopItems[i].frame.getY() + shopItems[i].frame.getHeight() * 0.63f);

        // The coin picture is picked by index: item i uses the 128-wide cell at x = i×128 in the
        // goldpurchase texture.
        shopItems[i].coinIcon = new Sprite(RunnerScreen.assets.getTexture("goldpurchase"), i * 128, 0, 128, 128);
        // Items with index above 3 get a larger icon, 95% of the background instead of 80%.
        shopItems[i].coinIcon.setSize(
                shopItems[i].itemBackground.getWidth() * (i > 3 ? 0.95f : 0.8f),
                shopItems[i].itemBackground.getHeight() * (i > 3 ? 0.95f : 0.8f));
        shopItems[i].coinIcon.setCenter(
                shopItems[i].itemBackground.getX() + shopItems[i].itemBackground.getWidth() / 2.0f,
                shopItems[i].itemBackground.getY() + shopItems[i].itemBackground.getHeight() / 2.0f);

        shopItems[i].priceBackground = new Sprite(RunnerScreen.assets.getTexture("shopItem"), 310, 230, 202, 44);
        shopItems[i].priceBackground.setSize(shopItems[i].itemBackground.getWidth() * 0.6f,
                shopItems[i].itemBackground.getWidth() * 0.15f);
        shopItems[i].priceBackground.setCenter(
                shopItems[i].itemBackground.getX() + shopItems[i].itemBackground.getWidth() / 2.0f,
                shopItems[i].itemBackground.getY() + shopItems[i].itemBackground.getHeight() * 0.1f);

        shopItems[i].priceText = new BitmapLabel(RunnerScreen.arialFont, "" + gold);
        shopItems[i].priceText.setScale(0.4f);
        shopItems[i].priceText.setPosition(
                shopItems[i].priceBackground.getX() + shopItems[i].priceBackground.getWidth() / 2.0f,
                shopItems[i].priceBackground.getY() + shopItems[i].priceBackground.getHeight() / 2.0f,
                Align.center);

        shopItems[i].buyButton = new Sprite(RunnerScreen.assets.getTexture("shopItem"), 278, 275, 234, 109);
        shopItems[i].buyButton.setSize(shopItems[i].frame.getWidth() * 0.85f, shopItems[i].frame.getWidth() * 0.35f);
        shopItems[i].buyButton.setCenter(
                shopItems[i].frame.getX() + shopItems[i].frame.getWidth() * 0.5f,
                shopItems[i].frame.getY() + shopItems[i].frame.getHeight() * 0.17f);

        // A null text marks the video item: it gets a video icon in place of a price label on its
        // buy button.
        if (text == null) {
            shopItems[i].videoIcon = new Sprite(RunnerScreen.assets.getTexture("videoIcon"));
            shopItems[i].videoIcon.setSize(shopItems[i].buyButton.getWidth() * 0.5f,
                    shopItems[i].buyButton.getHeight() * 0.8f);
            shopItems[i].videoIcon.setCenter(
                    shopItems[i].buyButton.getX() + shopItems[i].buyButton.getWidth() / 2.0f,
                    shopItems[i].buyButton.getY() + shopItems[i].buyButton.getHeight() / 2.0f);

            // The icon was sized from the 85%-wide button; the button is then narrowed to 65% and
            // recentred on the same point, so both stay centred.
            shopItems[i].buyButton.setSize(shopItems[i].frame.getWidth() * 0.65f, shopItems[i].frame.getWidth() * 0.35f);
            shopItems[i].buyButton.setCenter(
                    shopItems[i].frame.getX() + shopItems[i].frame.getWidth() / 2.0f,
                    shopItems[i].frame.getY() + shopItems[i].frame.getHeight() * 0.17f);
        } else {
            shopItems[i].buyLabel = new BitmapLabel(RunnerScreen.arialFont, text);
            shopItems[i].buyLabel.setScale(0.5f);
            shopItems[i].buyLabel.setPosition(
                    shopItems[i].buyButton.getX() + shopItems[i].buyButton.getWidth() / 2.0f,
                    shopItems[i].buyButton.getY() + shopItems[i].buyButton.getHeight() / 2.0f,
                    Align.center);
        }

        shopItems[i].productId = productId;
        // gold must be a decimal integer string, otherwise parseInt throws NumberFormatException.
        shopItems[i].goldAmount = Integer.parseInt(String.valueOf(gold));
    }

    /**
     * Purchase callback for the ad-disabling product. Clearing adsDisabled before buildLevelCells
     * means no cell gets a lock sprite, and the zero defaultLimit then removes the page lock too.
     */
    void onRewardEarned(Transaction event) {
        runner.adsDisabled = false;
        runner.hideBanner();
        buildLevelCells();
        RunnerScreen.defaultLimit = 0;
        runner.saveAllSettings();
    }

    /**
     * Rebuilds the lives panel, stageText and timerText from scratch, choosing the panel region by
     * whether lives are below 5.
     */
    void buildLevelStatus() {
        if (runner.numLives < 5) {
            levelStatusPanel = new Sprite(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 128, 384, 128);
        } else {
            levelStatusPanel = new Sprite(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 512, 384, 128);
        }
        levelStatusPanel.setSize(levelsIconBig.getWidth(), levelsIconBig.getHeight());
        // The panel's left edge sits 350 units in from the right edge of the view, at the same
        // height as the other top-bar panels.
        levelStatusPanel.setPosition(RunnerScreen.viewWidth - 350, levelsIconSmall.getY());

        stageText = new BitmapLabel(RunnerScreen.arialFont, "" + runner.numLives);
        stageText.setScale(fontScale);
        stageText.setPosition(levelStatusPanel.getX() + levelStatusPanel.getWidth() / 1.45f,
                levelStatusPanel.getY() + levelStatusPanel.getHeight() / 2.0f + 2, Align.right);
        stageText.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        timerText = new BitmapLabel(RunnerScreen.arialFont, "");
        timerText.setScale(0.7f);
        // The countdown is right-aligned 10 units to the left of the lives panel.
        timerText.setPosition(levelStatusPanel.getX() - 10,
                levelStatusPanel.getY() + levelStatusPanel.getHeight() / 2.0f, Align.right);
        timerText.setColor(Color.LIGHT_GRAY);
    }

    /**
     * Stars still missing before the page after currentPage opens; 0 or less means it is open.
     */
    int levelsLeftOnPage() {
        return levelsLeftAt(currentPage);
    }

    /**
     * Stars needed to pass page n are (n+1)×defaultLimit: with a limit of 20 and 25 stars, page 1
     * gives 40 - 25 = 15 missing.
     */
    int levelsLeftAt(int page) {
        return (page + 1) * RunnerScreen.defaultLimit - runner.totalBallStars;
    }

    /*
     * Level cells
     */
    void buildLevelCells() {
        // Replaces every cell, with the layout computed for one page; each page reuses the same 21
        // positions.
        levelCells = new LevelCell[runner.getBallCount()];
        // 21 positions, 7 per horizontal line, cells 1.2 times the base height and 0.85 times as
        // wide as they are tall.
        GridLayout layout = computeGrid(cellsPerPage, cellsPerPage / 3, 1.2f, 0.85f);

        Color col = new Color(0xCC3333FF);
        // Ceiling division: 50 balls gives 50/21 = 2 full pages, remainder 8, so 3 pages with 8
        // cells on the last.
        pageCount = runner.getBallCount() / cellsPerPage;
        int remainder = runner.getBallCount() - cellsPerPage * pageCount;
        if (remainder > 0) {
            pageCount++;
        }

        // Whether the previous level lets this one be played
        boolean unlocked = true;
        // Runs across all pages, so it equals the global level index.
        int cellIndex = 0;

        for (int page = 0; page < pageCount; page++) {
            int cellsOnPage = cellsPerPage;
            // Only the last page may hold fewer than 21 cells.
            if (remainder > 0 && page == pageCount - 1) {
                cellsOnPage = remainder;
            }
            // When the previous page still lacks stars, the first cell of this page is locked
            // whatever the last cell's state.
            if (page > 0 && levelsLeftAt(page - 1) > 0) {
                unlocked = false;
            }

            for (int j = 0; j < cellsOnPage; j++, cellIndex++) {
                levelCells[cellIndex] = new LevelCell();
                // The cell background is chosen by the level's star value.
                levelCells[cellIndex].sprite = new MovingSprite(cellRegions[runner.getBallStar(cellIndex)]);
                // Cells start at zero size and grow to full size over 0.2 seconds as update
                // advances them.
                levelCells[cellIndex].sprite.setSize(0, 0);
                levelCells[cellIndex].sprite.growTo(layout.cellWidth, layout.cellHeight, 0.2f);
                levelCells[cellIndex].sprite.setCenter(layout.positions[j].x, layout.positions[j].y);

                // Locks are built only while adsDisabled is set, so onRewardEarned's rebuild
                // leaves every cell unlocked.
                if (!unlocked && runner.adsDisabled) {
                    levelCells[cellIndex].lockSprite = new MovingSprite(goldMaketRegion);
                    levelCells[cellIndex].lockSprite.setSize(0, 0);
                    levelCells[cellIndex].lockSprite.setCenter(layout.positions[j].x, layout.positions[j].y);
                    levelCells[cellIndex].lockSprite.growTo(layout.cellWidth / 2.0f, layout.cellHeight / 1.7f, 0.2f);
                } else {
                    // The 1-based level number starts at scale 0; LevelCell.update grows it.
                    levelCells[cellIndex].starLabel = new BitmapLabel(RunnerScreen.arialFont, String.valueOf(cellIndex + 1));
                    levelCells[cellIndex].starLabel.setColor(col);
                    levelCells[cellIndex].starLabel.setScale(0.0f);
                    levelCells[cellIndex].starLabel.setPosition(layout.positions[j].x,
                            layout.positions[j].y + layout.cellHeight / 8.0f, Align.center);

                    // A score label is added only for levels with a positive score.
                    if (runner.getBallScore(cellIndex) > 0) {
                        levelCells[cellIndex].levelLabel = new BitmapLabel(RunnerScreen.arialFont,
                                String.valueOf(runner.getBallScore(cellIndex)));
                        levelCells[cellIndex].levelLabel.setScale(0.0f);
                        levelCells[cellIndex].levelLabel.setPosition(layout.positions[j].x,
                                layout.positions[j].y - layout.cellHeight, Align.center);
                    }
                }

                // Chains the locks: the next cell is unlocked only if this one is completed,
                // unless the page check above overrides it.
                unlocked = runner.isBallCompleted(cellIndex);
            }
        }
    }

    /**
     * Lays out columns positions in lines of rows entries each, left to right and then top to
     * bottom. With (21, 7, 1.2, 0.85) there are 3 lines, cellHeight = 743/5.2×1.2 ≈ 171.5 and
     * cellWidth ≈ 145.7.
     */
    GridLayout computeGrid(int columns, int rows, float heightScale, float widthScale) {
        GridLayout layout = new GridLayout();

        float rowCount = (float) Math.ceil(columns / (float) rows);
        // More lines give smaller cells; the 2.2 added to the line count leaves spare height
        // beyond the cells.
        layout.cellHeight = 743.0f / (2.2f + rowCount) * heightScale;
        layout.cellWidth = layout.cellHeight * widthScale;

        // 200 units are kept free on each side for the arrows, and the rest is split into equal
        // column slots.
        layout.columnStep = (RunnerScreen.viewWidth - 400.0f) / rows;
        // With 3 lines this is 743/3 - 55 ≈ 192.7 units between line centres.
        layout.rowStep = 743.0f / rowCount - 55.0f;

        // The first centre sits half a slot in from the 200-unit margin, and the first line sits
        // 110 units plus half a step below the top: 853 - 96.3 - 110 ≈ 646.7 for 3 lines.
        layout.originX = layout.columnStep / 2.0f + 200.0f;
        layout.originY = 853.0f - layout.rowStep / 2.0f - 110.0f;

        layout.positions = new Vector2[columns];
        int col = 0;
        int row = 0;
        for (int i = 0; i < columns; i++) {
            layout.positions[i] = new Vector2(layout.originX + col * layout.columnStep, layout.originY - row * layout.rowStep);
            col++;
            // After rows entries the next position starts a new line one rowStep lower.
            if (col >= rows) {
                row++;
                col = 0;
            }
        }

        return layout;
    }

    void showEndGamePanel() {
        // runner.endGameMessage is set and saved below, so the panel appears once unless that flag
        // is cleared.
        if (runner.endGameMessage) return;

        // Sprites and texts are built on the first call only and then reused.
        if (endGamePanel == null) {
            endGamePanel = new Sprite(RunnerScreen.assets.getTexture("panel"));
            endGameButtonPanel = new Sprite(RunnerScreen.assets.getTexture("panelButton"));
            endGamePanel.setSize(1134.49f, 810.35f);
            endGamePanel.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);
            endGameButtonPanel.setSize(428.32785f, 115.76428f);
            // 57.88 is half the button's height, so the button's bottom edge sits 283.62 units
            // below the view centre.
            endGameButtonPanel.setCenter(RunnerScreen.viewOffsetX,
                    RunnerScreen.viewOffsetY - 283.6225f + 57.88214f);

            List<String> textList = runner.getTextList("endGameText");
            // One extra slot at index 0 for the "rateStr" button caption.
            endGameTexts = new BitmapLabel[textList.size() + 1];
            endGameTexts[0] = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("rateStr"));
            endGameTexts[0].setScale(0.85f);
            endGameTexts[0].setPosition(endGameButtonPanel.getX() + endGameButtonPanel.getWidth() / 2.0f,
                    endGameButtonPanel.getY() + endGameButtonPanel.getHeight() * 0.55f, Align.center);
            endGameTexts[0].setColor(1.0f, 1.0f, 1.0f, 0.8f);

            // Body line i is placed at (0.85 - 0.08×i) of the panel height: 77%, 69%, 61% and so
            // on.
            for (int i = 1; i < endGameTexts.length; i++) {
                endGameTexts[i] = new BitmapLabel(RunnerScreen.arialFont, textList.get(i - 1));
                endGameTexts[i].setScale(0.85f);
                endGameTexts[i].setPosition(endGamePanel.getX() + endGamePanel.getWidth() / 2.0f,
                        endGamePanel.getY() + endGamePanel.getHeight() * (0.85f - i * 0.08f), Align.center);
                endGameTexts[i].setColor(0.0f, 0.0f, 0.0f, 0.8f);
            }
        }

        // Shown even when the panel was already built; the saved flag blocks later calls.
        endGameShown = true;
        runner.endGameMessage = true;
        runner.saveAllSettings();
    }

    void showGoldShop() {
        // Built once, so the product list and prices read here stay fixed for this screen's life.
        if (goldShopPanel == null) {
            goldShopPanel = new Sprite(RunnerScreen.assets.getTexture("panel"));
            goldShopPanel.setSize(1023.344f, 767.69995f);
            // Centred at 1.2 times viewOffsetY, higher than the other panels.
            goldShopPanel.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY * 1.2f);

            goldLabelText = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("goldStr"));
            goldLabelText.setScale(1.1f);
            goldLabelText.setPosition(goldShopPanel.getX() + goldShopPanel.getWidth() / 2.0f,
                    goldShopPanel.getY() + goldShopPanel.getHeight() * 0.78f, Align.center);
            goldLabelText.setColor(Color.GOLDENROD);

            shopPrevArrow = new Sprite(RunnerScreen.assets.getTexture("levelsButtons"), 0, 0, 128, 128);
            shopPrevArrow.setSize(94.77778f, 94.77778f);
            shopPrevArrow.setCenter(goldShopPanel.getX() + goldShopPanel.getWidth() * 0.08f,
                    goldShopPanel.getY() + goldShopPanel.getHeight() / 2.1f);

            shopNextArrow = new Sprite(RunnerScreen.assets.getTexture("levelsButtons"), 128, 0, 128, 128);
            shopNextArrow.setSize(94.77778f, 94.77778f);
            shopNextArrow.setCenter(goldShopPanel.getX() + goldShopPanel.getWidth() * 0.92f,
                    goldShopPanel.getY() + goldShopPanel.getHeight() / 2.1f);

            // Paid items are offered only if the second product has a price
            String lastProductPrice = runner.getPriceText("com.ads.space." + RunnerScreen.purchaseAmounts[1]);
            // itemCount is only used to size the array.
            int itemCount = 0;
            boolean hasVideoItem = false;
            // Without the second product's price only the free video item is offered.
            if (lastProductPrice == null) {
                itemCount = 0;
                shopItems = new ShopItem[1];
            } else {
                itemCount = RunnerScreen.purchaseAmounts.length;
                hasVideoItem = true;
                shopItems = new ShopItem[itemCount + 1];
            }

            // First item is the free "watch video" option
            buildShopItem(0, 0, "300", null, null);

            // The loop stops at the first product without a price, so its slot and all later slots
            // stay null.
            if (hasVideoItem) {
                int slot = 1;
                for (int i = 0; i < RunnerScreen.purchaseAmounts.length; i++) {
                    String productId = "com.ads.space." + RunnerScreen.purchaseAmounts[i];
                    String priceText = runner.getPriceText(productId);
                    // Slots left null are skipped by render and handleShopTouch.
                    if (priceText == null) break;

                    // Item i+1 shows purchaseAmounts[i] as its gold amount, which buildShopItem
                    // parses as an integer.
                    buildShopItem(i + 1, slot, RunnerScreen.purchaseAmounts[i], priceText, productId);
                    // Columns cycle 1, 2, 0, 1, 2: items 1-2 fill page 0 after the video item, and
                    // items 3-5 fill page 1.
                    if (slot == 2) {
                        slot = 0;
                    } else {
                        slot++;
                    }
                }
            }
        }
        // Reopens with the last shopPage left as it was.
        goldShopShown = true;
    }

    void showNeedStarsPanel() {
        // Rebuilt after resume sets the panel to null.
        if (needStarsPanel == null) {
            needStarsPanel = new Sprite(RunnerScreen.assets.getTexture("panel"));
            needStarsButton = new Sprite(RunnerScreen.assets.getTexture("panelButton"));
            needStarsPanel.setSize(795.9342f, 597.1f);
            needStarsPanel.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);
            needStarsButton.setSize(332.66998f, 85.299995f);
            needStarsButton.setCenter(RunnerScreen.viewOffsetX,
                    RunnerScreen.viewOffsetY - 208.98499f + 42.649998f);

            List<String> textList = runner.getTextList("needStarsText");
            // Index 0 holds the "OK" caption on the button, and text lines follow.
            needStarsTexts = new BitmapLabel[textList.size() + 1];
            needStarsTexts[0] = new BitmapLabel(RunnerScreen.arialFont, "OK");
            needStarsTexts[0].setScale(0.65f);
            needStarsTexts[0].setPosition(needStarsButton.getX() + needStarsButton.getWidth() / 2.0f,
                    needStarsButton.getY() + needStarsButton.getHeight() * 0.45f, Align.center);
            needStarsTexts[0].setColor(1.0f, 1.0f, 1.0f, 0.8f);

            // Line i sits at (0.68 - 0.1×(i-1)) of the panel height: 68%, 58% and so on.
            for (int i = 1; i < needStarsTexts.length; i++) {
                needStarsTexts[i] = new BitmapLabel(RunnerScreen.arialFont, textList.get(i - 1));
                needStarsTexts[i].setScale(0.8f);
                needStarsTexts[i].setPosition(needStarsPanel.getX() + needStarsPanel.getWidth() / 2.0f,
                        needStarsPanel.getY() + needStarsPanel.getHeight() * (0.68f - (i - 1) * 0.1f),
                        Align.center);
                needStarsTexts[i].setColor(0.0f, 0.0f, 0.0f, 0.8f);
            }
        }

        // Only touching needStarsButton, or the back key, clears this flag.
        needStarsShown = true;
    }

    void showLivesPanel() {
        // Built on the first call; later calls only recompute the gold cost.
        if (livesPanel == null) {
            livesPanel = new Sprite(RunnerScreen.assets.getTexture("panel"));
            watchButtonPanel = new Sprite(RunnerScreen.assets.getTexture("panelButton"));
            goldButtonPanel = new Sprite(RunnerScreen.assets.getTexture("panelButton"));
            livesPanel.setSize(1023.344f, 767.69995f);
            livesPanel.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY * 1.1f);

            watchButtonPanel.setSize(383.84998f, 109.671425f);
            watchButtonPanel.setCenter(RunnerScreen.viewOffsetX - watchButtonPanel.getWidth() * 0.55f,
                    RunnerScreen.viewOffsetY - 268.69498f + 54.835712f);

            goldButtonPanel.setSize(383.84998f, 109.671425f);
            goldButtonPanel.setCenter(RunnerScreen.viewOffsetX + goldButtonPanel.getWidth() * 0.55f,
                    RunnerScreen.viewOffsetY - 268.69498f + 54.835712f);

            livesText = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("watchStr"));
            livesText.setScale(0.8f);
            livesText.setPosition(watchButtonPanel.getX() + watchButtonPanel.getWidth() / 2.0f,
                    watchButtonPanel.getY() + watchButtonPanel.getHeight() * 0.55f, Align.center);
            livesText.setColor(Color.WHITE);

            livesIconSprite = new Sprite(RunnerScreen.assets.getTexture("videoIcon"));
            livesIconSprite.setSize(watchButtonPanel.getWidth() * 0.4f, watchButtonPanel.getHeight() * 0.8f);
            livesIconSprite.setCenter(watchButtonPanel.getX() + watchButtonPanel.getWidth() / 2.0f,
                    watchButtonPanel.getY() + watchButtonPanel.getHeight() / 2.0f);

            // Refills up to the missing lives but only as many as the gold buys at 150 each. For
            // example, 2 lives and 400 gold need 3 but afford 2, so the cost shows 300.
            int refillLives = 5 - runner.numLives;
            int canAfford = runner.totalScore / 150;
            if (canAfford < refillLives) {
                refillLives = canAfford;
            }
            // At least one life's cost is shown even when none is affordable; the gold button
            // recomputes without this floor and then does nothing.
            if (refillLives == 0) {
                refillLives = 1;
            }

            goldCostText = new BitmapLabel(RunnerScreen.arialFont, "" + refillLives * 150);
            goldCostText.setScale(0.8f);
            goldCostText.setPosition(goldButtonPanel.getX() + goldButtonPanel.getWidth() / 1.5f,
                    goldButtonPanel.getY() + goldButtonPanel.getHeight() * 0.4f, Align.center);
            goldCostText.setColor(Color.WHITE);

            livesGoldIcon = new Sprite(RunnerScreen.assets.getTexture("goldpurchase"), 0, 0, 128, 128);
            livesGoldIcon.setSize(goldButtonPanel.getWidth() * 0.5f, goldButtonPanel.getHeight() * 1.9f);
            livesGoldIcon.setCenter(goldButtonPanel.getX() + goldButtonPanel.getWidth() / 2.2f,
                    goldButtonPanel.getY() + goldButtonPanel.getHeight() / 1.3f);

            livesBuyText = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("livesStr"));
            livesBuyText.setScale(1.2f);
            livesBuyText.setPosition(livesPanel.getX() + livesPanel.getWidth() / 2.0f,
                    livesPanel.getY() + livesPanel.getHeight() * 0.78f, Align.center);

            List<String> textList = runner.getTextList("noLiveTextGold");
            noLiveTexts = new BitmapLabel[textList.size()];
            for (int i = 0; i < noLiveTexts.length; i++) {
                noLiveTexts[i] = new BitmapLabel(RunnerScreen.arialFont, textList.get(i));
                noLiveTexts[i].setScale(0.79f);
                noLiveTexts[i].setPosition(livesPanel.getX() + livesPanel.getWidth() / 2.0f,
                        livesPanel.getY() + livesPanel.getHeight() * (0.635f - 0.07f * i),
                        Align.center);
                noLiveTexts[i].setColor(1.0f, 1.0f, 1.0f, 0.9f);
            }
        } else {
            // Same cost rule as above, applied to the reused label.
            int refillLives = 5 - runner.numLives;
            int canAfford = runner.totalScore / 150;
            if (canAfford < refillLives) {
                refillLives = canAfford;
            }
            if (refillLives == 0) {
                refillLives = 1;
            }
            goldCostText.setText("" + refillLives * 150);
        }

        // Every opening of the panel calls runner.openRewardPanel first.
        runner.openRewardPanel();
        livesShown = true;
    }

    /**
     * Nothing changes when no stars are missing; the lock is then not drawn, so its old text is
     * never seen.
     */
    void updateUnlockText() {
        int left = levelsLeftOnPage();
        if (left > 0) {
            lockTimerText.setText("" + left);
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    /*
     * handle input
     */
    // ──────────────────────────────────────────────────────────────────────────
    public void handleInput() {
        // Back button
        if (InputState.isJustPressedOnAnyPad(3)) {
            // The back key closes only the topmost open overlay and pops the screen when none is
            // open.
            if (goldShopShown) {
                goldShopShown = false;
            } else if (livesShown) {
                livesShown = false;
            } else if (needGoldShown) {
                needGoldShown = false;
            } else if (needStarsShown) {
                needStarsShown = false;
            } else if (endGameShown) {
                endGameShown = false;
            } else {
                game.popScreen();
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
            // Touches are ignored for the frame in which back was handled.
            return;
        }

        // Only new touches count; while an overlay is open, the first of them is handled and the
        // method returns.
        for (int t = 0; t < InputState.count(); t++) {
            // Only touches that began this frame are handled.
            if (!InputState.isJustPressed(t, InputState.K_TOUCH)) continue;

            Vector2 pos = InputState.getPosition(t);

            // The gold shop takes every touch while it is open.
            if (goldShopShown) {
                handleShopTouch(pos);
                return;
            }

            // Order of checks is watch button, gold button, then outside the panel; a touch inside
            // the panel but on neither button keeps it open.
            if (livesShown) {
                // With a ready video, pendingReward 0 makes RewardListener refill all lives;
                // without one, a toast is shown. The panel closes either way.
                if (watchButtonPanel.getBoundingRectangle().contains(pos)) {
                    runner.openRewardPanel();
                    if (adReady) {
                        runner.reportEvent("spaceattack", "rewardToAllLives", "rewardToAllLives");
                        pendingReward = 0;
                        runner.showRewardVideo();
                    } else {
                        runner.showToast(runner.getFirstText("noVideoStr"));
                    }
                    livesShown = false;
                } else if (goldButtonPanel.getBoundingRectangle().contains(pos)) {
                    // Cost is recomputed without the display floor. For example, 3 lives and 320
                    // gold give min(2, 2) = 2 lives for 300 gold, leaving 20 gold.
                    livesShown = false;
                    int refillLives = 5 - runner.numLives;
                    int canAfford = runner.totalScore / 150;
                    if (canAfford < refillLives) {
                        refillLives = canAfford;
                    }
                    // With under 150 gold nothing is bought and the panel simply closes.
                    if (refillLives > 0) {
                        runner.totalScore -= refillLives * 150;
                        runner.numLives += refillLives;
                        goldText.setText("" + runner.totalScore);
                        stageText.setText("" + runner.numLives);
                        runner.reportEvent("spaceattack", "goldToAllLives", "goldToAllLives");
                        runner.saveBallLevels();
                        runner.saveSettings();
                    }
                } else if (!livesPanel.getBoundingRectangle().contains(pos)) {
                    // A touch outside the lives panel dismisses it.
                    livesShown = false;
                }
                // The lives panel swallows the touch even when no button was hit.
                return;
            }

            if (endGameShown) {
                // The button opens a store page on iOS or Android and does nothing on other
                // platforms; the panel closes in both cases.
                if (endGameButtonPanel.getBoundingRectangle().contains(pos)) {
                    runner.reportEvent("spaceattack", "goToPage", "goToPage");
                    if (Gdx.app.getType() == ApplicationType.iOS) {
                        Gdx.net.openURI("https://store.example/apps/ios");
                    } else if (Gdx.app.getType() == ApplicationType.Android) {
                        Gdx.net.openURI("https://store.example/apps/android");
                    }
                    // A touch on the panel body outside the button leaves the end-game panel open.
                    endGameShown = false;
                } else if (!endGamePanel.getBoundingRectangle().contains(pos)) {
                    endGameShown = false;
                }
                return;
            }

            if (needStarsShown) {
                // Touches outside the button, even outside the panel, leave the panel open.
                if (needStarsButton.getBoundingRectangle().contains(pos)) {
                    needStarsShown = false;
                }
                return;
            }

            if (needGoldShown) {
                // Both branches register the same purchase, whose success path is onRewardEarned.
                if (noLivesGoldButton.getBoundingRectangle().contains(pos)) {
                    if (Gdx.app.getType() == ApplicationType.Android) {
                        runner.registerPurchase("com.ads.space.disable", new RunnerScreen.PurchaseListener() {
                            @Override
                            public void onPurchase(Transaction event) {
                                onRewardEarned(event);
                            }
                        });
                    } else {
                        runner.registerPurchase("com.ads.space.disable", new RunnerScreen.PurchaseListener() {
                            @Override
                            public void onPurchase(Transaction event) {
                                onRewardEarned(event);
                            }
                        });
                    }
                    // Closes as soon as the purchase is registered, before any result arrives.
                    needGoldShown = false;
                } else if (noLivesVideoButton.getBoundingRectangle().contains(pos)) {
                    // Sets a purchase listener pointing at onRewardEarned without starting a
                    // purchase here.
                    runner.setPurchaseListener(new RunnerScreen.PurchaseListener() {
                        @Override
                        public void onPurchase(Transaction event) {
                            onRewardEarned(event);
                        }
                    });
                    needGoldShown = false;
                } else if (!noLivesAdButton.getBoundingRectangle().contains(pos)) {
                    // Touches inside noLivesAdButton keep the overlay open; any other touch closes
                    // it.
                    needGoldShown = false;
                }
                return;
            }

            // Navigate pages
            if (currentPage > 0 && levelArrowButtons[0].getBoundingRectangle().contains(pos)) {
                // The lock count is refreshed to the new page's value.
                currentPage--;
                updateUnlockText();
            }

            if (currentPage < pageCount - 1 && levelArrowButtons[1].getBoundingRectangle().contains(pos)) {
                // The need-stars notice appears only while stars are missing, adsDisabled is set
                // and the level at index 21×(page+1)+page (21 from page 0, 43 from page 1) has a
                // score; the page advances in every case.
                if (levelsLeftOnPage() > 0 && runner.getBallScore(cellsPerPage * (currentPage + 1) + currentPage) > 0 && runner.adsDisabled) {
                    showNeedStarsPanel();
                }
                currentPage++;
                updateUnlockText();
            }

            // These checks run even after an arrow touch, since arrow handling does not return.
            if (goldIconPanel.getBoundingRectangle().contains(pos)) {
                runner.reportEvent("spaceattack", "ShowGoldShop", "ShowGoldShop");
                showGoldShop();
                return;
            } else if (levelStatusPanel.getBoundingRectangle().contains(pos)) {
                // Tapping the lives panel does nothing when lives are full.
                if (runner.numLives < 5) {
                    showLivesPanel();
                }
                return;
            } else if (levelsButton.getBoundingRectangle().contains(pos)) {
                // Closes this screen, the same as the back key with no overlay open.
                game.popScreen();
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            } else if (shopButton.getBoundingRectangle().contains(pos)) {
                game.pushScreen(ScreenManager.ScreenType.SHOP);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            } else if (runner.numLives > 0) {
                // Touch on a level cell
                for (int i = currentPage * cellsPerPage; i < cellsPerPage * (currentPage + 1)
                        && i < levelCells.length && (levelCells[i].lockSprite == null || !runner.adsDisabled); i++) {
                    // The loop stops at the first locked cell while adsDisabled is set, so no cell
                    // at or after it on this page can be picked.
                    if (levelCells[i].sprite.getBoundingRectangle().contains(pos)) {
                        runner.stopMenuMusic();
                        // The level index and page are saved so the constructor can reopen this
                        // page next time.
                        runner.counter = i;
                        runner.screenActive = currentPage;
                        runner.saveAllSettings();
                        levelRequested = true;
                        loadingVisible = true;
                        // Consumed by the next update, which pushes the play screen.
                        pendingLevel = i;
                        break;
                    }
                }
            } else {
                // With no lives, any touch that hits none of the controls above opens the lives
                // panel.
                showLivesPanel();
                return;
            }
        }
    }

    /**
     * Handles arrows, then item buttons, then outside-panel dismissal, all for the same touch.
     */
    void handleShopTouch(Vector2 pos) {
        // The previous arrow works only on page 1 and the next arrow only on page 0, so the page
        // stays 0 or 1.
        if (shopPage > 0 && shopItems.length > 3 && shopPrevArrow.getBoundingRectangle().contains(pos)) {
            shopPage--;
        }
        if (shopPage == 0 && shopItems.length > 3 && shopNextArrow.getBoundingRectangle().contains(pos)) {
            shopPage++;
        }

        // Only the three visible items are tested, matching what render draws.
        int from = shopPage * 3;
        for (int i = from; i < shopItems.length && i < from + 3; i++) {
            // Null entries mark products whose price was missing.
            if (shopItems[i] == null) continue;
            if (shopItems[i].buyButton.getBoundingRectangle().contains(pos)) {
                goldShopShown = false;
                // The video item: its goldAmount (300) becomes pendingReward so RewardListener
                // adds gold instead of lives.
                if (shopItems[i].productId == null) {
                    runner.openRewardPanel();
                    if (adReady) {
                        runner.reportEvent("spaceattack", "rewardGold", "rewardGold");
                        // pendingReward keeps this value until the watch button sets it back to 0.
                        pendingReward = shopItems[i].goldAmount;
                        runner.showRewardVideo();
                    } else {
                        runner.showToast(runner.getFirstText("noVideoStr"));
                    }
                } else {
                    // The amount is copied to a local so that the listener, which may run later,
                    // captures a fixed value.
                    int amount = shopItems[i].goldAmount;
                    runner.reportEvent("spaceattack", "TryBuyGold_" + amount, "TryBuyGold_" + amount);
                    // Gold is added and saved only from the listener once the purchase succeeds.
                    runner.registerPurchase(shopItems[i].productId, new RunnerScreen.PurchaseListener() {
                        @Override
                        public void onPurchase(Transaction event) {
                            runner.totalScore += amount;
                            goldText.setText("" + runner.totalScore);
                            runner.saveBallLevels();
                        }
                    });
                }
                break;
            }
        }

        // Touches inside the panel that hit no item leave the shop open.
        if (!goldShopPanel.getBoundingRectangle().contains(pos)) {
            goldShopShown = false;
        }
    }

    /**
     * One grid entry: background sprite, level number, score, and an optional lock.
     */
    static class LevelCell {
        MovingSprite sprite;
        MovingSprite lockSprite;
        MovingSprite extraSprite;
        BitmapLabel starLabel;
        BitmapLabel levelLabel;

        /**
         * Draw order puts the labels over the background and the lock over the labels; missing
         * parts are skipped.
         */
        void draw(SpriteBatch batch) {
            sprite.draw(batch);
            if (starLabel != null) {
                starLabel.draw(batch);
            }
            if (levelLabel != null) {
                levelLabel.draw(batch);
            }
            if (lockSprite != null) {
                lockSprite.draw(batch);
            }
            if (extraSprite != null) {
                extraSprite.draw(batch);
            }
        }

        /**
         * Advances the sprite animations, then grows the labels until they reach their target
         * size.
         */
        void update(float delta) {
            sprite.update(delta);
            if (lockSprite != null) {
                lockSprite.update(delta);
            }
            if (extraSprite != null) {
                extraSprite.update(delta);
            }

            // The number label grows at 4.8 per second until its scale reaches 1.1, about 0.23 s
            // from 0.
            if (starLabel != null && starLabel.getScale() < 1.1f) {
                float newScale = starLabel.getScale() + delta * 4.8f;
                // The last step may overshoot 1.1; it is capped at 1.15.
                if (newScale >= 1.15) newScale = 1.15f;
                starLabel.setScale(newScale);
                // The label is re-centred each step because the sprite is still growing under it.
                starLabel.setPosition(sprite.getCenterX(), sprite.getCenterY() + sprite.getHeight() / 5.0f, Align.center);
                starLabel.refresh();
            }

            // The score label stops growing at 0.4 and is capped at 0.5: for example, 0.384 +
            // 0.0768 gives 0.4608, which is kept, and growth then stops.
            if (levelLabel != null && levelLabel.getScale() < 0.4f) {
                float newScale = levelLabel.getScale() + delta * 4.8f;
                if (newScale >= 0.5) newScale = 0.5f;
                levelLabel.setScale(newScale);
                levelLabel.setPosition(sprite.getCenterX(), sprite.getCenterY() - sprite.getHeight() / 3.3f, Align.center);
                levelLabel.refresh();
            }
        }
    }

    /**
     * Result of computeGrid: the cell centres for one page plus the sizes and steps used to derive
     * them.
     */
    static class GridLayout {
        Vector2[] positions;
        float cellWidth;
        float cellHeight;
        float originX;
        float originY;
        float columnStep;
        float rowStep;
    }

    /**
     * Parts of one shop entry; video items have a videoIcon and no buyLabel, priced items the
     * reverse.
     */
    static class ShopItem {
        Sprite frame;
        Sprite coinIcon;
        Sprite priceBackground;
        BitmapLabel priceText;
        Sprite itemBackground;
        Sprite buyButton;
        BitmapLabel buyLabel;
        Sprite videoIcon;
        String productId;
        int goldAmount = 0;

        /**
         * Only non-null parts are drawn, in a fixed order.
         */
        void draw(SpriteBatch batch) {
            if (frame != null) {
                frame.draw(batch);
            }
            if (coinIcon != null) {
                coinIcon.draw(batch);
            }
            if (priceBackground != null) {
                priceBackground.draw(batch);
            }
            if (priceText != null) {
                priceText.draw(batch);
            }
            if (itemBackground != null) {
                itemBackground.draw(batch);
            }
            if (buyButton != null) {
                buyButton.draw(batch);
            }
            if (buyLabel != null) {
                buyLabel.draw(batch);
            }
            if (videoIcon != null) {
                videoIcon.draw(batch);
            }
        }
    }

    /**
     * Receives video rewards and the ad-ready signal; it is replaced in the constructor and in
     * resume.
     */
    class RewardListener extends PlatformBridge.RewardCallback {
        @Override
        public void onReward(String type, int count) {
            // The payout depends only on pendingReward, not on the reward type or count passed in.
            if (pendingReward > 0) {
                runner.totalScore += pendingReward;
                goldText.setText("" + runner.totalScore);
                runner.saveBallLevels();
            } else {
                // A lives reward fills lives to 5 and stops the regeneration clock, the same way
                // update does when lives fill up.
                runner.numLives = 5;
                lastSecondsLeft = 0L;
                runner.timeToLive = 0;
                timerText.setText("");
                levelStatusPanel.setRegion(new TextureRegion(RunnerScreen.assets.getTexture("levelsIconsElements"), 0, 512, 384, 128));
                stageText.setText("" + runner.numLives);
                runner.saveSettings();
            }
            // A new video can be offered only after onAdReady is called again.
            adReady = false;
        }

        /**
         * Sets the flag that the watch button, the shop video item and resume check.
         */
        @Override
        public void onAdReady() {
            adReady = true;
        }
    }
}
