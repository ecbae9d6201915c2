/*
 * Splash screen shown while assets load. create builds the logo sprite, a progress-bar sprite and
 * two labels. update fades the logo in and sizes the bar from the asset loader's progress, and
 * render draws everything with the UI camera. After a fixed wait, and once the load queue is
 * empty, the screen either switches to the menu if everything loaded or exits the app. create must
 * run before update, because update uses the sprite and label it makes.
 */
package game.level;

import app.engine.input.ScreenManager;

import com.raldavik.mkenin.runner.RunnerScreen;

import ui.TextLabel;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class LogoScreen extends BaseScreen {

    Sprite logoSprite;
    Sprite sliderSprite;
    TextLabel loadingLabel;
    TextLabel percentLabel;
    /**
     * Logo alpha rises by 0.5 per second in update, so the fade-in takes two seconds and the value
     * is then clamped at 1.
     */
    private float fadeAlpha = 0;
    /**
     * Counts down in seconds. It starts at 3 and is reset to 1 once the load queue empties.
     */
    private float timer = 3;

    boolean loadingDone = false;

    public LogoScreen(ScreenManager game) {
        super(game);
    }

    public void dispose() {
      RunnerScreen.assets.disposeTexture("logo");
    }

    public void create() {

        // Takes a 1024x512 region starting 256 pixels down the logo texture and stretches it to
        // the full view width by 853 units.
        TextureRegion logoRegion = new TextureRegion(RunnerScreen.assets.getTexture("logo"), 0, 256,  1024, 512);
        logoSprite = new Sprite(logoRegion);
        logoSprite.setSize(RunnerScreen.viewWidth, 853);

        loadingLabel = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("loadingStr"));
        loadingLabel.setScale(0.55f);
        loadingLabel.setPosition(RunnerScreen.viewOffsetX, 80, Align.center);
        loadingLabel.setColor(com.badlogic.gdx.graphics.Color.WHITE);

        percentLabel = new TextLabel(RunnerScreen.arialFont, " ");
        percentLabel.setScale(0.3f);
        percentLabel.setPosition(RunnerScreen.viewOffsetX, 42,	 Align.center);

        percentLabel.setColor(com.badlogic.gdx.graphics.Color.BLACK);

        sliderSprite = new Sprite(RunnerScreen.assets.getTexture("slidermiddle"));
    }

    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // logoSprite is set only in create, so a frame rendered before create draws nothing but
        // the cleared screen.
        if (logoSprite != null) {
            batch.setProjectionMatrix(uiCamera.combined);
            batch.begin();
            logoSprite.setAlpha(fadeAlpha);
            logoSprite.draw(batch);
            sliderSprite.draw(batch);
            loadingLabel.draw(batch, 1.0f);
            percentLabel.draw(batch, 1.0f);

            batch.end();
        }
    }

    @Override
    public void update(float dt) {
        if (fadeAlpha < 1) {
            fadeAlpha += 0.5f * dt;
            if (fadeAlpha > 1) fadeAlpha = 1;
        }

        timer -= dt;
        // After the 3-second delay, loading is polled every frame until assets.isQueueEmpty() returns
        // true. A further 1-second timer then runs before the screen goes to the menu or exits.
        if (timer <= 0) {
            if (!loadingDone) {
                if (RunnerScreen.assets.isQueueEmpty()) {
                    loadingDone = true;
                    timer = 1;
                }
            }
            // This is tested again after the block above. On the frame the queue empties, timer
            // has just become 1, so the switch waits one more second.
            if (timer <= 0 && loadingDone) {
                if (RunnerScreen.assets.isAllLoaded()) {
                    RunnerScreen.assets.finishLoading();
                    RunnerScreen.assets.endLoadingPhase();
                    game.replaceScreen(ScreenManager.ScreenType.MENU);
                } else {
                    Gdx.app.exit();
                }
                // Returning here keeps the progress code below from running after the screen was
                // replaced or an exit was requested.
                return;
            }
        }

        try {
            // The bar is twice the progress value wide; for example, progress 50 gives a 100-unit
            // bar. It is re-centred at (viewOffsetX, 40) every frame, and the label shows the raw
            // progress value followed by a percent sign.
            sliderSprite.setSize(RunnerScreen.assets.getProgress() * 2, 50);
            sliderSprite.setCenter(RunnerScreen.viewOffsetX, 40);
            percentLabel.setText(RunnerScreen.assets.getProgress() + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
