package game.level;

import app.engine.input.ScreenManager;

import math.Vec2;

import billing.CallbackEvent;

import view.StageViewport;

import com.raldavik.mkenin.runner.PlatformBridge;
import com.raldavik.mkenin.runner.RunnerScreen;

import ui.PremiumDialog;
import ui.TextLabel;

import core.Engine;
import core.Platform;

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
 * final fields. Everything else, including skinRegions, the settings window and the dialog, exists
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
    private float premiumCheckTimer = PREMIUM_CHECK_INTERVAL;// отсчёт до проверки состояния покупки
    private boolean playRequested = false;                    // запрошен переход "Play"
    private boolean firstFrame = true;              // первый кадр после входа на экран

    // Иконки/кнопки
    private final Image noAdsButton;
    private final Image storeButton;
    private final Image leaderboardButton;

    // UI-модалки
    private final Group menuGroup;     // окно настроек
    private PremiumDialog premiumDialog;  // диалог покупки убирания рекламы

    // Флаги языков
    private TextureRegion[] skinRegions;

    public MenuScreen(ScreenManager game) {
        super(game);

        // Если биллинг не готов — запрашиваем покупки
        if (runner.billing != null && !runner.billing.isReady()) {
            runner.queryPurchases();
        }

        // Для Desktop — сбрасываем
        if (Engine.app.getType() == Platform.PlatformType.Desktop) {
            // Going by the purchase callbacks below, adsDisabled true means the remove-ads
            // purchase is still unpaid. Clearing it on desktop keeps the No Ads button hidden
            // there.
            runner.adsDisabled = false;
        }

        // Stage
        stage = new Stage(new StageViewport(RunnerScreen.viewWidth, 853));
        // resume() hands input to this stage again.
        Engine.input.setInputProcessor(stage);
        // 82 — клавиша Menu
        Engine.input.setCatchKey(82, true);

        // Кнопки магазина/лидерборда/реклама
        storeButton = new Image(new TextureRegion(loadTexture("guibuttons"), 640, 0, 128, 128));
        leaderboardButton = new Image(new TextureRegion(loadTexture("guibuttons"), 768, 0, 128, 128));
        noAdsButton = new Image(loadTexture("noads"));

        // Контейнер для окна настроек
        menuGroup = new Group();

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
        // The check first fires one second after construction. If billing is null, a message is
        // already pending or adsDisabled is false, the timer stays expired and no further check
        // happens.
        if (premiumCheckTimer > 0) {
            premiumCheckTimer -= dt;
            if (premiumCheckTimer <= 0) {
                if (runner.billing != null && runner.pendingMessage == null && runner.adsDisabled) {
                    // Показываем кнопку «No Ads» (пока не оплачено)
                    runner.pendingMessage = runner.getPriceText("com.ads.space.disable");
                    // A null price text rearms the timer for another second, so the lookup repeats
                    // until a price arrives. Once one does, the timer stays expired for good.
                    if (runner.pendingMessage != null) {
                        noAdsButton.i1(true);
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
        // Sizes and positions are fractions of the 853 world height: 609.2857 = 853/1.4, 487.42856
        // = 853/1.75, 243.71428 = 853/3.5 and 24.371428 = 853/35. 1218.5714 is twice 609.2857.
        TextureRegion enemy1TR = new TextureRegion(loadTexture("backenemy"), 0, 0, 292, 304);
        TextureRegion enemy2TR = new TextureRegion(loadTexture("backenemy"), 295, 0, 217, 304);

        Image enemy1 = new Image(enemy1TR);
        enemy1.f1(609.2857f, 609.2857f);
        enemy1.Y0(Align.center);
        // enemy1 starts at x -1218.5714 and enemy2 at viewWidth + 487.42856, both outside the
        // 0..viewWidth range.
        enemy1.a1(-1218.5714f, 0);

        Image enemy2 = new Image(enemy2TR);
        enemy2.f1(389.94284f, 487.42856f);
        enemy2.a1(RunnerScreen.viewWidth + 487.42856f, 0);
        // This reduces to viewWidth - 239.34, so viewWidth 1280 gives 1040.66.
        float enemy2EndX = RunnerScreen.viewWidth - 487.42856f + 24.371428f + 243.71428f - 20;

        ParallelAction actionMenu1 = Actions.o();
        // The second target lies 30 units past the first, to the left for enemy1 and to the right
        // for enemy2. The durations are 0.8 and 0.1.
        actionMenu1.h(Actions.g(176.22858f, 243.71428f, Align.center, 0.8f));
        actionMenu1.h(Actions.g(146.22858f, 243.71428f, Align.center, 0.1f));
        enemy1.P(Actions.b(actionMenu1));

        ParallelAction actionMenu2 = Actions.o();
        actionMenu2.h(Actions.g(enemy2EndX, 243.71428f, Align.center, 0.8f));
        actionMenu2.h(Actions.g(enemy2EndX + 30.f, 243.71428f, Align.center, 0.1f));
        enemy2.P(Actions.b(actionMenu2));

        stage.Q(enemy1);
        stage.Q(enemy2);
    }

    private void buildButtons() {
        float buttonWidth = 170.6f;
        // buttonWidth is the smaller of 170.6 and a tenth of viewWidth, so viewWidth 1280 gives
        // 128.
        if (RunnerScreen.viewWidth < buttonWidth * 10f) buttonWidth = RunnerScreen.viewWidth / 10f;

        // Центры
        Vec2 leftCenter = new Vec2(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);
        // For the lower row only leftCenter.x and the height 0.6 * buttonWidth are used.
        // levelCenter sits d left of centre and No Ads d right of it. buttonWidth 128 gives d
        // 140.8 and a row height of 76.8.
        Vec2 rightCenter = new Vec2(leftCenter.x, 0.6f * buttonWidth);
        // отступ между кнопками
        float d = 1.1f * buttonWidth;
        Vec2 levelCenter = new Vec2(leftCenter.x - d, rightCenter.y);

        // --- Play
        Image playButton = new Image(new TextureRegion(loadTexture("guibuttons"), 0, 0, 128, 128));
        playButton.d1(0f);
        playButton.f1(buttonWidth, buttonWidth);
        playButton.b1(leftCenter.x, leftCenter.y, Align.center);
        playButton.Y0(Align.center);
        playButton.R(new ClickListener() {
            public void l(InputEvent event, float x, float y) {
                // "Play" — только ставим флаг; переход выполним в update()
                playRequested = true;
            }
        });

        playButton.P(Actions.l(1.1f, 1.1f, 0.2f));
        ParallelAction bounce = Actions.o();
        bounce.h(Actions.l(0.1f, 0.1f, 0.8f));
        bounce.h(Actions.l(-0.1f, -0.1f, 0.8f));
        playButton.P(Actions.f(bounce));

        // --- Настройки (открывает окно настроек)
        Image startButton = new Image(new TextureRegion(loadTexture("guibuttons"), 256, 0, 128, 128));
        startButton.Y0(Align.center);
        startButton.d1(0f);
        startButton.f1(buttonWidth, buttonWidth);
        startButton.b1(playButton.s0(Align.right) + 0.8f * buttonWidth,
                playButton.u0(Align.center), Align.center);
        startButton.P(Actions.l(0.65f, 0.65f, 0.2f));
        startButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                RunnerScreen.playSoundWithVolume("openmenu", 0.5f);
                menuGroup.i1(true);
            }
        });

        // --- Exit
        Image exitButton = new Image(new TextureRegion(loadTexture("guibuttons"), 128, 0, 128, 128));
        exitButton.Y0(Align.center);
        exitButton.d1(0f);
        exitButton.f1(buttonWidth, buttonWidth);
        exitButton.b1(playButton.s0(Align.left) - 0.8f * buttonWidth,
                playButton.u0(Align.center), Align.center);
        exitButton.P(Actions.l(0.65f, 0.65f, 0.2f));
        exitButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                Engine.app.exit();
            }
        });

        // --- Store
        storeButton.Y0(Align.center);
        storeButton.f1(buttonWidth, buttonWidth);
        storeButton.d1(0f);
        // Store and the leaderboard trigger share levelCenter and both start hidden.
        storeButton.b1(levelCenter.x, levelCenter.y, Align.center);
        storeButton.P(Actions.l(0.7f, 0.7f, 0.2f));
        storeButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                runner.handlePurchaseResult(new PlatformBridge.Listener() {});
            }
        });
        storeButton.i1(false);

        // --- Leaderboard trigger
        leaderboardButton.Y0(Align.center);
        leaderboardButton.f1(buttonWidth * 0.7f, buttonWidth * 0.7f);
        leaderboardButton.b1(levelCenter.x, levelCenter.y, Align.center);
        leaderboardButton.i1(false);
        leaderboardButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                runner.trackEvent("LEADERBOARD_ID_PLACEHOLDER");
            }
        });

        // --- No Ads
        noAdsButton.f1(buttonWidth, buttonWidth);
        noAdsButton.Y0(Align.center);
        noAdsButton.d1(0);
        noAdsButton.b1(leftCenter.x + d, 0.95f * levelCenter.y, Align.center);
        noAdsButton.P(Actions.l(0.75f, 0.75f, 0.2f));
        noAdsButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                // These are the same three conditions as tickAdCheck. Once a purchase has cleared
                // adsDisabled, a tap does nothing even if the button is still on screen.
                if (runner.billing != null && runner.pendingMessage != null && runner.adsDisabled) {
                    openPremiumDialog();
                }
            }
        });
        noAdsButton.i1(false);

        // --- Shop
        Image shopButton = new Image(new TextureRegion(loadTexture("guibuttons"), 384, 0, 128, 128));
        shopButton.Y0(Align.center);
        shopButton.d1(0f);
        shopButton.f1(buttonWidth, buttonWidth);
        shopButton.b1(leftCenter.x, 0.95f * rightCenter.y, Align.center);
        shopButton.P(Actions.l(0.7f, 0.7f, 0.2f));
        shopButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                // Shop switches screen straight from the listener. Play is deferred to update().
                game.changeScreen(ScreenManager.ScreenType.SHOP);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
        });

        // В сцену
        stage.Q(storeButton);
        stage.Q(playButton);
        stage.Q(startButton);
        stage.Q(exitButton);
        stage.Q(shopButton);
        stage.Q(leaderboardButton);
        stage.Q(noAdsButton);

        RunnerScreen.playSound("vilet");
    }

    /**
     * skinRegions must be filled before this runs, and runner.getLanguage() must be in 0..4, or
     * the avatar lookup throws.
     */
    private void buildSettingsWindow() {
        // Every control is sized from the unit windowHeight / 4.8. viewOffsetY 426.5 gives
        // windowHeight 597.1 and a unit of about 124.4.
        float windowHeight = 1.4f * RunnerScreen.viewOffsetY;

        Image winBG = new Image(new TextureRegion(loadTexture("stwindow"), 0, 0, 337, 337));
        winBG.f1(windowHeight, windowHeight);
        winBG.Y0(Align.center);

        winBG.b1(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY, Align.center);

        Image MButton = new Image(new TextureRegion(loadTexture("stwindow"), 0, 337, 64, 64));
        MButton.f1(0.8f * (windowHeight / 4.8f), 0.8f * (windowHeight / 4.8f));
        winBG.Y0(Align.center);
        MButton.b1(winBG.r0() + winBG.q0() - (windowHeight / 4.8f) / 1.7f
                , winBG.t0() + winBG.e0() - (windowHeight / 4.8f) / 3.5f, Align.center);
        MButton.R(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                // Settings are saved only when this close button is tapped; the toggles below
                // change only the static flags. Music restarts only when both sound and music are
                // enabled.
                runner.saveAllSettings();

                if (RunnerScreen.soundEnabled && RunnerScreen.musicEnabled) {
                    runner.startMusic();
                    runner.playMenuMusic();
                } else {
                    runner.stopMenuMusic();
                }

                menuGroup.i1(false);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
            }
        });
        menuGroup.r1(winBG);
        menuGroup.r1(MButton);

        // Sound
        Image soundButton = new Image(new TextureRegion(loadTexture("stwindow"), 168, 337, 102, 105));
        Image check1 = new Image(new TextureRegion(loadTexture("stwindow"), 4, 403, 44, 45));
        soundButton.f1(windowHeight / 4.8f, windowHeight / 4.8f);
        soundButton.Y0(Align.center);
        soundButton.b1(winBG.r0() + winBG.q0() / 2.9f,
                winBG.t0() + (windowHeight / 4.8f) * 2.9f, Align.center);
        soundButton.R(new ClickListener() {
            public void l(InputEvent event, float x, float y) {
                RunnerScreen.soundEnabled = !RunnerScreen.soundEnabled;
                // The check-mark flag is always the negation of the matching setting, both at
                // build time and after each toggle.
                check1.i1(!RunnerScreen.soundEnabled);
            }
        });
        check1.f1((windowHeight / 4.8f) / 1.7f, (windowHeight / 4.8f) / 1.7f);
        check1.Y0(Align.center);
        check1.b1(soundButton.r0() + soundButton.q0() - (windowHeight / 4.8f) / 4,
                soundButton.t0() + (windowHeight / 4.8f) / 4, Align.center);
        check1.h1(Touchable.disabled);
        check1.i1(!RunnerScreen.soundEnabled);
        menuGroup.r1(soundButton);
        menuGroup.r1(check1);

        // Music
        Image musicButton = new Image(new TextureRegion(loadTexture("stwindow"), 65, 338, 102, 104));
        Image check2 = new Image(new TextureRegion(loadTexture("stwindow"), 4, 403, 44, 45));
        musicButton.f1(windowHeight / 4.8f, windowHeight / 4.8f);
        musicButton.Y0(Align.center);
        musicButton.b1(winBG.r0() + winBG.q0() - winBG.q0() / 2.9f,
                winBG.t0() + (windowHeight / 4.8f) * 2.9f, Align.center);
        musicButton.R(new ClickListener() {
            public void l(InputEvent event, float x, float y) {
                RunnerScreen.musicEnabled = !RunnerScreen.musicEnabled;
                check2.i1(!RunnerScreen.musicEnabled);
            }
        });
        check2.f1((windowHeight / 4.8f) / 1.7f, (windowHeight / 4.8f) / 1.7f);
        check2.Y0(Align.center);
        check2.b1(musicButton.r0() + musicButton.q0() - (windowHeight / 4.8f) / 4,
                musicButton.t0() + (windowHeight / 4.8f) / 4, Align.center);
        check2.h1(Touchable.disabled);
        check2.i1(!RunnerScreen.musicEnabled);
        menuGroup.r1(musicButton);
        menuGroup.r1(check2);

        // Language
        Image skinAvatar = new Image(skinRegions[getSkinIndex()]);
        skinAvatar.f1(1.2f * (windowHeight / 4.8f), 0.95f * (windowHeight / 4.8f));
        skinAvatar.Y0(Align.center);
        skinAvatar.b1(winBG.r0() + winBG.q0() / 2, winBG.t0() + (windowHeight / 4.8f) * 1.5f, Align.center);
        menuGroup.r1(skinAvatar);

        Image nextSkinButton = new Image(new TextureRegion(loadTexture("stwindow"), 0, 450, 47, 42));
        nextSkinButton.f1(windowHeight / 4.8f / 2.f, windowHeight / 4.8f / 2.f);
        nextSkinButton.b1(winBG.r0() + winBG.q0() / 3.7f, winBG.t0() + (windowHeight / 4.8f) * 1.5f, Align.center);

        Image backSkinButton = new Image(new TextureRegion(loadTexture("stwindow"), 48, 450, 47, 42));
        backSkinButton.f1(windowHeight / 4.8f / 2.f, windowHeight / 4.8f / 2.f);
        backSkinButton.b1(winBG.r0() + winBG.q0() - winBG.q0() / 3.7f, winBG.t0() + (windowHeight / 4.8f) * 1.5f, Align.center);
        menuGroup.r1(nextSkinButton);
        menuGroup.r1(backSkinButton);

        // Text label
        final TextLabel settingsStr = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("settingsStr"));
        settingsStr.o(new com.badlogic.gdx.graphics.Color(-18));
        settingsStr.d1(0.75f);
        settingsStr.b1(winBG.r0() + winBG.q0() / 2, winBG.t0() + winBG.e0() - (windowHeight / 4.8f) / 1.6f, Align.center);
        menuGroup.r1(settingsStr);

        // Language switching
        ClickListener skinSwitcher = new ClickListener() {
            public void l(InputEvent event, float x, float y) {
                // Both switchers read the current index from runner on every tap and wrap around:
                // -1 becomes length - 1, and length becomes 0.
                int currentSkinIndex = getSkinIndex();
                int index = currentSkinIndex - 1;
                if (index < 0) index = skinRegions.length - 1;
                // setLanguage runs before getFirstText is called, so the title is reread after the
                // change.
                runner.setLanguage(index);
                settingsStr.u1(runner.getFirstText("settingsStr"));
                skinAvatar.t1(new TextureRegionDrawable(skinRegions[index]));
                RunnerScreen.playSoundWithVolume("changeScreenSound", 0.5f);
            }
        };
        ClickListener skinSwitcherBack = new ClickListener() {
            public void l(InputEvent event, float x, float y) {
                int index = getSkinIndex() + 1;
                if (index >= skinRegions.length) index = 0;
                runner.setLanguage(index);
                settingsStr.u1(runner.getFirstText("settingsStr"));
                skinAvatar.t1(new TextureRegionDrawable(skinRegions[index]));
                RunnerScreen.playSoundWithVolume("changeScreenSound", 0.5f);
            }
        };
        // Going by the code, skinSwitcher steps to the previous index and sits on nextSkinButton.
        // skinSwitcherBack steps to the next index and sits on backSkinButton and the avatar.
        skinAvatar.R(skinSwitcherBack);
        backSkinButton.R(skinSwitcherBack);
        nextSkinButton.R(skinSwitcher);

        menuGroup.i1(false);
        stage.Q(menuGroup);
    }

    private boolean buildBackdrop() {
        // Считаем высоту фоновой текстуры по аспекту
        int bgH = (int) (1024f / RunnerScreen.aspectRatio);
        // The int cast truncates, so aspectRatio 1.6 gives 640 rows and 1.7777 gives 576.
        Texture backTR = loadTexture("menu");
        if (backTR == null) {
            // A missing menu texture ends the app, and create() then exits as well and builds
            // nothing more.
            Engine.app.exit();
            return false;
        }

        Image backgroundImage = new Image(new TextureRegion(backTR, 0, 0, backTR.V(), bgH));
        backgroundImage.f1(RunnerScreen.viewWidth, 853);
        Texture planetSprite = loadTexture("backplanet");
        float scale = RunnerScreen.viewWidth / planetSprite.V();
        Image planet = new Image(planetSprite);
        planet.f1(RunnerScreen.viewWidth, planetSprite.S() * scale);
        planet.o(com.badlogic.gdx.graphics.Color.f);

        if (RunnerScreen.aspectRatio > 1.5f) {
            planet.a1(0, -planet.e0() / 1.7f);
        }

        stage.Q(backgroundImage);
        stage.Q(planet);
        return true;
    }

    // -------------------- Диалог покупки --------------------

    private void openPremiumDialog() {
        buildPremiumDialog();
    }

    private void buildPremiumDialog() {
        // Each tap builds and adds a new dialog, and premiumDialog then refers only to the newest
        // one.
        premiumDialog = new PremiumDialog(runner.getTextList("premiumText"), runner);
        // Restore only installs a purchase listener; the flag, lives and banner change when that
        // callback fires. Both callbacks save last, so all three changes are stored together.
        premiumDialog.addRestoreButton(
                runner.getFirstText("restoreStr"),
                new ClickListener() {
                    @Override
                    public void l(InputEvent event, float x, float y) {
                        // Восстанавливаем покупки при тапе
                        runner.setPurchaseListener(new RunnerScreen.PurchaseListener() {
                            @Override
                            public void onPurchase(CallbackEvent evt) {
                                MenuScreen.this.runner.adsDisabled = false;
                                MenuScreen.this.runner.numLives = 5;
                                MenuScreen.this.runner.hideBanner();
                                MenuScreen.this.runner.saveAllSettings();
                            }
                        });
                        if (premiumDialog != null) premiumDialog.L0();
                    }
                });

        // With no price text the buy button gets an empty label.
        String pendingMessage = runner.pendingMessage != null ? runner.pendingMessage : "";
        premiumDialog.addBuyButton(pendingMessage, new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                if (premiumDialog != null) premiumDialog.L0();
                // This product id must match the one whose price tickAdCheck requests.
                runner.registerPurchase("com.ads.space.disable", new RunnerScreen.PurchaseListener() {
                    @Override
                    public void onPurchase(CallbackEvent evt) {
                        MenuScreen.this.runner.adsDisabled = false;
                        MenuScreen.this.runner.numLives = 5;
                        MenuScreen.this.runner.hideBanner();
                        MenuScreen.this.runner.saveAllSettings();
                    }
                });
            }
        });

        stage.Q(premiumDialog);
    }

    // -------------------- Прочее --------------------

    private int getSkinIndex() {
        return runner.getLanguage();
    }

    public void show() {
        stage.a();
    }

    public void create() {

        if (!buildBackdrop()) {
            Engine.app.exit();
            return;
        }

        buildButtons();
        buildEnemies();

        // Текстуры флагов языков
        skinRegions = new TextureRegion[]{
                new TextureRegion(loadTexture("stwindow"), 448, 52, 64, 51),
                new TextureRegion(loadTexture("stwindow"), 448, 0, 64, 51),
                new TextureRegion(loadTexture("stwindow"), 448, 104, 64, 51),
                new TextureRegion(loadTexture("stwindow"), 448, 156, 63, 50),
                new TextureRegion(loadTexture("stwindow"), 448, 208, 63, 50)
        };

        // skinRegions must be filled before this call. Its order must follow runner's language
        // indices, because getSkinIndex() returns runner.getLanguage() unchanged.
        buildSettingsWindow();

        // Стартуем меню-музыку
        runner.playMenuMusic();

        // Показываем межстраничник
        runner.showInterstitial();
    }

    public void resume() {
        super.resume();
        // Лайфхак для Desktop
        if (Engine.app.getType() == Platform.PlatformType.Desktop) {
            // On desktop an empty life count is refilled to 5 whenever the menu resumes.
            if (runner.numLives == 0) runner.numLives = 5;
        }
        runner.openRewardPanel();
        Engine.input.setInputProcessor(stage);
        runner.showInterstitial();
    }

    public void render() {
        stage.a0();
    }

    public void update(float dt) {
        // Периодически обновляем статус покупки
        tickAdCheck(dt);

        // Тикаем внутренние кулдауны
        tickCooldown(dt);

        // The ad check and cooldown tick every frame, including the first. The stage is advanced
        // and Play is handled only from the second frame on.
        if (!firstFrame) {
            // Stage
            stage.O(dt);

            // Обработка запроса "Play" — только тут меняем экран/старт уровня
            if (playRequested) {
                playRequested = false;
                // LEVELS opens first. On a first run with no stars, the PLAY change below follows
                // it at once and level counter 0 starts.
                game.changeScreen(ScreenManager.ScreenType.LEVELS);
                RunnerScreen.playSoundWithVolume("changescreen", 0.5f);

                if (runner.firstRun && runner.totalBallStars == 0) {
                    runner.stopMenuMusic();
                    // Стартуем уровень 0
                    runner.counter = 0;

                    runner.firstRun = false;
                    // firstRun is cleared and saved before switching, so this shortcut happens
                    // only once.
                    runner.saveAllSettings();

                    // Прямой переход (без старт-скрина)
                    game.changeScreen(ScreenManager.ScreenType.PLAY);
                    return;
                }
            }
        } else {
            firstFrame = false;
            // при первой заставке — если уже есть очки, показываем Shop раз
            if (runner.totalScore >= 200 && runner.firstShowMasks) {
                // The shop is shown at most once: firstShowMasks is cleared and saved right after.
                game.changeScreen(ScreenManager.ScreenType.SHOP);
                runner.hideBanner();

                runner.firstShowMasks = false;
                runner.saveAllSettings();
            }
        }
    }
}
