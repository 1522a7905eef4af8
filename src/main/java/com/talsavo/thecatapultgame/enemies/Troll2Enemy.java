/*
 * A troll enemy that walks left toward the player, attacks while touching the player, and leaves a
 * TileMarker when it dies. The constructor loads the animations, registers the troll with the
 * level through placeActor and builds an inactive circular Box2D body. act runs the state machine
 * (WALKING to ATTACK and back, any state to DIE) and copies the body position to the actor at 100
 * pixels per world unit. draw advances stateTime and renders the current frame and a health bar.
 * Other code deals damage and starts attacks through applyDamage, setTarget and setTouchingPlayer.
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

public class Troll2Enemy extends AbstractEnemy
{
	private Body body;
	private float stateTime;
	private boolean dead;
	/**
	 * Passed to player.applyImpact each time an attack animation completes while the player is not
	 * dead.
	 */
	private final int attackDamage = 24;
	private final float maxHealth = 38;
	/**
	 * Horizontal speed in world units per second, which is 74 pixels per second leftward at the
	 * 100-to-1 scale used for positions.
	 */
	private final float speed = 0.74F;

	private boolean hasTarget = false;
	/**
	 * Becomes true the first time the player comes within range and is never reset; draw renders
	 * none of the troll's frames before that.
	 */
	private boolean activated = false;

	private float spawnX;
	private float spawnY;
	private LevelScreen game;
	private World world;
	private AttackCat player;
	/**
	 * Set by setTouchingPlayer and read after each attack to decide whether another attack follows
	 * straight away.
	 */
	private boolean targetInRange;

	//Health Bar
	private TextureRegion healthBarImage;
	/**
	 * Width of the drawn health bar in pixels: 32 at full health, scaled down in act.
	 */
	private float healthBarWidth;
	private float health;

	//Animations
	private Animation<TextureRegion> walkAnimation;
	private Animation<TextureRegion> attackAnimation;
	private Animation<TextureRegion> dieAnimation;

	//States
	public TrollState state;

	public enum TrollState
	{
		WALKING,
		ATTACK,
		DIE
	}

	/**
	 * Set once the death animation has finished and the body is destroyed, so the removal step
	 * runs only once.
	 */
	private boolean removed;

	public Troll2Enemy(final LevelScreen game, float spawnX, float spawnY)
	{
		super(game, spawnX, spawnY);

		this.spawnX = spawnX;
		this.spawnY = spawnY;
		this.game = game;

		world = game.getWorld();
		player = game.getPlayer();
		targetInRange = false;

		/* Health Bar */
		healthBarWidth = 32;
		health = maxHealth;
		healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

		/* Animation */
		Array<TextureRegion> frames = new Array<TextureRegion>();

		for(int i = 0; i < 7; i++)
		{
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("troll2Walk" + i)));
		}
		walkAnimation = new Animation<>(0.1f, frames);
		// The Animation constructor copies the frames into its own array, so the same Array can be
		// cleared and refilled.
		frames.clear();

		for(int i = 0; i < 7; i++)
		{
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("troll2Attack" + i)));
		}
		attackAnimation = new Animation<>(0.07f, frames);
		frames.clear();

		for(int i = 0; i < 9; i++)
		{
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die"+i)));
		}
		dieAnimation = new Animation<>(0.03F, frames);
		frames.clear();

		/* First state */
		state = TrollState.WALKING;

		game.placeActor(this, spawnX, spawnY);
		dead = false;
		removed = false;

		/* Physics */
		createBody();
	}

	/**
	 * Builds a dynamic circle body of radius 0.4 world units (40 pixels) at the spawn point. It
	 * starts inactive and asleep, so it takes no part in the simulation until act activates it.
	 */
	public void createBody()
	{
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;

		body = world.createBody(bodyDef);

		FixtureDef fixtureDef = new FixtureDef();

		CircleShape circle = new CircleShape();
		circle.setRadius(0.4f);

		// Box2D lets two fixtures collide only when each one's category shares a bit with the
		// other's mask, so changing either value changes what the troll touches.
		fixtureDef.filter.categoryBits = 4;
		fixtureDef.filter.maskBits = 787;

		fixtureDef.shape = circle;
		fixtureDef.density = 1.0f;


		fixtureDef.restitution = 0.1F;
		// The troll is stored as the fixture's user data, so code holding the fixture can get back
		// to this enemy.
		body.createFixture(fixtureDef).setUserData(this);


		circle.dispose();


		// Pixel spawn coordinates are divided by 100 to get world units; act multiplies by 100 to
		// convert back.
		body.setTransform(spawnX / 100.0F, spawnY / 100.0F, 0);

		body.setActive(false);
		body.setAwake(false);
	}

	@Override
	public void applyDamage(int damage, boolean ignoreDamage)
	{
		// Hits with ignoreDamage set are ignored. Health can drop below zero.
		if(!ignoreDamage)
		{
			health -= damage;
		}
	}

	public void walkLeft(Body b)
	{
		// Only the x component is replaced, so vertical motion from gravity or collisions carries
		// on.
		Vector2 vel = b.getLinearVelocity();
		vel.x = -speed;
		b.setLinearVelocity(vel);
	}

	/**
	 * Marks the player as in range and switches to ATTACK. If the troll is already attacking, the
	 * animation clock is not restarted.
	 */
	@Override
	public void setTarget(AttackCat target)
	{
		player = target;
		hasTarget = true;

		setTouchingPlayer(true);

		if(state != TrollState.ATTACK)
		{
			stateTime = 0;
			state = TrollState.ATTACK;
		}
	}

	@Override
	public void setTouchingPlayer(boolean touching)
	{
		targetInRange = touching;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if(body != null)
		{
			/* Walking */
			if(state == TrollState.WALKING && game.getState() == 1 && player != null)
			{
				float distance = getX() - player.getX();
				if(distance < 1300)
				{
					if(!body.isActive())
						body.setActive(true);

					if(!activated)
						activated = true;

					walkLeft(body);
				}


			}

			/* Health */
			if(health <= 0)
			{
				dead = true;
			}

			/* Remove entity */
			if(dead && !removed)
			{
				if(state != TrollState.DIE)
				{
					stateTime = 0;
					state = TrollState.DIE;
				}
				body.setActive(false);

				if(dieAnimation.isAnimationFinished(stateTime))
				{
					new TileMarker(body.getPosition().x * 100.0F, body.getPosition().y * 100.0F - 40, game);
					removed = true;
					world.destroyBody(body);
					remove();
				}
			}
			else
			{
				if(!removed)
				{
					// Centres the actor's box on the body, converting world units back to pixels.
					setPosition(body.getPosition().x * 100.0F - getWidth() / 2.0f,
							body.getPosition().y * 100.0F - getHeight() / 2.0f);

					// The troll stands still while attacking, and the hit lands only after 7 ×
					// 0.07 = 0.49 s. If the player is still touching, setTarget starts the next
					// swing at once, so contact costs 24 health about every half second.
					if(state == TrollState.ATTACK)
					{
						stopMoving(body);

						if(attackAnimation.isAnimationFinished(stateTime))
						{
							if(!player.isDead())
							{
								player.applyImpact(attackDamage);
								if(CatapultGame.soundEnabled)
									CatapultGame.soundManager.playSound("hitEnemy.ogg");
							}
							stateTime = 0;
							state = TrollState.WALKING;

							if(getTargetInRange())
							{
								setTarget(player);
							}

						}
					}
				}
			}

			// Skipped while dying, when the bar is not drawn. Example: one 24-point hit leaves 14
			// health and a width of 14 × 32 / 38 ≈ 11.8 pixels.
			if(state != TrollState.DIE)
				healthBarWidth = health * 32 / maxHealth;
		}

	}

	public void stopMoving(Body b)
	{
		Vector2 vel = b.getLinearVelocity();
		vel.x = 0;
		b.setLinearVelocity(vel);
	}

	public boolean getTargetInRange()
	{
		return targetInRange;
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);

		// stateTime advances here rather than in act, and only in level state 1, so attack and
		// death timing follows rendered frames.
		if(game.getState() == 1)
			stateTime += Gdx.graphics.getDeltaTime();

		if(activated)
		{
			if(state == TrollState.WALKING)
				batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 80, getY() - 44);
			if(state == TrollState.ATTACK)
				batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX() - 80, getY() - 44);
			// The die animation does not loop, so its last frame holds until act removes the
			// actor.
			if(state == TrollState.DIE)
				batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 80, getY() - 44);

			// Drawn 4 pixels high and 56 above the actor's y, at the width computed in act.
			if(state != TrollState.DIE)
				batch.draw(healthBarImage, getX() - 14, getY() + 56, healthBarWidth, 4);
		}
	}

}
