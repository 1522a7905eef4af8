/*
 * A one-shot six-frame explosion sprite placed at a point. It removes itself from the screen once
 * the animation has finished. Animation time advances only in draw while the screen state is 1, so
 * six frames at 0.04 s give about 0.24 s of drawn time.
 */
package com.talsavo.thecatapultgame.projectiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Explosion extends Actor{

	private LevelScreen screen;
	private Animation<TextureRegion> explodeAnimation;
	private float drawX, drawY, stateTime = 0;

	public Explosion(LevelScreen screen, float x, float y){

		this.screen = screen;
		// The sprite is drawn offset by 80 and 70 pixels so the frame sits around the given point.
		drawX = x - 80;
		drawY = y - 70;
		screen.placeActor(this, x, y);

		Array<TextureRegion> frames = new Array<TextureRegion>();

		for (int i = 0; i < 6; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("explode" + i)));
			explodeAnimation = new Animation<TextureRegion>(0.04f, frames);
		}

		frames.clear();

	}

	@Override
	public void act(float delta){

		// Removal happens on the first act after draw has pushed stateTime past the animation
		// length.
		if (explodeAnimation.isAnimationFinished(stateTime)) screen.removeActor(this);

	}

	@Override
	public void draw(Batch batch, float parentAlpha){

		if (screen.getState() == 1){

			stateTime += Gdx.graphics.getDeltaTime(); 

			super.draw(batch, parentAlpha);
			batch.draw(explodeAnimation.getKeyFrame(stateTime, false), 
					drawX, drawY);

		}

	}
}
