/*
 * A scene2d Label in a white bitmap font style whose actor size tracks its preferred size. The
 * constructor and every font scale change resize it, and setScale is routed to the font scale.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * A scene2d text actor in one bitmap font. Its bounds are the text's size at the current font
 * scale, and the text stays centred in them, so positions given with an alignment hold when the
 * text or the scale changes.
 */
public class TextLabel extends Label {

    public TextLabel(BitmapFont font, String text) {
        super(text, new LabelStyle(font, Color.WHITE));
        setAlignment(Align.center);
        setSize(getPrefWidth(), getPrefHeight());
    }

    /** A Label ignores the actor scale when it draws, so the scale is applied to the font. */
    @Override
    public void setScale(float scale) {
        setFontScale(scale);
    }

    @Override
    public void setFontScale(float scale) {
        super.setFontScale(scale);
        // Resized after the super call, since that is what changes the preferred size.
        setSize(getPrefWidth(), getPrefHeight());
    }

    /** Replaces the text, as the popup of a gain shows it. */
    public void showText(String text) {
        setText(text);
        setVisible(true);
    }
}
