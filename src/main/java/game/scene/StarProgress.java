/*
 * Star progress bar with the same sheet layout and scaling as GaugeBase, filled by calls to tap
 * and step. setRates splits maxWidth between the expected taps and steps and resets the bar to
 * empty, after loadSprites has computed maxWidth. The fill only grows toward targetWidth in
 * animate, and getStarCount turns the current width into a rating from 1 to 3.
 */
package game.scene;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;

import com.raldavik.mkenin.runner.RunnerScreen;

public class StarProgress {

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
	 * Like GaugeBase, layoutFill scales this in place and layoutMarker reads the new value.
	 */
	float padding = 31;
	float currentWidth = 0;
	float targetWidth = 0;
	float gainPerTap, gainPerStep;

	public StarProgress(float left, float bottom, float width, float height, int taps, int steps) {
		this.left = left;
		this.bottom = bottom;
		this.totalWidth = width;
		this.totalHeight = height;

		loadSprites();
		setRates(taps, steps);
	}

	void layoutCaps() {

		float scale = totalHeight / leftCap.getRegionHeight();
		float capWidth = 76 * scale;

		leftCap.setSize(capWidth, totalHeight);
		leftCap.setPosition(left, bottom);

		float middleX = totalWidth - capWidth*2;
		middle.setSize(middleX, totalHeight);
		middle.setPosition(left + capWidth, bottom);

		rightCap.setSize(capWidth, totalHeight);
		rightCap.setPosition(left + capWidth + middleX, bottom);

		float iconHeight = 256*scale*0.7f;
		icon.setSize(scale*254*0.7f, iconHeight);
		icon.setCenter(left + 15, bottom + totalHeight - iconHeight/2);
	}

	void layoutFill() {

		float scale = totalHeight / leftCap.getRegionHeight();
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
		marker.setPosition(left + totalWidth - padding - width, bottom + totalHeight / 2 - height / 2);
	}

	public int getStarCount() {
		float thirdOfTotal = maxWidth / 3f;
		// With maxWidth 300 the third is 100: width 0 gives 1 star (minimum), 195 gives 2.05,
		// which is 2 stars, and 300 gives 3.1, which is 3 stars. The +0.1 lets a width within a
		// tenth of a third below a boundary count as the next star.
		return (int) Math.max(1f, (currentWidth / thirdOfTotal) + 0.1f);
	}

	public void tap() {
		currentWidth += gainPerTap;
		// Widths within 0.05 of the maximum snap to full.
		if (currentWidth >= maxWidth - 0.05f) {
			currentWidth = maxWidth;
			// Full stops 6 units short of maxWidth, so the marker shows only once the fill
			// reaches that width.
			targetWidth = maxWidth - 6;
		} else {
			targetWidth = currentWidth;
		}
	}

	void loadSprites() {
		// Texture atlas of the gauge
		Texture sheet = RunnerScreen.assets.getTexture("starprogress");

		// Parts of the bar
		leftCap = new Sprite(sheet, 0, 0, 76, 124);
		middle = new Sprite(sheet, 76, 0, 81, 124);
		rightCap = new Sprite(sheet, 157, 0, 76, 124);

		// The icon in the gauge
		icon = new Sprite(sheet, 280, 0, 254, 256);

		//OffsetX: 234.000000 Y: 0.000000
		//Width: 8.000000 Height: 56.000000

		// The fill of the gauge, stretched to the current progress
		fill = new Sprite(sheet, 234, 0, 8, 56);

		//OffsetX: 242.000000 Y: 0.000000
		//Width: 37.000000 Height: 56.000000

		// Marker at the right end, drawn when the gauge is full
		marker = new Sprite(sheet, 242, 0, 37, 56);

		layoutCaps();
		layoutFill();
		layoutMarker();
	}

	public void draw(SpriteBatch batch) {
		leftCap.draw(batch);
		middle.draw(batch);
		rightCap.draw(batch);

		fill.draw(batch);

		// Uses >=, so the marker appears as soon as the fill reaches maxWidth − 6.
		if (currentWidth >= maxWidth && fill.getWidth() >= targetWidth)
			marker.draw(batch);

		icon.draw(batch);
	}

	public void setRates(int taps, int steps) {

		float thirdOfWidth = maxWidth/3f;
		float restWidth = maxWidth - thirdOfWidth;

		// With no taps, steps alone fill the bar; with no steps, taps alone fill it; otherwise
		// taps fill one third and steps the other two. For maxWidth 300, 5 taps and 20 steps, each
		// tap gives 20 and each step 10. If both are zero, float division gives an infinite
		// gainPerStep, so one step fills the bar.
		if (taps == 0) {
			gainPerStep = maxWidth / steps;
			gainPerTap = 0;
		} else if (steps == 0) {
			gainPerTap = (maxWidth / taps);
			gainPerStep = 0;
		} else {
			gainPerStep = restWidth / steps;
			gainPerTap = (thirdOfWidth / taps);
		}

		currentWidth = 0;
		targetWidth = 0;
		// Starts empty, unlike GaugeBase, which layoutFill leaves full.
		fill.setSize(0, barHeight);
	}

	public void step() {
		currentWidth += gainPerStep;
		if (currentWidth >= maxWidth - 0.05f) {
			currentWidth = maxWidth;
			// Same full state as tap, so either input can finish the bar.
			targetWidth = maxWidth - 6;
		} else {
			targetWidth = currentWidth;
		}
	}

	public void animate(float delta) {
		float width = fill.getWidth();

		// Only a growing branch exists; tap and step never lower currentWidth, so the fill never
		// needs to shrink.
		if (width < targetWidth) {
			float nw = width + delta*150;
			fill.setSize(nw > targetWidth ? targetWidth : nw, barHeight);
		}
	}
}
