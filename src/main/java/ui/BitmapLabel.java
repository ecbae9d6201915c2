/*
 * Draws one string of a shared BitmapFont straight into a Batch, with its own scale, colour and
 * rotation. Because the font is shared, measuring and drawing each set the font's scale only for
 * their own call and restore it after. Drawing does the same with the font's colour. Setters that
 * change size or anchor call refresh, which measures the text into the GlyphLayout and turns
 * anchor plus alignment into the point the font draws from.
 */
package ui;

import app.entity.EnemyBehavior;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;

/**
 * A line of text drawn straight into a batch in a shared bitmap font, at its own scale, colour and
 * rotation. The position is an anchor that the text is aligned to (centred unless an alignment is
 * given). It is also an entity, so a level can keep one in its layers.
 */
public class BitmapLabel extends EnemyBehavior {

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private final Color color = new Color(Color.WHITE);
    private final Matrix4 savedTransform = new Matrix4();
    private final Matrix4 rotated = new Matrix4();
    private String text;
    private float scale = 1;
    private float rotation = 0;
    private float x, y;
    private int align = Align.center;
    /** Where the font draws from: the top left of the aligned text. */
    private float drawX, drawY;

    public BitmapLabel(BitmapFont font, String text) {
        this.font = font;
        this.text = text;
        refresh();
    }

    public void setText(String text) {
        this.text = text;
        refresh();
    }

    public String getText() {
        return text;
    }

    public void setScale(float scale) {
        this.scale = scale;
        refresh();
    }

    public float getScale() {
        return scale;
    }

    public void setPosition(float x, float y) {
        setPosition(x, y, align);
    }

    public void setPosition(float x, float y, int align) {
        this.x = x;
        this.y = y;
        this.align = align;
        refresh();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public void setColor(Color c) {
        color.set(c);
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    /** Measures the text at the current scale again and places it against the anchor. */
    public void refresh() {
        float oldX = font.getData().scaleX, oldY = font.getData().scaleY;
        // A zero scale is never set on the font; the label then counts as zero size and draws
        // nothing.
        if (scale != 0) font.getData().setScale(scale);
        layout.setText(font, text);
        font.getData().setScale(oldX, oldY);
        float w = scale != 0 ? layout.width : 0, h = scale != 0 ? layout.height : 0;
        // Example: width 100 at anchor x 50 gives drawX 0 when centred, 50 when left-aligned and
        // -50 when right-aligned.
        if (Align.isLeft(align)) drawX = x;
        else if (Align.isRight(align)) drawX = x - w;
        else drawX = x - w / 2;
        // The font draws downward from drawY, so a bottom anchor raises drawY by the height. With
        // y 20 and height 30, bottom gives 50 and centre gives 35.
        if (Align.isTop(align)) drawY = y;
        else if (Align.isBottom(align)) drawY = y + h;
        else drawY = y + h / 2;
    }

    public void draw(Batch batch) {
        drawWithAlpha(batch, 1);
    }

    /** Draws the text with its colour's alpha multiplied by the given one. */
    public void drawWithAlpha(Batch batch, float alpha) {
        if (scale == 0 || text == null || text.isEmpty()) return;
        float oldX = font.getData().scaleX, oldY = font.getData().scaleY;
        // Copied, because the font's colour object is the one setColor below changes.
        Color oldColor = new Color(font.getColor());
        font.getData().setScale(scale);
        // The alpha argument is clamped to 0..1 before multiplying: colour alpha 0.8 with alpha
        // 1.5 gives 0.8, and with 0.5 gives 0.4.
        font.setColor(color.r, color.g, color.b, color.a * Math.max(0, Math.min(1, alpha)));
        if (rotation != 0) {
            savedTransform.set(batch.getTransformMatrix());
            // Rotates about the anchor (x, y), not the draw point. The matrix moves the anchor to
            // the origin, turns about z by the degrees and moves it back, all on top of the
            // batch's current transform.
            rotated.set(savedTransform).translate(x, y, 0).rotate(0, 0, 1, rotation).translate(-x, -y, 0);
            batch.setTransformMatrix(rotated);
            font.draw(batch, text, drawX, drawY);
            // Put back at once so later sprites in the batch are not rotated.
            batch.setTransformMatrix(savedTransform);
        } else {
            font.draw(batch, text, drawX, drawY);
        }
        font.setColor(oldColor);
        font.getData().setScale(oldX, oldY);
    }
}
