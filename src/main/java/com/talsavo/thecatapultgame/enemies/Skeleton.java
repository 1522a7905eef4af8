/*
 * A walking melee enemy backed by a Box2D circle body, which stays inactive and undrawn until the
 * player comes within 1300 pixels on x, then walks left at a fixed speed. Callers switch it into
 * ATTACK through setTarget. Each finished attack animation lands one hit and then returns it to
 * walking, or starts another swing if the player is still in range. Once life reaches zero it
 * plays the death animation, leaves a TileMarker, destroys its body and removes itself. Animation
 * time advances in draw, not act, so death and attack timing depend on frames being drawn.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Skeleton extends AbstractEnemy{

	private World world;
	private Body body;
	private TextureRegion lifeBar;
	private final int typeId = 10;
	private LevelScreen screen;
	/**
	 * Horizontal speed in Box2D units per second; walk applies it negated, so the skeleton always
	 * moves toward smaller x.
	 */
	private final float walkSpeed = 0.65f;
	private float startX, startY;
	private final float attackPower = 10;
	private float life, healthBarWidth;
	/**
	 * activated gates all drawing; removed keeps the body from being destroyed twice once the
	 * death animation has ended.
	 */
	private boolean activated = false, dead, removed;
	/**
	 * Shared animation clock, reset to 0 on each state change so the new animation starts from its
	 * first frame.
	 */
	private float stateTime;
	public enum SkeletonState {WALKING, ATTACK, DIE};
	public SkeletonState state;
	private Animation<TextureRegion> walkAnimation, attackAnimation, dieAnimation;
	private boolean targetInRange;
	private AttackCat target;
	private boolean attacking = false; 

	public Skeleton (LevelScreen levelScreen, float startX, float startY){

		super(levelScreen, startX, startY);

		this.startX = startX;
		this.startY = startY;
		screen = levelScreen;
		world = screen.getWorld();
		target = screen.getPlayer();
		targetInRange = false;
		healthBarWidth = 32;;
		life = 10;
		lifeBar = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

		// create walking animation
		Array<TextureRegion> frames = new Array<TextureRegion>();

		for (int i = 0; i < 5; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("skeletonWalk" + i)));
			walkAnimation = new Animation<TextureRegion>(0.1f, frames);
		}	

		frames.clear();

		// create attack animation
		for (int i = 0; i < 5; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("skeletonAttack" + i)));
			attackAnimation = new Animation<TextureRegion>(0.1f, frames);
		}	    

		frames.clear();

		// create death animation
		for (int i = 0; i < 9; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
			dieAnimation = new Animation<TextureRegion>(0.03f, frames);
		}		

		frames.clear();

		// set walking state
		state = SkeletonState.WALKING;
		levelScreen.placeActor(this, this.startX, this.startY);	
		dead = false;
		removed = false;
		createBody();

	}

	public void createBody() {

		BodyDef bDef = new BodyDef();
		bDef.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(bDef);
		FixtureDef fixtureDef = new FixtureDef();

		CircleShape shape = new CircleShape();
		shape.setRadius(0.38f);

		// Category 4 collides with categories 1, 2, 16, 256 and 512; 16 is the Debris category and
		// 256 the Projectile category.
		fixtureDef.filter.categoryBits = 4; 
		fixtureDef.filter.maskBits = 1 + 2 + 16 + 256 + 512;
		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		fixtureDef.restitution = 0.1f;

		body.createFixture(fixtureDef).setUserData(this);

		shape.dispose();

		// Pixel coordinates are divided by 100 to get Box2D meters; act multiplies by 100 to
		// convert back.
		body.setTransform(startX / 100f, 
				startY / 100f, 0);
		// The body stays out of the simulation until act first sees the player within range.
		body.setActive(false);

	}

	@Override
	public void applyDamage(int damage, boolean ignoreDamage){

		// Hits flagged as ignoreDamage deal no damage.
		if (!ignoreDamage){
			// Life may go below zero; act marks the skeleton dead on its next call.
			life -= damage;		
		}
	}

	public void walk(Body body){

		Vector2 v = body.getLinearVelocity();
		// Only x is overwritten, so vertical velocity from gravity or impacts is kept.
		v.x = -walkSpeed;
		body.setLinearVelocity(v);

	}

	@Override
	public void setTarget(AttackCat player) {

		this.target = player;
		attacking = true;
		setTouchingPlayer(true);

		// A repeated call during a swing does not restart the attack animation.
		if (state != SkeletonState.ATTACK){
			stateTime = 0;
			state = SkeletonState.ATTACK;
		}

	}

	@Override
	public void setTouchingPlayer(boolean touching) {
		targetInRange = touching;

	}

	@Override
	public void act(float delta){

		super.act(delta);
		if (screen.getState() != 1) return; 
		else if (body != null){

			// set enemy walking when player gets near
			if (state == SkeletonState.WALKING && target != null){

				// Positive when the skeleton is right of the player: at x 2000 with the player at
				// 800 the gap is 1200, which activates it. A skeleton left of the player gives a
				// negative gap and also passes.
				if (getX() - target.getX() < 1300){
					
					if (!body.isActive()) body.setActive(true);
					
					if (!activated) activated = true;
					walk(body);

				}
			}

			if (life <= 0)
				dead = true;

			if (dead && !removed){

				if (state != SkeletonState.DIE) {
					stateTime = 0;
					state = SkeletonState.DIE;
				}

				body.setActive(false);

				// stateTime only grows in draw, so removal waits until enough frames have been
				// drawn.
				if (dieAnimation.isAnimationFinished(stateTime)){

					removed = true;
					// The marker goes 38 pixels below the body center, which is the 0.38 m radius
					// in pixels, so it sits at the bottom of the circle.
					new TileMarker(body.getPosition().x * 100f,
							body.getPosition().y * 100f - 38, screen);
					world.destroyBody(body);
					remove();
				}
			}
			else if (!removed) {

				// center actor over Box2D object
				setPosition(body.getPosition().x * 100f - getWidth() / 2,
						body.getPosition().y * 100f - getHeight() / 2);

				if (state == SkeletonState.ATTACK){
					stop(body);
					// Five frames at 0.1 s give one hit of attackPower 10 every 0.5 s while the
					// player stays in range.
					if (attackAnimation.isAnimationFinished(stateTime)){

						if (!target.isDead()){
							target.applyImpact(attackPower);
							if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("hitEnemy.ogg");	
						}
						// set state to walking at end of animation cycle
						state = SkeletonState.WALKING;
						// stateTime is not reset here, so walking resumes mid-cycle unless
						// setTarget starts a fresh attack.
						if (isTargetInRange()) setTarget(target);
					} 
				}

			} // life health bar width - 32 = full
			// The bar scales 32 pixels to 10 life; for example life 5 gives a 16 pixel bar.
			if (state != SkeletonState.DIE) healthBarWidth = ((life * 32)/ 10);

		}

	}

	public void stop(Body body){

		Vector2 v = body.getLinearVelocity();
		v.x = 0;
		body.setLinearVelocity(v);
	}

	public boolean isTargetInRange(){

		return targetInRange;

	}

	@Override
	public void draw(Batch batch, float delta){

		super.draw(batch, delta);

		// Time is taken from the frame delta only while the screen state is 1, so animations
		// freeze otherwise.
		if (screen.getState() == 1) stateTime += Gdx.graphics.getDeltaTime();

		if (activated){

			if (state == SkeletonState.WALKING){
				batch.draw(walkAnimation.getKeyFrame(stateTime, true),
						getX() - 66, getY() - 43);
			}

			if (state == SkeletonState.ATTACK){
				batch.draw(attackAnimation.getKeyFrame(stateTime, true),
						getX() - 66, getY() - 43);
			}

			if (state == SkeletonState.DIE){
				batch.draw(dieAnimation.getKeyFrame(stateTime, false),
						getX() - 66, getY() - 43);
			}

			if (state != SkeletonState.DIE) batch.draw(lifeBar, getX() - 10, getY() + 50, healthBarWidth, 4);

		}

	}
}
