/*
 * Holds static per-pad input tables shared by all callers: four pads, each with six boolean slots
 * and one position. Slots run from 0 to 5, with 4 for touch and 5 for K_KEY1. Event code writes
 * only currentKeys, and savePrevious copies it into previousKeys. The edge queries compare the two
 * tables, so a press reads as just pressed only until the next savePrevious.
 */
package app.engine.input;

import com.badlogic.gdx.math.Vector2;

/**
 * class implemented to support Input from multiple devices.
 */
public abstract class InputState {
	static Vector2[] positions = new Vector2[4];
	public final static int K_TOUCH = 4;
	public final static int K_KEY1 = 5;
	/**
	 * A width of K_KEY1 + 1 makes K_KEY1 the highest valid slot index.
	 */
	public static boolean[][] currentKeys = new boolean[4][K_KEY1 + 1];
	public static boolean[][] previousKeys = new boolean[4][K_KEY1 + 1];
	
	static {	
		positions[0] = new Vector2();
		positions[1] = new Vector2();
		positions[2] = new Vector2();
		positions[3] = new Vector2();
	}

	public static int count() {
		return positions.length;
	}

	public static Vector2 getPosition(int pad) {
		return positions[pad];
	}

	public static boolean isJustPressedOnAnyPad(int key) {
		return( isJustPressed(0,key)||
				isJustPressed(1,key)||
				isJustPressed(2,key)||
				isJustPressed(3,key));
	}
	
	/**
	 * Example: current true and previous false is a press since the last savePrevious; true in
	 * both tables is isHeld instead.
	 */
	public static boolean isJustPressed(int pad, int key) {
		return currentKeys[pad][key] && !previousKeys[pad][key];
	}

	public static boolean isHeld(int pad, int key) {
		return currentKeys[pad][key] && previousKeys[pad][key];
	}

	public static boolean isJustReleased(int pad, int key) {
		return !currentKeys[pad][key] && previousKeys[pad][key];
	}

	public static void setCurrent(int pad, int key, boolean down) {
		currentKeys[pad][key] = down;
	}
	public static void setAll(int key, boolean down) {
		setCurrent(0,key,down);
		setCurrent(1,key,down);
		setCurrent(2,key,down);
		setCurrent(3,key,down);
	}

	public static void setPosition(int pad, float x, float y) {
		positions[pad].x = x;
		positions[pad].y = y;
	}

	public static void savePrevious() {
		System.arraycopy(currentKeys[0], 0, previousKeys[0], 0, K_KEY1 + 1);
		System.arraycopy(currentKeys[1], 0, previousKeys[1], 0, K_KEY1 + 1);
		System.arraycopy(currentKeys[2], 0, previousKeys[2], 0, K_KEY1 + 1);
		System.arraycopy(currentKeys[3], 0, previousKeys[3], 0, K_KEY1 + 1);
	}
}
