package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class SparkleEffect extends BaseEntity {

    float posX;
    float posY;

    TextureRegion[] frames;

    boolean animating = false;

    float angle;

    public SparkleEffect(float posX, float posY, float radius, float yOffset, float angle) {
        // No body is given, so draw is overridden to use posX/posY. halfWidth is radius and
        // halfHeight is yOffset.
        super(null,radius,yOffset);

        this.posX = posX;
        this.posY = posY;
        this.angle =  angle;

        Texture texture = RunnerScreen.assets.getTexture("sparkle");
        int frameSize = 128;

        TextureRegion[] tempFrames = new TextureRegion[9];
        int index = 0;

        // Slice the sheet based on the 3x3 grid
        for(int odd = 0; odd < 3; odd++) {
            for(int even = 0; even < 3; even++) {
                // Slicing is row-major: index = row*3 + column. Example: frame 5 is row 1, column
                // 2, at x 256, y 128.
                tempFrames[index] = new TextureRegion(texture,
                        even * frameSize,
                        odd * frameSize,
                        frameSize,
                        frameSize);
                index++;
            }
        }
        frames = tempFrames;

        playFrames(frames,0.05f,false,true);
    }

    @Override
    public  void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        // Drawing happens only while play count is 0. animating turns true once play count exceeds
        // zero.
        if (animator.getPlayCount() == 0){
            if (posX - radius > regionRight || posY - radius > regionTop || posX + radius < regionLeft || posY + radius < regionBottom){
                return;
            }

            TextureRegion r = animator.getKeyFrame();
            batch.draw(r, posX - halfWidth, posY - halfHeight, halfWidth, halfHeight, width, height, 1,1,angle);
        }
        if (animator.getPlayCount() > 0){
            animating = true;
        } else {
            animating = false;
        }
    }
}
