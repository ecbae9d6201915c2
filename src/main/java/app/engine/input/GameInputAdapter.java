/*
 * Feeds libGDX keyboard and touch events into the static InputState tables. Keys are written to
 * all four pads through setAll. Each touch pointer index is treated as its own pad and gets a
 * position in camera world coordinates. Key handlers return false so the event is not consumed,
 * while touch handlers return true.
 */
package app.engine.input;

import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

public class GameInputAdapter extends InputAdapter {
	OrthographicCamera viewport;
	/**
	 * touchDown and touchUp use this camera to turn screen pixels into world units.
	 */
	public GameInputAdapter(OrthographicCamera vp) {
		viewport = vp;
	}
	
	
	@Override
	public boolean keyDown(int keycode) {
		// Maps BACK, Z, DPAD_LEFT, DPAD_RIGHT and X to slots 3, 0, 1, 2 and K_KEY1. keyUp() must
		// mirror this mapping with false.
		if (keycode == Keys.BACK) {			
			InputState.setAll(3, true);
		}
		if (keycode == Keys.Z) {			
			InputState.setAll(0, true);
		}
		if (keycode == Keys.DPAD_LEFT) {
			InputState.setAll(1, true);
		}
		if (keycode == Keys.DPAD_RIGHT) {
			InputState.setAll(2, true);
		}
		if (keycode == Keys.X) {
			InputState.setAll(InputState.K_KEY1, true);
		}
		return false;
	}

	
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {	
		Vector3 touchPos = viewport.unproject(new Vector3(x, y, 0));
		// Pointers at or past the pad count are ignored. The position is stored after conversion
		// through viewport.unproject.
		if (pointer < InputState.count()) {
			InputState.setPosition(pointer,touchPos.x, touchPos.y);
			// Only the touch slot is cleared, and the release point stays stored as the pad's
			// position.
			InputState.setCurrent(pointer, InputState.K_TOUCH, false);			
		}
		
		return true;
	}

	
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {		
		
		Vector3 touchPos = viewport.unproject(new Vector3(x, y, 0));
		if (pointer < InputState.count()) {
			InputState.setPosition(pointer, touchPos.x, touchPos.y);
			InputState.setCurrent(pointer, InputState.K_TOUCH, true);
		}
		return true;
	}

	
	
	/**
	 * Drags do not update the stored position, so it keeps the touchDown point until touchUp.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.BACK) {			
			InputState.setAll(3, false);			
		}
		if (keycode == Keys.Z) {			
			InputState.setAll(0, false);
		}
		if (keycode == Keys.DPAD_LEFT) {
			InputState.setAll(1, false);
		}
		if (keycode == Keys.DPAD_RIGHT) {
			InputState.setAll(2, false);
		}
		if (keycode == Keys.X) {
			InputState.setAll(InputState.K_KEY1, false);
		}
		return false;
	}
}
