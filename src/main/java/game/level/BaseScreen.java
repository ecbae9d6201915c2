/*
 * Shared base for the game's screens. The constructor reads the runner, sprite batch and both
 * cameras from the ScreenManager once, so every subclass draws through the runner's shared
 * objects. Subclasses must implement create, render, update and dispose. Pause, resume and resize
 * do nothing unless a subclass overrides them.
 */
package game.level;

import app.engine.input.ScreenManager;

import com.raldavik.mkenin.runner.RunnerScreen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;

public abstract class BaseScreen {

    protected ScreenManager game;
    protected RunnerScreen runner;
    protected SpriteBatch batch;
    // Камеры, полученные от runner
    protected OrthographicCamera worldCamera, uiCamera;

    /**
     * Reads the runner's batch and cameras a single time here, so these fields keep whatever those
     * getters returned at construction.
     */
    protected BaseScreen(ScreenManager game) {
        this.game        = game;
        this.runner      = game.getGame();
        this.batch       = runner.getBatch();
        this.worldCamera = runner.getWorldCamera();
        this.uiCamera    = runner.getUiCamera();
    }

    // Вспомогательный метод для доступа к текстурам из наследников
    public Texture loadTexture(String name) {
        return runner.getTexture(name);
    }

    public abstract void dispose();

    public void pause() {

    }

    public void resume() {

    }

    public void resize(int width, int height) {

    }

    public abstract  void create();
    public abstract void render();
    public abstract void update(float dt);

}
