/*
 * Draws a scrolling scenery backdrop made of 24 positioned sprites, plus separate sky, planet and
 * sun sprites that never move. The constructor fills slots 0–1 with far mountains, 2–3 with mid
 * ground, 4–10 with rocks, 11–14 with trees, 15–17 with grass and 18–23 with craters and ground
 * rocks. draw paints the fixed sprites first and then the slots in index order, so higher slots
 * cover lower ones. scrollTo shifts each slot by the scroll change divided by that slot's parallax
 * factor and wraps slots that leave the view. All sizes and positions read static values from
 * RunnerScreen, which must be set before construction.
 */
package game.scene;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import com.raldavik.mkenin.runner.RunnerScreen;

import java.util.Iterator;
import java.util.Random;

/**
 * Parallax background (sky, sun, planet, mountains, rocks, trees, grass) for the game screen.
 */
public class Background {

    Sprite[] layers;
    /**
     * Sentinel meaning no scroll seen yet; the first scrollTo adopts its argument as the baseline,
     * so nothing moves on that call.
     */
    float lastScroll = -10000;
    /**
     * Indexed like layers: mountains move at 1/24 of the scroll, mid ground at 1/16, and every
     * other slot at 1/9.
     */
    float[] parallaxFactors = new float[] { 24, 24, 16, 16, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 };
    /**
     * Drawn after all layers and moved with the last parallax factor, 9.
     */
    Array extraSprites = new Array();

    Sprite sky;
    Sprite sun;
    Sprite planet;

    public Background() {
        super();
        TextureRegion txFlatColor = new TextureRegion(RunnerScreen.assets.getTexture("sky"));
        // Must exist before the add* calls below, which write into it; their ranges together cover
        // all 24 slots, so draw and scrollTo meet no null entry.
        layers = new Sprite[24];

        addFarMountains(0);
        addMidGround(2);
        addMidgroundRocks(4);
        addForestTrees(11);
        addGrass(15);
        addGroundDetails(18);

        sky = new Sprite(txFlatColor);
        // Sky starts at viewOffsetY and is 1.2 times that value tall.
        sky.setSize(RunnerScreen.viewWidth, RunnerScreen.viewOffsetY * 1.2f);
        sky.setPosition(0, RunnerScreen.viewOffsetY);

        sun = new Sprite(RunnerScreen.assets.getTexture("sun"));
        float sunSize = 426.5f;
        sun.setSize(sunSize, sunSize);
        sun.setCenter(341.2f, 710.8333f);

        planet = new Sprite(RunnerScreen.assets.getTexture("planet"));
        float planetWidth = 682.4f;
        planet.setSize(planetWidth, 487.4286f);
        planet.setPosition(RunnerScreen.viewOffsetX, 341.2f);

        float ratio = RunnerScreen.aspectRatio;
        Random rand = new Random();
        int cloudCount = rand.nextInt(100);
    }

    void addGroundDetails(int offset) {
        float craterY = RunnerScreen.viewOffsetY / 2f;
        if (RunnerScreen.aspectRatio < 1.5) {
            craterY = RunnerScreen.viewOffsetY / 2f;
        }

        boolean flipX = false;
        for (int i=0; i < 4; i++) {
            Texture tex = RunnerScreen.assets.getTexture("ground_crater");

            float ratio = tex.getWidth() / (float)tex.getHeight();
            layers[offset + i] = new Sprite(tex);
            // Each crater is smaller than the one before: i = 0 gives 213.25, i = 1 gives about
            // 181.5, i = 2 about 158.0 and i = 3 about 139.8; the height keeps the texture's
            // aspect ratio.
            float craterSize = 853 / (4+(0.7f*i));
            layers[offset + i].setSize(craterSize, craterSize/ratio);
            // Each crater sits 0.8·viewOffsetX further right and a third of its own size lower
            // than the base height.
            layers[offset + i].setPosition(RunnerScreen.viewOffsetX * i * 0.8f, craterY - ((craterSize / 3)*i));
            // flipX alternates false, true, false, true, so neighbouring craters are mirrored.
            layers[offset + i].flip(flipX, false);

            flipX = !flipX;
        }

        for (int i=4; i < 6; i++) {
            // i = 4 and 5 load ground_rock_1 and ground_rock_2.
            Texture tex = RunnerScreen.assets.getTexture("ground_rock_" + (i - 3));

            float ratio = tex.getWidth() / (float)tex.getHeight();
            layers[offset + i] = new Sprite(tex);
            float rockSize = 853/3f;
            layers[offset + i].setSize(rockSize, rockSize/ratio);
            // x lands at 0.6 and 2.2 times viewOffsetX; y drops by about 71.1 and 142.2 below
            // craterY.
            layers[offset + i].setPosition((RunnerScreen.viewOffsetX * (i-4) * 1.6f) + RunnerScreen.viewOffsetX * 0.6f,
                    craterY - ((853 / 12f)*(i-3)));
        }
    }

    void addFarMountains(int offset) {
        float craterY = RunnerScreen.viewOffsetY * 0.80f;
        if (RunnerScreen.aspectRatio < 1.5) {
            craterY = RunnerScreen.viewOffsetY * 0.80f;
        }

        for (int i=0; i < 2; i++) {
            Texture tex = RunnerScreen.assets.getTexture("far_mountains");

            float ratio = tex.getWidth() / (float)tex.getHeight();
            layers[offset + i] = new Sprite(tex);
            float margin = 1;
            layers[offset + i].setSize(RunnerScreen.viewWidth, RunnerScreen.viewWidth/ratio);
            // The second copy starts at viewWidth − 1, overlapping the first by one unit.
            layers[offset + i].setPosition((RunnerScreen.viewWidth * i) - margin * i, craterY);
        }
    }

    void addMidgroundRocks(int offset) {
        float rockY = RunnerScreen.viewOffsetY / 1.5f;
        if (RunnerScreen.aspectRatio < 1.5) {
            rockY = RunnerScreen.viewOffsetY / 1.4f;
        }

        int startPos = 100;

        for (int i=0; i < 7; i++) {
            Texture tex = RunnerScreen.assets.getTexture("midground_rock_" + (i+1));

            layers[offset + i] = new Sprite(tex);
            // Texture width and height are ints, so each third is truncated before it becomes a
            // float size.
            layers[offset + i].setSize((tex.getWidth() / 3), tex.getHeight() / 3);
            layers[offset + i].setPosition(startPos - i, rockY);

            // Accumulates the same third passed to setSize, and each rock is also shifted by -i.
            startPos += tex.getWidth() / 3;
        }
    }

    void addForestTrees(int offset) {
        float treeY = RunnerScreen.viewOffsetY / 1.4f;
        if (RunnerScreen.aspectRatio < 1.5) {
            treeY = RunnerScreen.viewOffsetY / 1.3f;
        }

        // Unseeded, so tree spacing changes with every Background created.
        Random rand = new Random();

        float startPos = 100;

        for (int i=0; i < 4; i++) {
            Texture tex = RunnerScreen.assets.getTexture("foreground_tree_" + (i+1));

            float width = tex.getWidth();
            float height = tex.getHeight();
            layers[offset + i] = new Sprite(tex);
            // Quarter size with integer division, then mirrored horizontally.
            layers[offset + i].setSize((tex.getWidth() / 4), tex.getHeight() / 4);
            layers[offset + i].setPosition(startPos - i, treeY);
            layers[offset + i].flip(true, false);

            // tex.getWidth() must be positive, or nextInt throws IllegalArgumentException.
            startPos += (tex.getWidth() / 4f) + rand.nextInt(tex.getWidth());
        }
    }

    void addGrass(int offset) {
        TextureRegion txGround = new TextureRegion(RunnerScreen.assets.getTexture("foreground_grass"));

        for (int i=0; i < 3; i++) {
            layers[offset + i] = new Sprite(txGround);
            float margin = 1;
            // Three copies, each two thirds of the view wide, at x = 0, viewWidth/1.5 − 1 and
            // 2·viewWidth/1.5 − 2, all below the origin at −viewOffsetY/2.1.
            layers[offset + i].setSize(RunnerScreen.viewWidth / 1.5f, RunnerScreen.viewWidth / 1.5f / RunnerScreen.aspectRatio);
            layers[offset + i].setPosition((RunnerScreen.viewWidth * i / 1.5f) - margin * i, -RunnerScreen.viewOffsetY / 2.1f);
        }
    }

    void addMidGround(int offset) {
        float workY = RunnerScreen.viewOffsetY / 2.6f;
        if (RunnerScreen.aspectRatio < 1.5) {
            workY = RunnerScreen.viewOffsetY / 2.4f;
        }

        Texture tex = RunnerScreen.assets.getTexture("mid_ground");

        float ratio = tex.getWidth() / (float)tex.getHeight();
        layers[offset + 0] = new Sprite(tex);
        float margin = 0;
        layers[offset + 0].setSize(RunnerScreen.viewWidth, RunnerScreen.viewWidth/ratio);
        layers[offset + 0].setPosition((RunnerScreen.viewWidth * 0) - margin * 0, workY);

        Texture tex2 = RunnerScreen.assets.getTexture("mid_ground");

        float ratio2 = tex2.getWidth() / (float) tex2.getHeight();
        layers[offset + 1] = new Sprite(tex2);
        float margin2 = 1;
        layers[offset + 1].setSize(RunnerScreen.viewWidth, RunnerScreen.viewWidth/ratio2);
        // Like the mountains, the second copy starts one unit before the first ends.
        layers[offset + 1].setPosition((RunnerScreen.viewWidth * 1) - margin2 * 1, workY);

    }

    public void draw(SpriteBatch batch) {
        // Fixed sprites go first so every layer is drawn on top of them.
        sky.draw(batch);
        planet.draw(batch);
        sun.draw(batch);

        for (int i=0; i < layers.length; i++) {
            layers[i].draw(batch);
        }

        for (Iterator it = extraSprites.iterator(); it.hasNext(); ) {
            ((Sprite)it.next()).draw(batch);
        }

        // Leaves the batch tint at white for whatever is drawn after the background.
        batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    }

    public void scrollTo(float limitX, float scroll) {
        if (lastScroll == -10000) lastScroll = scroll;

        float delta = scroll - lastScroll;

        // When scroll has not changed there is nothing to do, and lastScroll stays as it is.
        if (scroll != lastScroll) {

            // Move each layer by its parallax factor and wrap layers that left the screen to the other side
            if (delta > 0) {
                for (int i = 0; i < layers.length; i++) {
                    // A larger scroll moves layers left; for a delta of 18, a factor 9 slot moves
                    // 2 units and a factor 24 slot 0.75 units.
                    layers[i].translate(-delta / parallaxFactors[i], 0);

                    // Wrapping is tested once per call, so a layer is moved by at most one jump
                    // each time.
                    if (layers[i].getX() + layers[i].getWidth() <= 0) {
                        // The shift is viewWidth + getWidth() - 1. The opposite branch adds +1, mirroring
                        // the one-unit margin.
                        layers[i].translate(RunnerScreen.viewWidth + layers[i].getWidth() - 1, 0);
                    }
                }
            } else {
                for (int i = 0; i < layers.length; i++) {
                    layers[i].translate(-delta / parallaxFactors[i], 0);

                    if (layers[i].getX() > RunnerScreen.viewWidth) {
                        // Places the layer's x at 1 − width, just left of the view with a one-unit
                        // overlap.
                        layers[i].translate(-(layers[i].getX() + layers[i].getWidth()) + 1, 0);
                    }
                }
            }
            for (Iterator it = extraSprites.iterator(); it.hasNext(); ) {
                ((Sprite)it.next()).translate(-delta / parallaxFactors[parallaxFactors.length-1], 0);
            }

            // Updated only after the layers have moved, so the next delta is measured from the
            // position just applied.
            lastScroll = scroll;
        }
    }
}
