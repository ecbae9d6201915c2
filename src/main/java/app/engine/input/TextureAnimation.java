/*
 * Plays a TextureRegion sequence over time. Update adds delta and steps one frame per
 * frameDuration, forward or backward. Reaching the end either wraps to startFrame or stops on the
 * last or first frame, and each completed play is counted.
 */
package app.engine.input;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureAnimation {

  private TextureRegion[] frames;
  private float elapsed;
  private float frameDuration;
  private boolean looping = true;
  protected int startFrame = 0;

  private int frameIndex;
  private int playCount;
  private boolean playing = true;
  protected boolean reversed = false;

  private void advanceFrame() {
    elapsed -= frameDuration;
    if (reversed) {
      frameIndex--;
    } else frameIndex++;

    // Reversed play ends on reaching frame 0, so when looping, frame 0 is replaced by startFrame
    // at once; with 4 frames from index 3 the sequence is 3, 2, 1, then startFrame.
    if ((!reversed && frameIndex == frames.length) || (reversed && frameIndex <= 0)) {
      if (looping) {
        frameIndex = startFrame;
      } else if (reversed) {
        frameIndex = 0;
      } else frameIndex = frames.length - 1;
      playCount++;
      if (!looping) {
        playing = false;
      }
    }
  }

  public TextureRegion getKeyFrame() {
    if (frames != null) return frames[frameIndex];
    return null;
  }

  public int getFrameIndex() {
    return frameIndex;
  }

  public boolean isPlaying() {
    return playing;
  }

  public void setFrames(TextureRegion[] frames, float frameDuration) {
    setFramesAndStart(frames, frameDuration, false);
  }

  public void setFramesAndStart(TextureRegion[] frames, float frameDuration, boolean startFromEnd) {
    this.frames = frames;
    this.frameDuration = frameDuration;
    this.elapsed = 0;
    if (startFromEnd) {
      this.frameIndex = frames.length - 1;
    } else this.frameIndex = 0;

    this.playCount = 0;
  }

  public void setLooping(boolean looping, int startFrame) {
    this.looping = looping;
    this.startFrame = startFrame;
  }

  public void restart() {
    startAt(-1, false);
  }

  public void startAt(int frame, boolean reverse) {
    this.reversed = reverse;
    // A negative frame means the end matching the direction: the last frame when reversed, the
    // first otherwise. Elapsed time and playCount are kept.
    if (frame < 0) {
      if (reversed) {
        this.frameIndex = frames.length - 1;
      } else this.frameIndex = 0;
    } else this.frameIndex = frame;
    this.playing = true;
  }

  public void start(boolean reverse) {
    startAt(-1, reverse);
  }

  public void stop() {
    playing = false;
  }

  public int getPlayCount() {
    return playCount;
  }

  public void update(float delta) {
    // Guards the while loop below, which would never finish with a non-positive duration.
    if (frameDuration <= 0) return;
    if (!playing) return;
    elapsed += delta;
    // A long delta steps several frames in one call; leftover time carries into the next update.
    while (elapsed >= frameDuration) {
      advanceFrame();
    }
  }
}
