/*
 * Horizontal gauge built from one texture sheet: left cap, stretchable middle, right cap, an icon,
 * a fill bar and an end marker. The constructor cuts the sheet into sprites and lays them out,
 * scaling atlas pixel sizes by totalHeight over the cap height, then calls the subclass's init.
 * Subclasses change currentWidth through adjustWidth, which sets targetWidth; animate then slides
 * the fill sprite toward targetWidth, and draw shows the marker once the gauge is full and the
 * fill has settled.
 */
package game.scene;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;

import com.raldavik.mkenin.runner.RunnerScreen;

public abstract class GaugeBase {

    float left;
    float bottom;
    float totalWidth, totalHeight;

    Sprite leftCap;
    Sprite middle;
    Sprite rightCap;

    Sprite icon;
    Sprite fill;
    Sprite marker;

    float barHeight;
    float maxWidth;
    /**
     * In atlas pixels until layoutFill replaces it with a scaled value; layoutMarker reads the
     * replaced value.
     */
    float padding = 31;
    float currentWidth = 0;
    float targetWidth = 0;

    public GaugeBase(String texAtlas, float left, float bottom, float width, float height) {
        this.left = left;
        this.bottom = bottom;
        this.totalWidth = width;
        this.totalHeight = height;

        loadSprites(texAtlas);
        // Runs inside the superclass constructor, before any field initializers or constructor
        // body of the subclass.
        init();
    }

    public abstract void init();

    void layoutCaps() {

        // For totalHeight 62 and getRegionHeight() of 124, scale is 0.5 and capWidth is 38.
        float scale = totalHeight / leftCap.getRegionHeight();
        float capWidth = 76 * scale;

        leftCap.setSize(capWidth, totalHeight);
        leftCap.setPosition(left, bottom);

        // The middle piece takes whatever width the two caps leave.
        float middleX = totalWidth - capWidth*2;
        middle.setSize(middleX, totalHeight);
        middle.setPosition(left + capWidth, bottom);

        rightCap.setSize(capWidth, totalHeight);
        rightCap.setPosition(left + capWidth + middleX, bottom);

        float iconHeight = 256*scale*0.7f;
        icon.setSize(scale*254*0.7f, iconHeight);
        // Icon centre is 15 units right of the left edge, with its top aligned to the gauge's top.
        icon.setCenter(left + 15, bottom + totalHeight - iconHeight/2);
    }

    void layoutFill() {

        float scale = totalHeight / leftCap.getRegionHeight();
        // Rewrites padding in place, so calling this twice would scale it twice. For totalHeight
        // 62 (scale 0.5): padding 17.5, maxWidth = totalWidth − 35, barHeight 28.
        padding = padding * scale + 2;
        maxWidth = totalWidth - (padding * 2);
        barHeight = 56 * scale;
        currentWidth = maxWidth;
        fill.setSize(maxWidth, barHeight);
        fill.setPosition(left + padding, bottom + totalHeight / 2 - barHeight / 2);
    }

    void layoutMarker() {

        float scale = totalHeight / leftCap.getRegionHeight();
        float height = 56 * scale;
        float width = 37 * scale;
        marker.setSize(width, height);
        // The marker's right edge meets the right end of a full fill, left + padding + maxWidth.
        marker.setPosition(left + totalWidth - padding - width, bottom + totalHeight / 2 - height / 2);
    }

    void adjustWidth(float difference) {
        currentWidth += difference;

        // Values within 0.01 of the maximum snap to full. targetWidth is kept 1 below maxWidth,
        // and draw shows the marker only when getWidth() equals targetWidth exactly.
        if (currentWidth >= maxWidth - 0.01f) {
            currentWidth = maxWidth;
            targetWidth = maxWidth - 1;
        } else
        if (currentWidth <= 0) {
            currentWidth = 0;
            targetWidth = 0;
        } else {
            targetWidth = currentWidth;
        }
    }

    void loadSprites(String texAtlas) {
        // Texture atlas of the gauge
        Texture sheet = RunnerScreen.assets.getTexture(texAtlas);

        // Parts of the bar
        leftCap = new Sprite(sheet, 0, 0, 76, 124);
        middle = new Sprite(sheet, 76, 0, 81, 124);
        rightCap = new Sprite(sheet, 157, 0, 76, 124);

        // The icon in the gauge
        icon = new Sprite(sheet, 280, 0, 254, 256);

        //OffsetX: 234.000000 Y: 0.000000
        //Width: 8.000000 Height: 56.000000

        // The fill of the gauge, stretched to the current value
        fill = new Sprite(sheet, 234, 0, 8, 56);

        //OffsetX: 242.000000 Y: 0.000000
        //Width: 37.000000 Height: 56.000000

        // Marker at the right end, drawn when the gauge is full
        marker = new Sprite(sheet, 242, 0, 37, 56);

        // Order matters: layoutFill must run before layoutMarker, because the marker position uses
        // the rescaled padding.
        layoutCaps();
        layoutFill();
        layoutMarker();
    }

    public void draw(SpriteBatch batch) {
        leftCap.draw(batch);
        middle.draw(batch);
        rightCap.draw(batch);

        fill.draw(batch);

        // The exact equality holds once animate has clamped the fill to targetWidth, so the marker
        // stays hidden while the fill is still moving.
        if (currentWidth >= maxWidth && fill.getWidth() == targetWidth)
            marker.draw(batch);

        icon.draw(batch);
    }

    public void animate(float delta) {
        float width = fill.getWidth();

        if (width < targetWidth) {
            // Moves 150 units per unit of delta, for example 2.4 units at delta 0.016, and clamps
            // at targetWidth so the fill never overshoots.
            float nw = width + delta*150;
            fill.setSize(nw > targetWidth ? targetWidth : nw, barHeight);
        } else
        if (width > targetWidth) {
            float nw = width - delta*150;
            fill.setSize(nw < targetWidth ? targetWidth : nw, barHeight);
        }
    }
}
