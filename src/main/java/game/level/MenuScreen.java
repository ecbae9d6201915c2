/*
 * Runs the main menu. The constructor makes the stage the input processor, may query purchases and
 * requests an interstitial. create then adds the backdrop, buttons, animated enemies and settings
 * window, while update and render advance and draw the stage. Most button handlers act on the
 * runner directly, but Play only raises playRequested. update consumes that flag on a later frame
 * and pushes the levels screen, plus the play screen on a first run with no stars. A timed check
 * fetches the ad-removal price to reveal the No Ads button, and tapping that button builds the
 * purchase dialog.
 */
package game.level;

import app.engine.input.ScreenManager;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.pay.Transaction;

import com.badlogic.gdx.utils.viewport.FitViewport;

import com.raldavik.mkenin.runner.PlatformBridge;
import com.raldavik.mkenin.runner.RunnerScreen;

import ui.PremiumDialog;
import ui.TextLabel;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Main menu on a Stage sized viewWidth by 853. The constructor only builds the images held in
 * final fields. Everything else, including flagRegions, the settings window and the dialog, exists
 * only after create().
 */
public final class MenuScreen extends BaseScreen {
    // ---- интервалы для премиум-логики ----
    private static final float PREMIUM_CHECK_INTERVAL = 1f;
    private static final float PURCHASE_COOLDOWN = 1f;

    // Stage
    private final Stage stage;

    // Таймеры/флаги (одна зона ответственности)
    private float purchaseCooldown = PURCHASE_COOLDOWN;
    /**
     * When this reaches zero, tickAdCheck tries once to fetch the price. The timer is re-armed for
     * another second only if that price comes back null.
     */
    private float premiumCheckTimer = PREMIUM_CHECK_INTERVAL;// отсчёт до проверки состояния покупки
    private boolean playRequested = false;                    // запрошен переход "Play"
    private boolean firstFrame = true;              // первый кадр после входа на экран

    // Иконки/кнопки
    private final Image noAdsButton;
    private final Image storeButton;
    private final Image leaderboardButton;

    // UI-модалки
    private final Group settingsGroup;     // окно настроек
    /**
     * A new dialog replaces this one on each qualifying No Ads tap. Both the restore and buy taps
     * remove the current dialog from the stage.
     */
    private PremiumDialog premiumDialog;  // диалог покупки убирания рекламы

    // Флаги языков
    private TextureRegion[] flagRegions;

    public MenuScreen(ScreenManager game) {
        super(game);

        // Если биллинг не готов — запрашиваем покупки
        if (runner.billing != null && !runner.billing.installed()) {
            // Purchases are queried only when billing exists but is not yet installed. A null
            // billing skips the query.
            runner.queryPurchases();
        }

        // Для Desktop — сбрасываем
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // With adsDisabled forced false on desktop, tickAdCheck never fetches a price there,
            // so the No Ads button stays hidden.
            runner.adsDisabled = false;
        }

        // Stage
        stage = new Stage(new FitViewport(RunnerScreen.viewWidth, 853));
        // The stage takes input here, before create has added any actors. resume sets it again
        // when the menu returns to the top. Catching MENU keeps the system from acting on that
        // key.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchKey(Keys.MENU, true);

        // Кнопки магазина/лидерборда/реклама
        storeButton = new Image(new TextureRegion(loadTexture("guibuttons"), 640, 0, 128, 128));
        // Both images come from the guibuttons sheet as 128x128 cells at x 640 and 768 in its top
        // row.
        leaderboardButton = new Image(new TextureRegion(loadTexture("guibuttons"), 768, 0, 128, 128));
        noAdsButton = new Image(loadTexture("noads"));

        // Контейнер для окна настроек
        settingsGroup = new Group();

        // Баннер/межстраничник — через runner
        runner.showInterstitial();
    }

    // -------------------- Лайфхаки/утилиты --------------------

    // Уменьшаем таймер
    private void tickCooldown(float dt) {
        if (purchaseCooldown > 0) purchaseCooldown -= dt;
    }

    // Периодически запрашиваем цену отключения рекламы, чтобы показать «No Ads»
    private void tickAdCheck(float dt) {
        // The check runs once, when the timer first drops to zero. A price is fetched only if
        // billing exists, no message is pending and runner.adsDisabled is true. A non-null price
        // stays in runner.pendingMessage and shows the button, while a null price restarts the
        // one-second timer. If any of the three tests fails, the timer stays at or below zero and
        // the check never runs again on this screen.
        if (premiumCheckTimer > 0) {
            premiumCheckTimer -= dt;
            if (premiumCheckTimer <= 0) {
                if (runner.billing != null && runner.pendingMessage == null && runner.adsDisabled) {
                    // Показываем кнопку «No Ads» (пока не оплачено)
                    runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
                    if (runner.pendingMessage != null) {
                        noAdsButton.setVisible(true);
                    } else {
                        premiumCheckTimer = PREMIUM_CHECK_INTERVAL;
                    }
                }
                // если уже оплачено — таймер не перезапускаем
            }
        }
    }

    // -------------------- Построение UI --------------------

    private void buildEnemies() {
        // Two enemy images slide in from beyond both sides of the view. Each moves to its target
        // centre in 0.8 s, then steps 30 units outward in 0.1 s. enemy1 starts at x -1218.57 and
        // ends centred at x 146.23 after passing 176.23.
        TextureRegion enemy1TR = new TextureRegion(loadTexture("backenemy"), 0, 0, 292, 304);
        TextureRegion enemy2TR = new TextureRegion(loadTexture("backenemy"), 295, 0, 217, 304);

        Image enemy1 = new Image(enemy1TR);
        enemy1.setSize(609.2857f, 609.2857f);
        enemy1.setOrigin(Align.center);
        enemy1.setPosition(-1218.5714f, 0);

        Image enemy2 = new Image(enemy2TR);
        enemy2.setSize(389.94284f, 487.42856f);
        enemy2.setPosition(RunnerScreen.viewWidth + 487.42856f, 0);
        // With a viewWidth of 1280, this gives 1280 - 487.43 + 24.37 + 243.71 - 20 = 1040.66.
        // enemy2 settles centred 30 units to the right of that point.
        float enemy2EndX = RunnerScreen.viewWidth - 487.42856f + 24.371428f + 243.71428f - 20;

        // Actions.sequence() returns a SequenceAction, which is a subclass of ParallelAction, so
        // the added moves run one after another despite the declared type.
        ParallelAction actionMenu1 = Actions.sequence();
        actionMenu1.addAction(Actions.moveToAligned(176.22858f, 243.71428f, Align.center, 0.8f));
        actionMenu1.addAction(Actions.moveToAligned(146.22858f, 243.71428f, Align.center, 0.1f));
        enemy1.addAction(Actions.sequence(actionMenu1));

        ParallelAction actionMenu2 = Actions.sequence();
        actionMenu2.addAction(Actions.moveToAligned(enemy2EndX, 243.71428f, Align.center, 0.8f));
        actionMenu2.addAction(Actions.moveToAligned(enemy2EndX + 30.f, 243.71428f, Align.center, 0.1f));
        enemy2.addAction(Actions.sequence(actionMenu2));

        stage.addActor(enemy1);
        stage.addActor(enemy2);
    }

    /**
     * Buttons are 170.6 units square unless ten of them would not fit across the view; for
     * example, a viewWidth of 1280 gives 1280 / 10 = 128. Play is centred at (viewOffsetX,
     * viewOffsetY), and settings and exit sit 0.8 button widths beyond its right and left edges. A
     * lower row sits near 0.6 button widths high: shop under Play, store and leaderboard one
     * spacing d to the left, and No Ads one spacing to the right.
     */
    private void buildButtons() {
        float buttonWidth = 170.6f;
        if (RunnerScreen.viewWidth < buttonWidth * 10f) buttonWidth = RunnerScreen.viewWidth / 10f;

        // Центры
        Vector2 leftCenter = new Vector2(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);
        Vector2 rightCenter = new Vector2(leftCenter.x, 0.6f * buttonWidth);
        // отступ между кнопками
        float d = 1.1f * buttonWidth;
        Vector2 levelCenter = new Vector2(leftCenter.x - d, rightCenter.y);

        // --- Play
        Image playButton = new Image(new TextureRegion(loadTexture("guibuttons"), 0, 0, 128, 128));
        // Every visible button here starts at scale 0 and pops in with a 0.2 s scaleBy, so its
        // final scale equals the scaleBy amount: 1.1 for Play, 0.65 for settings and exit, 0.7 for
        // store and shop, and 0.75 for No Ads.
        playButton.setScale(0f);
        playButton.setSize(buttonWidth, buttonWidth);
        playButton.setPosition(leftCenter.x, leftCenter.y, Align.center);
        playButton.setOrigin(Align.center);
        playButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // "Play" — только ставим флаг; переход выполним в update()
                playRequested = true;
            }
        });

        playButton.addAction(Actions.scaleBy(1.1f, 1.1f, 0.2f));
        // The pop-in and the endless bounce run side by side on the actor, and because scaleBy is
        // relative they add together. After 0.2 s, Play pulses between scale 1.1 and 1.2, taking
        // 0.8 s each way.
        ParallelAction bounce = Actions.sequence();
        bounce.addAction(Actions.scaleBy(0.1f, 0.1f, 0.8f));
        bounce.addAction(Actions.scaleBy(-0.1f, -0.1f, 0.8f));
        playButton.addAction(Actions.forever(bounce));

        // --- Настройки (открывает окно настроек)
        Image startButton = new Image(new TextureRegion(loadTexture("guibuttons"), 256, 0, 128, 128));
        startButton.setOrigin(Align.center);
        startButton.setScale(0f);
        startButton.setSize(buttonWidth, buttonWidth);
        // getX with Align.right uses Play's unscaled width, so its zero starting scale does not
        // shift this placement.
        startButton.setPosition(playButton.getX(Align.right) + 0.8f * buttonWidth,
                playButton.getY(Align.center), Align.center);
        startButton.addAction(Actions.scaleBy(0.65f, 0.65f, 0.2f));
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                RunnerScreen.playSoundWithVolume("openmenu", 0.5f);
                settingsGroup.setVisible(true);
            }
        });

        // --- Exit
        Image exitButton = new Image(new TextureRegion(loadTexture("guibuttons"), 128, 0, 128, 128));
        exitButton.setOrigin(Align.center);
        exitButton.setScale(0f);
        exitButton.setSize(buttonWidth, buttonWidth);
        exitButton.setPosition(playButton.getX(Align.left) - 0.8f * buttonWidth,
                playButton.getY(Align.center), Align.center);
        exitButton.addAction(Actions.scaleBy(0.65f, 0.65f, 0.2f));
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.exit();
            }
        });

        // --- Store
        storeButton.setOrigin(Align.center);
        storeButton.setSize(buttonWidth, buttonWidth);
        storeButton.setScale(0f);
        storeButton.setPosition(levelCenter.x, levelCenter.y, Align.center);
        storeButton.addAction(Actions.scaleBy(0.7f, 0.7f, 0.2f));
        storeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                runner.handlePurchaseResult(new PlatformBridge.AdStateListener() {});
            }
        });
        storeButton.setVisible(false);

        // --- Leaderboard trigger
        leaderboardButton.setOrigin(Align.center);
        leaderboardButton.setSize(buttonWidth * 0.7f, buttonWidth * 0.7f);
        leaderboardButton.setPosition(levelCenter.x, levelCenter.y, Align.center);
        leaderboardButton.setVisible(false);
        leaderboardButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                runner.trackEvent("LEADERBOARD_ID_PLACEHOLDER");
            }
        });

        // --- No Ads
        noAdsButton.setSize(buttonWidth, buttonWidth);
        noAdsButton.setOrigin(Align.center);
        noAdsButton.setScale(0);
        noAdsButton.setPosition(leftCenter.x + d, 0.95f * levelCenter.y, Align.center);
        noAdsButton.addAction(Actions.scaleBy(0.75f, 0.75f, 0.2f));
        noAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // These are the same three tests tickAdCheck uses, so a tap opens the dialog only
                // once a price text is pending and runner.adsDisabled is still true.
                if (runner.billing != null && runner.pendingMessage != null && runner.adsDisabled) {
                    openPremiumDialog();
                }
            }
        });
        noAdsButton.setVisible(false);

        // --- Shop
        Image shopButton = new Image(new TextureRegion(loadTexture("guibuttons"), 384, 0, 128, 128));
        shopButton.setOrigin(Align.center);
        shopButton.setScale(0f);
        shopButton.setSize(buttonWidth, buttonWidth);
        shopButton.setPosition(leftCenter.x, 0.95f * rightCenter.y, Align.center);
        shopButton.addAction(Actions.scaleBy(0.7f, 0.7f, 0.2f));
        shopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.pushScreen(ScreenManager.ScreenType.SHOP);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
        });

        // В сцену
        stage.addActor(storeButton);
        stage.addActor(playButton);
        stage.addActor(startButton);
        stage.addActor(exitButton);
        stage.addActor(shopButton);
        stage.addActor(leaderboardButton);
        stage.addActor(noAdsButton);

        RunnerScreen.playSound("vilet");
    }

    /**
     * flagRegions must be filled before this runs, and runner.getLanguage() must be in 0..4, or
     * the avatar lookup throws.
     */
    private void buildSettingsWindow() {
        // The window is a square 1.4 times viewOffsetY on a side, centred at (viewOffsetX,
        // viewOffsetY). Every control is sized from one unit u = windowHeight / 4.8. For example,
        // a viewOffsetY of 426.5 gives a 597.1 window and u of about 124.4.
        float windowHeight = 1.4f * RunnerScreen.viewOffsetY;

        Image winBG = new Image(new TextureRegion(loadTexture("stwindow"), 0, 0, 337, 337));
        winBG.setSize(windowHeight, windowHeight);
        winBG.setOrigin(Align.center);

        winBG.setPosition(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY, Align.center);

        Image closeButton = new Image(new TextureRegion(loadTexture("stwindow"), 0, 337, 64, 64));
        closeButton.setSize(0.8f * (windowHeight / 4.8f), 0.8f * (windowHeight / 4.8f));
        winBG.setOrigin(Align.center);
        // The close button's centre sits u/1.7 left of the window's right edge and u/3.5 below its
        // top, near the top-right corner.
        closeButton.setPosition(winBG.getX() + winBG.getWidth() - (windowHeight / 4.8f) / 1.7f
                , winBG.getY() + winBG.getHeight() - (windowHeight / 4.8f) / 3.5f, Align.center);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Settings are saved first. Music is then started only when both sound and music
                // are enabled, and stopped in every other case.
                runner.saveAllSettings();

                if (RunnerScreen.soundEnabled && RunnerScreen.musicEnabled) {
                    runner.startMusic();
                    runner.playMenuMusic();
                } else {
                    runner.stopMenuMusic();
                }

                settingsGroup.setVisible(false);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
        });
        settingsGroup.addActor(winBG);
        settingsGroup.addActor(closeButton);

        // Sound
        Image soundButton = new Image(new TextureRegion(loadTexture("stwindow"), 168, 337, 102, 105));
        Image check1 = new Image(new TextureRegion(loadTexture("stwindow"), 4, 403, 44, 45));
        soundButton.setSize(windowHeight / 4.8f, windowHeight / 4.8f);
        soundButton.setOrigin(Align.center);
        // The sound and music icons sit 2.9u above the window bottom, mirrored about its middle at
        // width/2.9 in from each side. Each check overlay is visible while its option is off.
        soundButton.setPosition(winBG.getX() + winBG.getWidth() / 2.9f,
                winBG.getY() + (windowHeight / 4.8f) * 2.9f, Align.center);
        soundButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                RunnerScreen.soundEnabled = !RunnerScreen.soundEnabled;
                check1.setVisible(!RunnerScreen.soundEnabled);
            }
        });
        check1.setSize((windowHeight / 4.8f) / 1.7f, (windowHeight / 4.8f) / 1.7f);
        check1.setOrigin(Align.center);
        check1.setPosition(soundButton.getX() + soundButton.getWidth() - (windowHeight / 4.8f) / 4,
                soundButton.getY() + (windowHeight / 4.8f) / 4, Align.center);
        // With touch disabled, taps on the overlay fall through to the icon beneath, so the whole
        // icon still toggles the option.
        check1.setTouchable(Touchable.disabled);
        check1.setVisible(!RunnerScreen.soundEnabled);
        settingsGroup.addActor(soundButton);
        settingsGroup.addActor(check1);

        // Music
        Image musicButton = new Image(new TextureRegion(loadTexture("stwindow"), 65, 338, 102, 104));
        Image check2 = new Image(new TextureRegion(loadTexture("stwindow"), 4, 403, 44, 45));
        musicButton.setSize(windowHeight / 4.8f, windowHeight / 4.8f);
        musicButton.setOrigin(Align.center);
        musicButton.setPosition(winBG.getX() + winBG.getWidth() - winBG.getWidth() / 2.9f,
                winBG.getY() + (windowHeight / 4.8f) * 2.9f, Align.center);
        musicButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                RunnerScreen.musicEnabled = !RunnerScreen.musicEnabled;
                check2.setVisible(!RunnerScreen.musicEnabled);
            }
        });
        check2.setSize((windowHeight / 4.8f) / 1.7f, (windowHeight / 4.8f) / 1.7f);
        check2.setOrigin(Align.center);
        check2.setPosition(musicButton.getX() + musicButton.getWidth() - (windowHeight / 4.8f) / 4,
                musicButton.getY() + (windowHeight / 4.8f) / 4, Align.center);
        check2.setTouchable(Touchable.disabled);
        check2.setVisible(!RunnerScreen.musicEnabled);
        settingsGroup.addActor(musicButton);
        settingsGroup.addActor(check2);

        // Language
        Image flagImage = new Image(flagRegions[getLanguageIndex()]);
        // The flag is 1.2u wide by 0.95u high at 1.5u above the window bottom. It sits between the
        // two arrows, which are placed width/3.7 in from each side.
        flagImage.setSize(1.2f * (windowHeight / 4.8f), 0.95f * (windowHeight / 4.8f));
        flagImage.setOrigin(Align.center);
        flagImage.setPosition(winBG.getX() + winBG.getWidth() / 2, winBG.getY() + (windowHeight / 4.8f) * 1.5f, Align.center);
        settingsGroup.addActor(flagImage);

        Image previousLanguageButton = new Image(new TextureRegion(loadTexture("stwindow"), 0, 450, 47, 42));
        previousLanguageButton.setSize(windowHeight / 4.8f / 2.f, windowHeight / 4.8f / 2.f);
        previousLanguageButton.setPosition(winBG.getX() + winBG.getWidth() / 3.7f, winBG.getY() + (windowHeight / 4.8f) * 1.5f, Align.center);

        Image nextLanguageButton = new Image(new TextureRegion(loadTexture("stwindow"), 48, 450, 47, 42));
        nextLanguageButton.setSize(windowHeight / 4.8f / 2.f, windowHeight / 4.8f / 2.f);
        nextLanguageButton.setPosition(winBG.getX() + winBG.getWidth() - winBG.getWidth() / 3.7f, winBG.getY() + (windowHeight / 4.8f) * 1.5f, Align.center);
        settingsGroup.addActor(previousLanguageButton);
        settingsGroup.addActor(nextLanguageButton);

        // Text label
        final TextLabel settingsStr = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("settingsStr"));
        settingsStr.setColor(new com.badlogic.gdx.graphics.Color(-18));
        settingsStr.setScale(0.75f);
        settingsStr.setPosition(winBG.getX() + winBG.getWidth() / 2, winBG.getY() + winBG.getHeight() - (windowHeight / 4.8f) / 1.6f, Align.center);
        settingsGroup.addActor(settingsStr);

        // Language switching
        ClickListener previousLanguage = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int index = getLanguageIndex() - 1;
                // The index wraps around: previous from 0 goes to flagRegions.length - 1, which is
                // 4, and next from 4 goes back to 0.
                if (index < 0) index = flagRegions.length - 1;
                // The runner holds the language index. The title is re-read after setLanguage so
                // it follows the new index, and the flag image is swapped to flagRegions at that
                // same index.
                runner.setLanguage(index);
                settingsStr.setText(runner.getFirstText("settingsStr"));
                flagImage.setDrawable(new TextureRegionDrawable(flagRegions[index]));
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
        };
        ClickListener nextLanguage = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int index = getLanguageIndex() + 1;
                if (index >= flagRegions.length) index = 0;
                runner.setLanguage(index);
                settingsStr.setText(runner.getFirstText("settingsStr"));
                flagImage.setDrawable(new TextureRegionDrawable(flagRegions[index]));
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
        };
        // previousLanguage sits on previousLanguageButton; nextLanguage sits on nextLanguageButton
        // and the flag.
        flagImage.addListener(nextLanguage);
        nextLanguageButton.addListener(nextLanguage);
        previousLanguageButton.addListener(previousLanguage);

        // The window is built hidden. Only the settings button shows it, and only the close button
        // hides it. It is added after the buttons and enemies, so it draws above them.
        settingsGroup.setVisible(false);
        stage.addActor(settingsGroup);
    }

    /**
     * The background region is 1024 / aspectRatio texels tall, taken from the top of the menu
     * texture; for example, an aspect ratio of 2.0 gives 512. It is stretched to viewWidth by 853.
     * Returns false after requesting an exit when the menu texture is missing.
     */
    private boolean buildBackdrop() {
        // Считаем высоту фоновой текстуры по аспекту
        int bgH = (int) (1024f / RunnerScreen.aspectRatio);
        Texture backTR = loadTexture("menu");
        if (backTR == null) {
            Gdx.app.exit();
            return false;
        }

        Image backgroundImage = new Image(new TextureRegion(backTR, 0, 0, backTR.getWidth(), bgH));
        backgroundImage.setSize(RunnerScreen.viewWidth, 853);
        Texture planetSprite = loadTexture("backplanet");
        float scale = RunnerScreen.viewWidth / planetSprite.getWidth();
        Image planet = new Image(planetSprite);
        planet.setSize(RunnerScreen.viewWidth, planetSprite.getHeight() * scale);
        planet.setColor(com.badlogic.gdx.graphics.Color.LIGHT_GRAY);

        // The planet is scaled to the view width while keeping its proportions. Above an aspect
        // ratio of 1.5, it is lowered by height/1.7, so about 59% of it lies below the bottom
        // edge. Otherwise it stays at the stage origin.
        if (RunnerScreen.aspectRatio > 1.5f) {
            planet.setPosition(0, -planet.getHeight() / 1.7f);
        }

        stage.addActor(backgroundImage);
        stage.addActor(planet);
        return true;
    }

    // -------------------- Диалог покупки --------------------

    private void openPremiumDialog() {
        buildPremiumDialog();
    }

    /**
     * Each call builds a fresh dialog and adds it on top of the stage. Restore installs a purchase
     * listener and then removes the dialog. Buy removes the dialog first and then registers the
     * ad-removal purchase with the same kind of listener.
     */
    private void buildPremiumDialog() {
        premiumDialog = new PremiumDialog(runner.getTextList("premiumText"), runner);
        premiumDialog.addRestoreButton(
                runner.getFirstText("restoreStr"),
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Восстанавливаем покупки при тапе
                        runner.setPurchaseListener(new RunnerScreen.PurchaseListener() {
                            @Override
                            public void onPurchase(Transaction evt) {
                                // A completed transaction clears adsDisabled, sets numLives to 5,
                                // hides the banner and saves. After that, tickAdCheck and the No
                                // Ads tap no longer pass their adsDisabled test.
                                MenuScreen.this.runner.adsDisabled = false;
                                MenuScreen.this.runner.numLives = 5;
                                MenuScreen.this.runner.hideBanner();
                                MenuScreen.this.runner.saveAllSettings();
                            }
                        });
                        if (premiumDialog != null) premiumDialog.remove();
                    }
                });

        // A null pending price becomes an empty button label instead of being passed on as null.
        String pendingMessage = runner.pendingMessage != null ? runner.pendingMessage : "";
        premiumDialog.addBuyButton(pendingMessage, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (premiumDialog != null) premiumDialog.remove();
                runner.registerPurchase("com.ads.space.disable", new RunnerScreen.PurchaseListener() {
                    @Override
                    public void onPurchase(Transaction evt) {
                        MenuScreen.this.runner.adsDisabled = false;
                        MenuScreen.this.runner.numLives = 5;
                        MenuScreen.this.runner.hideBanner();
                        MenuScreen.this.runner.saveAllSettings();
                    }
                });
            }
        });

        stage.addActor(premiumDialog);
    }

    // -------------------- Прочее --------------------

    private int getLanguageIndex() {
        // The runner's language number is returned unchanged, so it is used directly as a
        // flagRegions index.
        return runner.getLanguage();
    }

    public void dispose() {
        // Only the stage is disposed here. The textures come from the runner and are not released
        // by this method.
        stage.dispose();
    }

    /**
     * Order matters. The backdrop is added first so later actors draw over it, and a missing menu
     * texture ends create before any buttons exist. buildButtons also plays the opening sound.
     */
    public void create() {

        if (!buildBackdrop()) {
            Gdx.app.exit();
            return;
        }

        buildButtons();
        buildEnemies();

        // Текстуры флагов языков
        flagRegions = new TextureRegion[]{
                new TextureRegion(loadTexture("stwindow"), 448, 52, 64, 51),
                new TextureRegion(loadTexture("stwindow"), 448, 0, 64, 51),
                new TextureRegion(loadTexture("stwindow"), 448, 104, 64, 51),
                new TextureRegion(loadTexture("stwindow"), 448, 156, 63, 50),
                new TextureRegion(loadTexture("stwindow"), 448, 208, 63, 50)
        };

        // flagRegions must be filled before this call. Its order must follow runner's language
        // indices, because getLanguageIndex() returns runner.getLanguage() unchanged.
        buildSettingsWindow();

        // Стартуем меню-музыку
        runner.playMenuMusic();

        // Показываем межстраничник
        runner.showInterstitial();
    }

    /**
     * Runs when the menu comes back on top. It takes input back for the stage, stops catching the
     * back key, requests an interstitial, and on desktop refills lives to 5 when none remain.
     */
    public void resume() {
        super.resume();
        // Лайфхак для Desktop
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (runner.numLives == 0) runner.numLives = 5;
        }
        runner.openRewardPanel();
        Gdx.input.setInputProcessor(stage);
        // The menu reads no back key (4), so Android gets it and closes the app.
        Gdx.input.setCatchKey(Keys.BACK, false);
        runner.showInterstitial();
    }

    public void render() {
        // This only draws. Actors advance in update through stage.act.
        stage.draw();
    }

    /**
     * The first frame after entry skips stage.act and the Play check. With at least 200 total
     * score and firstShowMasks set, it pushes the shop once, hides the banner, and clears and
     * saves the flag.
     */
    public void update(float dt) {
        // Периодически обновляем статус покупки
        tickAdCheck(dt);

        // Тикаем внутренние кулдауны
        tickCooldown(dt);

        if (!firstFrame) {
            // Stage
            stage.act(dt);

            // Обработка запроса "Play" — только тут меняем экран/старт уровня
            if (playRequested) {
                // The flag is cleared before pushing, so one tap gives one transition. On a first
                // run with zero total stars, menu music stops, counter is set to 0 and firstRun is
                // saved as false, then the play screen is pushed on top of the levels screen that
                // was just pushed.
                playRequested = false;
                game.pushScreen(ScreenManager.ScreenType.LEVELS);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);

                if (runner.firstRun && runner.totalBallStars == 0) {
                    runner.stopMenuMusic();
                    // Стартуем уровень 0
                    runner.counter = 0;

                    runner.firstRun = false;
                    runner.saveAllSettings();

                    // Прямой переход (без старт-скрина)
                    game.pushScreen(ScreenManager.ScreenType.PLAY);
                    return;
                }
            }
        } else {
            firstFrame = false;
            // при первой заставке — если уже есть очки, показываем Shop раз
            if (runner.totalScore >= 200 && runner.firstShowMasks) {
                game.pushScreen(ScreenManager.ScreenType.SHOP);
                runner.hideBanner();

                runner.firstShowMasks = false;
                runner.saveAllSettings();
            }
        }
    }
}
