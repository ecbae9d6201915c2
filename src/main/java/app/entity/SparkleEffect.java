/*
 * One-shot sparkle burst drawn at a fixed pixel position. Nine 128-pixel frames, cut from a 3x3
 * sheet, play once at 0.05 s each. Drawing stops once the animation completes a play.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class SparkleEffect extends BaseEntity {

    float posX;
    float posY;

    TextureRegion[] frames;

    boolean finished = false;

    float angle;

    public SparkleEffect(float posX, float posY, float radius, float yOffset, float angle) {
        // With no body, the base draw cannot be used. The radius argument becomes halfWidth and
        // the yOffset argument becomes halfHeight. The cull radius is the larger of the two plus
        // 64.
        super(null,radius,yOffset);

        this.posX = posX;
        this.posY = posY;
        this.angle =  angle;

        Texture texture = RunnerScreen.assets.getTexture("sparkle");
        int frameSize = 128;

        frames = new TextureRegion[9];
        int index = 0;

        // Slice the sheet based on the 3x3 grid
        for(int row = 0; row < 3; row++) {
            for(int column = 0; column < 3; column++) {
                // Frames run left to right within a row, then down, so index = row*3 + column.
                // Example: row 1, column 2 is frame 5 at pixel (256, 128).
                frames[index] = new TextureRegion(texture,
                        column * frameSize,
                        row * frameSize,
                        frameSize,
                        frameSize);
                index++;
            }
        }

        playFrames(frames,0.05f,false,true);
    }

    @Override
    public  void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        // Drawing happens only while play count is 0. finished turns true once play count exceeds
        // zero.
        if (animator.getPlayCount() == 0){
            if (posX - radius > regionRight || posY - radius > regionTop || posX + radius < regionLeft || posY + radius < regionBottom){
                return;
            }

            TextureRegion r = animator.getKeyFrame();
            batch.draw(r, posX - halfWidth, posY - halfHeight, halfWidth, halfHeight, width, height, 1,1,angle);
        }
        if (animator.getPlayCount() > 0){
            finished = true;
        } else {
            finished = false;
        }
    }
}
