/*
 * Drives a melee enemy as a state machine over a dynamic Box2D circle body, drawing the animation
 * for each state plus a health bar. act() uses the horizontal gap between the zombie's left edge
 * and the cat's right edge to choose between walking left, backing off right, staying and
 * attacking. draw() advances the stateTime clock that act() reads to tell when the attack, stay
 * and die animations have finished. setTarget() applies contact damage during an attack and
 * applyDamage() lowers health. At zero health the zombie plays its die animation, leaves a
 * TileMarker and removes its body and actor.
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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class ZombieEnemy extends AbstractEnemy {

	public enum ZombieState {
		WALKING, ATTACK, STAY, DIE, WALKING_RIGHT
	}

	private final float attackRange = 250f; // when cat is at this distance zombie starts attacking
	/**
	 * Starting health; the health bar is scaled against it.
	 */
	private final int maxHealth = 16;
	private final float hitboxSize = 16f;
	private final float retreatDistance = 270f; // a zombie marked to walk right turns back once the cat is closer than this
	private final float chaseDistance = 300f; // zombies walking right back off until they are this far from the cat
	private final float moveSpeed = 0.75f; // horizontal speed in box2d units

	//animation values
	private Animation<TextureRegion> dieAnimation;
	private Animation<TextureRegion> attackAnimation;
	private Animation<TextureRegion> stayAnimation;
	private Animation<TextureRegion> walkAnimation;
	public ZombieState state;

	/**
	 * Seconds into the current animation. Only draw() advances it; a new attack or death resets
	 * it.
	 */
	private float stateTime;

	private boolean attacking = false;
	private boolean walkRight = false;
	private boolean dead;
	private boolean removed;
	/**
	 * Set once an attack has damaged the cat, so each attack deals one hit.
	 */
	private boolean hitLanded = false;
	private boolean started = false;

	private float walkTimer = 0.8f; //walk right countdown
	private float spawnX;
	private float spawnY;

	//objects
	private LevelScreen level;
	private World world;
	private AttackCat target;
	private Body body;
	private boolean hidden;
	/**
	 * Health bar width in pixels, 32 at full health.
	 */
	private float healthBarWidth;
	private float health;
	private TextureRegion healthBarRegion;

	public ZombieEnemy(LevelScreen as, float spawnX, float spawnY) {
		super(as, spawnX, spawnY);

		this.spawnX = spawnX;
		this.spawnY = spawnY;
		level = as;
		world = as.getWorld();
		target = as.getPlayer();
		hidden = false;
		healthBarWidth = 32;
		health = maxHealth;

		healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

		//load animations
		Array<TextureRegion> frames = new Array<TextureRegion>();
		// Frames come from the atlas by numbered name. The Animation constructor copies them, so
		// the same list is cleared and reused.
		for (int i = 0; i < 4; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie3Walk" + i)));
		}
		walkAnimation = new Animation<TextureRegion>(0.15f, frames);
		frames.clear();
		for (int i = 0; i < 5; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie3Attack" + i)));
		}
		attackAnimation = new Animation<TextureRegion>(0.12f, frames);
		frames.clear();
		for (int i = 0; i < 4; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie3Stay" + i)));
		}
		stayAnimation = new Animation<TextureRegion>(0.2f, frames);
		frames.clear();
		for (int i = 0; i < 9; i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
		}
		// Attack lasts 5 x 0.12 = 0.6 s, stay 4 x 0.2 = 0.8 s and die 9 x 0.03 = 0.27 s; act()
		// ends each state when its animation finishes.
		dieAnimation = new Animation<TextureRegion>(0.03f, frames);
		frames.clear();

		state = ZombieState.STAY;

		as.placeActor(this, spawnX, spawnY);

		dead = false;
		removed = false;

		initBody();
	}

	private void attack() {

		// The impulse throws the body left and up as a lunge.
		body.applyLinearImpulse(-1.2f, 0.8f, body.getWorldCenter().x, body.getWorldCenter().y, true);
		// Resetting stateTime restarts the attack animation, whose end act() waits for.
		stateTime = 0;
		state = ZombieState.ATTACK;
		attacking = true;

		if (CatapultGame.soundEnabled) {
			CatapultGame.soundManager.playSound("zombie_attack.ogg");
		}
	}

	public void initBody() {
		BodyDef bodDef = new BodyDef();
		bodDef.type = BodyDef.BodyType.DynamicBody;

		body = world.createBody(bodDef);

		FixtureDef fixDef = new FixtureDef();

		CircleShape circle = new CircleShape();
		circle.setRadius(0.38f);

		fixDef.filter.categoryBits = 4;
		fixDef.filter.maskBits = 787;
		fixDef.shape = circle;
		fixDef.density = 1f;
		fixDef.restitution = 0f;

		Fixture fix = body.createFixture(fixDef);
		fix.setUserData(this);

		circle.dispose();

		// The body starts inactive, so it neither moves nor collides until act() first lets it
		// walk.
		body.setTransform(spawnX / 100f, spawnY / 100f, 0);
		body.setActive(false);
	}

	@Override
	public void applyDamage(int damage, boolean ignoreDamage) {

		if (!ignoreDamage) {
			health -= damage;
			// Example: 16 health minus 4 damage leaves 12, so the bar is 32 * 12 / 16 = 24 pixels
			// wide.
			healthBarWidth = 32 * health / maxHealth;
		}
	}

	public void moveRight(Body b) {
		if (!b.isAwake()) {
			b.setAwake(true);
		}
		Vector2 vel = b.getLinearVelocity();
		float desiredVel = moveSpeed;
		// Only the horizontal velocity is replaced, so any vertical speed is kept.
		vel.x = desiredVel;

		b.setLinearVelocity(vel);
	}

	@Override
	public void setTarget(AttackCat target) {
		this.target = target;

		// A hit lands at most once per attack. hitLanded is cleared only when the attack animation
		// ends. setTouchingPlayer(true) marks the zombie hidden, so later calls skip damage.
		if (!getHidden()) {
			//an attacking zombie hurts the cat once per attack
			if (attacking && !target.isDead() && !hitLanded) {
				target.takeDamage(16, false);
				if (CatapultGame.soundEnabled) {
					CatapultGame.soundManager.playSound("hitEnemy.ogg");
				}
				hitLanded = true;
			}
			setTouchingPlayer(true);
		}
	}

	@Override
	public void setTouchingPlayer(boolean touching) {
		hidden = touching;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Logic runs only while the level reports state 1. Otherwise the zombie freezes in place.
		if (level.getState() != 1) {
			return;
		}
		if (body == null) {
			return;
		}
		if (target == null) {
			return;
		}

		//if were walking and player is not outside of max range
		if (state == ZombieState.WALKING && getX() - target.getX() < 1300f && !attacking) {
			// The body first activates when the zombie walks with the cat within 1300 pixels;
			// started also turns on drawing.
			if (!body.isActive()) {
				body.setActive(true);
			}
			if (!started) {
				started = true;
			}
			moveLeft(body);
			// When walkRight was chosen, coming within retreatDistance sends the zombie right for
			// 0.8 s instead of attacking at once.
			if (walkRight) {
				if (getX() - (target.getX() + target.getWidth()) < retreatDistance) {
					//walk away from cat for some time (sec)
					state = ZombieState.WALKING_RIGHT;
					walkTimer = 0.8f;
					walkRight = false;
				}
			}
		}

		if (state == ZombieState.STAY) {
			stopMoving(body);
		}

		//will change over to attack when the timer drops below 0
		if (state == ZombieState.WALKING_RIGHT) {
			// The timer stops counting once it is below zero, and stays there until the state is
			// entered again.
			if (walkTimer >= 0) {
				walkTimer -= delta;
			}
		}

		if (!attacking && state == ZombieState.WALKING) {
			// Example: cat's right edge at 400 and zombie at 640 gives a gap of 240, under 250, so
			// the zombie attacks.
			if (getX() - (target.getX() + target.getWidth()) < attackRange) {
				attack();
			}
		}

		if (!attacking && state == ZombieState.WALKING_RIGHT) {
			if (walkTimer < 0) {
				if (getX() - (target.getX() + target.getWidth()) < attackRange) {
					attack();
				}
			}
		}

		//if we are done attacking
		if (state == ZombieState.ATTACK && attackAnimation.isAnimationFinished(stateTime)) {
			attacking = false;
			state = ZombieState.STAY;
			// Zeroing velocity ends the lunge, so the stay starts from rest.
			body.setLinearVelocity(0, 0);
			stateTime = 0;
			// Clearing hitLanded lets the next attack damage the cat again.
			hitLanded = false;
		}

		//if were done staying evaluate what we should do next
		if (state == ZombieState.STAY && stayAnimation.isAnimationFinished(stateTime)) {
			// Within 300 pixels the zombie backs off right and randomly decides whether its next
			// approach will retreat early; farther away it walks left.
			if (getX() - (target.getX() + target.getWidth()) < chaseDistance) {
				state = ZombieState.WALKING_RIGHT;
				walkTimer = 0.8f;
				walkRight = level.getRandom().nextBoolean();
			} else {
				state = ZombieState.WALKING;
			}
		}

		if (health <= 0) {
			dead = true;
		}

		// On the first dead frame the die animation restarts, and the body is deactivated so it
		// stops colliding.
		if (dead && !removed) {
			if (state != ZombieState.DIE) {
				stateTime = 0;
				state = ZombieState.DIE;
			}
			body.setActive(false);

			if (dieAnimation.isAnimationFinished(stateTime)) {
				// The marker goes to the body position in pixels, 40 pixels lower.
				new TileMarker(body.getPosition().x * 100f, body.getPosition().y * 100f - 40, level);
				// removed keeps the death branch and the position update away from the destroyed
				// body.
				removed = true;
				world.destroyBody(body);
				remove();
			}
		} else {
			if (!removed) {
				// The actor is centred on the body, converted from metres to pixels.
				setPosition(
					body.getPosition().x * 100f - getWidth() / 2,
					body.getPosition().y * 100f - getHeight() / 2);
			}
		}

		if (state == ZombieState.WALKING_RIGHT) {
			moveRight(body);

			//reached the safe zone?
			if (getX() - (target.getX() + target.getWidth()) >= chaseDistance) {
				state = ZombieState.WALKING;
			}
		}
	}

	public void moveLeft(Body b) {
		if (!b.isAwake()) {
			b.setAwake(true);
		}

		Vector2 vel = b.getLinearVelocity();
		float desiredVel = -moveSpeed;
		vel.x = desiredVel;
		b.setLinearVelocity(vel);
	}

	public boolean getHidden() {
		return hidden;
	}

	public void stopMoving(Body b) {
		Vector2 vel = b.getLinearVelocity();

		float desiredVel = 0;
		vel.x = desiredVel;

		b.setLinearVelocity(vel);
	}

	@Override
	public void draw(Batch b, float parentAlpha) {
		super.draw(b, parentAlpha);

		if (level.getState() == 1) {
			// The level must be in state 1 for animation time to advance. act() reads this clock
			// to end attacks and stays.
			stateTime += Gdx.graphics.getDeltaTime();
		}

		if (started) {
			if ((state == ZombieState.ATTACK)) {
				// Every frame is drawn 56 pixels left of and 48 pixels below the actor position.
				b.draw(attackAnimation.getKeyFrame(stateTime, true), getX() - 56, getY() - 48);
			}
			if ((state == ZombieState.STAY)) {
				b.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 56, getY() - 48);
			}
			if ((state == ZombieState.DIE)) {
				// The die animation does not loop, so its last frame holds until act() removes the
				// actor.
				b.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 56, getY() - 48);
			}

			if (state == ZombieState.WALKING || state == ZombieState.WALKING_RIGHT) {
				b.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 56, getY() - 48);
			}

			if (state != ZombieState.DIE) {
				// The health bar is 4 pixels tall and drawn 15 pixels left of and 55 pixels above
				// the actor.
				b.draw(healthBarRegion, getX() - 15, getY() + 55, healthBarWidth, 4);
			}
		}


	}
}
