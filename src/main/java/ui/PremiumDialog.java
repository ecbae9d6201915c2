/*
 * A scene2d Group that lays out an offer from Image and TextLabel actors. The constructor builds
 * the full-size shade, the fixed-size panel and one text line per string. The add methods then
 * place buttons on the panel, so they need a built dialog, and each call adds another button and
 * label pair. Every position is worked out from the panel's placed corner.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerScreen;

import java.util.List;

/**
 * The offer to remove ads: a dimmed screen with a panel that shows the offer's text lines, a
 * restore button on the left and a buy button on the right. A tap on the dimmed part outside the
 * panel closes it.
 */
public class PremiumDialog extends Group {

    private static final float PANEL_WIDTH = 1134.49f, PANEL_HEIGHT = 810.35f;
    private static final float BUTTON_WIDTH = 428.33f, BUTTON_HEIGHT = 115.76f;

    private final Image panel;

    public PremiumDialog(List<String> lines, RunnerScreen runner) {
        setSize(RunnerScreen.viewWidth, 853);

        Image shade = new Image(RunnerScreen.assets.getTexture("fadeback"));
        shade.setSize(getWidth(), getHeight());
        shade.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // remove detaches the whole dialog. Taps on the panel or buttons hit those actors,
                // which lie above the shade, so they don't close it.
                remove();
            }
        });
        addActor(shade);

        panel = new Image(RunnerScreen.assets.getTexture("panel"));
        panel.setSize(PANEL_WIDTH, PANEL_HEIGHT);
        panel.setPosition(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY, Align.center);
        addActor(panel);

        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                TextLabel line = new TextLabel(RunnerScreen.arialFont, lines.get(i));
                line.setFontScale(0.85f);
                line.setColor(Color.BLACK);
                // Lines step down 8% of the panel height from 77%. The third line (i = 2) is
                // centred at 61%, about 494 units above the panel's bottom.
                line.setPosition(panel.getX() + PANEL_WIDTH / 2,
                        panel.getY() + PANEL_HEIGHT * (0.77f - i * 0.08f), Align.center);
                addActor(line);
            }
        }
    }

    public void addRestoreButton(String label, ClickListener listener) {
        addButton(label, listener, panel.getX() + PANEL_WIDTH * 0.27f);
    }

    public void addBuyButton(String label, ClickListener listener) {
        addButton(label, listener, panel.getX() + PANEL_WIDTH * 0.73f);
    }

    private void addButton(String label, ClickListener listener, float centerX) {
        // Both buttons sit 18% up the panel, about 146 units. Restore is centred at 27% of its
        // width (about 306) and buy at 73% (about 828).
        float centerY = panel.getY() + PANEL_HEIGHT * 0.18f;
        Image button = new Image(RunnerScreen.assets.getTexture("panelButton"));
        button.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        button.setPosition(centerX, centerY, Align.center);
        button.addListener(listener);
        addActor(button);

        TextLabel text = new TextLabel(RunnerScreen.arialFont, label);
        text.setFontScale(0.85f);
        text.setPosition(centerX, centerY, Align.center);
        // The label lies over the button; with touches off, taps pass through to the button's
        // listener.
        text.setTouchable(Touchable.disabled);
        addActor(text);
    }
}
