/*
 * One-shot smoke puff drawn at a fixed pixel position instead of following a body. The first row
 * of the smoke sheet, cut into 128-pixel frames, plays once at 0.04 s per frame. Callers poll
 * isFinished after draw to know when the puff is done.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class SmokeEffect extends BaseEntity {

    float posX;
    float posY;

    TextureRegion[] frames;

    boolean finished = false;

    float angle;

    public SmokeEffect(float posX, float posY, float radius, float yOffset, float angle) {
        // No body is passed, so the base draw cannot be used. halfWidth becomes 0.8 of the radius,
        // the yOffset argument becomes halfHeight, and the cull radius is the larger of the two
        // plus 64.
        super(null,radius*0.8f,yOffset);

        this.posX = posX;
        this.posY = posY;
        this.angle =  angle;

        Texture texture = RunnerScreen.assets.getTexture("smoke");

        frames = TextureRegion.split(texture,128,128)[0];

        playFrames(frames,0.04f,false,true);
    }

    @Override
    public  void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        // Drawing happens only while play count is 0. Once it exceeds zero nothing is drawn, and
        // finished turns true, which isFinished reports.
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

    public boolean isFinished() {
        return finished;
    }

}
