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

/**
 * An enemy with walk, attack, stay and die animations.
 * Shoots a fireball when the target is close enough.
 */
public class ElfEnemy extends AbstractEnemy{

	// walkRange: While the target is at least this far away (and within 1300), the enemy walks left towards it
	// attackRange: Below this distance to the target the enemy walks right or attacks
	// shotFired: Remembers if shot has already been fired or needs to be fired
	// attackCooldown: How long to wait after attacking until attacking again
	// startX: Where the enemy was placed when level started
	// startY: Where the enemy was placed when level started
	// healthBarWidth: How many pixels wide the health bar should be.
	// health: How much life the enemy has. The enemy dies/disappears when life drops to zero
	// state: Which animation is currently played
	// activated: Whether the enemy has started moving; it is only drawn once activated
	// attacking: Remembers whether the animation should be attacking or not. This gets set automatically.
	// dead: Whether the health has run out
	// removed: Whether the dying animation has finished and the enemy was removed


	private final float walkRange = 500f;
	private final float spawnOffset = 10f;
	private final float spriteOffsetX = 32f;
	private final float attackRange = 380f;
	private final float moveSpeed = 0.73f;
	protected boolean attacking = false;
	private boolean activated = false;
	private boolean shotFired = false;
	private boolean attackDone = false;
	private float attackCooldown = 0.8f;
	private float stateTime;
	private float startX;
	private float startY;
	private LevelScreen level;
	private World world;
	private AttackCat target;
	private boolean paused;

	private float healthBarWidth; // full width is 32
	private float health;
	private TextureRegion healthBarRegion;
	private Animation<TextureRegion> walkAnim, attackAnim, stayAnim, dieAnim;
	public ElfState state;
	private boolean dead;
	private boolean removed;

	private Body body;


	/**
	 * STAY follows each attack until act picks WALKING or a new attack; DIE is never left once
	 * entered.
	 */
	public enum ElfState {WALKING, ATTACK, STAY, DIE};


	/**
	 * Creates elf at specified coordinates
	 * @param level
	 * @param startX
	 * @param startY
	 */
	public ElfEnemy(LevelScreen level, float startX, float startY){

		super(level, startX, startY);

		// necessary for calculating position
		this.startX = startX;
		this.startY = startY;

		// create reference to game screen and world
		this.level = level;
		// World and player are read once here, and setTarget ignores its argument, so the target
		// stays the level's player.
		world = level.getWorld();
		target = level.getPlayer();
		paused = false;
		
		
		// set up healthbar
		healthBarWidth = 32f;
		// Health starts at 32, the full bar width, so the bar width in pixels equals the remaining
		// health.
		health = 32f;
		healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

		Array<TextureRegion> frames = new Array<TextureRegion>();

		// walk frames
		for(int i = 0; i < 5; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("elf2Walk"+i)));
		// Five frames at 0.1 s each, so one walk cycle lasts 0.5 s.
		walkAnim = new Animation<>(0.1f, frames);
    	frames.clear();

		// attack frames 
    	for(int i = 0; i < 5; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("elf2Attack"+i)));
		// Five frames at 0.2 s each: the shot leaves at frame index 3 (0.6 s) and the attack ends
		// at 1.0 s.
		attackAnim = new Animation<>(0.2f, frames);
		frames.clear();

		for(int i = 0; i < 5; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("elf2Stay"+i)));
		stayAnim = new Animation<>(0.2f, frames);
		frames.clear();


		// die frames
		for(int i = 0; i < 9; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die"+i)));
		// Nine frames at 0.03 s each, so dying lasts 0.27 s before removal.
		dieAnim = new Animation<>(0.03f, frames);
		frames.clear();
		
		

		state = ElfState.WALKING; // initial state
		
		// place the enemy on the level screen
		level.placeActor(this, startX, startY);
    	
        dead = false;
		removed = false;


		// create body
		createBody();
	}

	/**
	 * Creates the circular physics body at the start position; it stays inactive and asleep until the target comes near.
	 */
	public void createBody(){
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(def);

		FixtureDef fixtureDef = new FixtureDef(); //fixture - just the shape essentially
		CircleShape c = new CircleShape();
		c.setRadius(0.38f); // important for entity-entity collision detection

		fixtureDef.filter.categoryBits = 4;
		fixtureDef.filter.maskBits = 787;

		// create fixture & add character to its user data
		fixtureDef.shape = c;
		fixtureDef.density = 1.0f;
		fixtureDef.restitution = 0.1f;
		body.createFixture(fixtureDef).setUserData(this); // so the enemy can be found from its fixture on collisions
		// The shape can be disposed once createFixture returns, because the fixture keeps its own
		// copy.
		c.dispose();

		// Pixel coordinates are divided by 100 for world units, e.g. a start at (250, 120) puts
		// the body at (2.5, 1.2).
		body.setTransform((startX-0f)/100,(startY-0f)/100, 0);
		body.setActive(false);  // initially inactive
		body.setAwake(false); // don't move until get close enough
	}


	/**
	 * Reduces health and shrinks the health bar unless the damage is ignored
	 */
	@Override
	public void applyDamage(int damage, boolean ignoreDamage){
		if (!ignoreDamage){
			health -= damage;
			// Width is health * 32 / 32, so 32 health gives 32 px and 20 health after 12 damage
			// gives 20 px.
			healthBarWidth = health * 32 / 32;
		}
	}


	public void moveRight(Body body){
		// make sure awake
		if (!body.isAwake())
			body.setAwake(true);
		
		Vector2 vel = body.getLinearVelocity();
	    // 1.095 is 1.5 times moveSpeed (0.73), so backing off is faster than walking in; only the
	    // x velocity changes.
	    vel.x = 1.095f; // make positive
	    body.setLinearVelocity(vel);
	}


	/**
	 * Ignored by this enemy; the target is taken from the level screen
	 * @param e
	 */
	@Override
	public void setTarget(AttackCat e){
	}
	
	
	/**
	 * Ignored by this enemy
	 * @param paused
	 */
	@Override
	public void setTouchingPlayer(boolean touching){
	}
	
	
	/**
	 * Contains most of the code of this class
	 */
	@Override
	public void act(float delta){
		
		super.act(delta);
		
		// return if the body isn't made yet
		if (body == null)
			return;

		// always return if not in play state (1)
		if (level.getState() != 1)
			return;
		
		// count down the attack cooldown
		attackCooldown -= delta;

		// choose between attacking and walking by the distance to the target
		if(target != null && !attacking){
			
			// Distance is positive while the target is to the left. From 380 to under 500 the elf
			// attacks once out of cooldown; outside that band a living elf is set to WALKING,
			// which also ends STAY.
			if (getX() - target.getX() < walkRange && getX() - target.getX() >= attackRange){
			
				if(attackCooldown < 0){ // only start attacking if out of cooldown
					
					body.setActive(true);
					activated = true;
					attacking = true;
					// stateTime advances only in draw, so this restarts the attack animation from
					// the next drawn frame.
					stateTime = 0; // reset for attacking animation
					state = ElfState.ATTACK;

				}	
			}
			else if (!dead){
				state = ElfState.WALKING;
			}
		}
		

		
		// walk left towards the target while it's within range
		if (state == ElfState.WALKING && 
				level.getState() == 1 && target != null && getX()-target.getX() < 1300 // target is same as player
				&& getX()-target.getX() >= walkRange){
			
			// From walkRange (500) up to 1300 the body is activated and the elf becomes drawable,
			// as it does when it first backs off or attacks; before that it is not simulated.
			if(!body.isActive()) // ensure activated so can move
				body.setActive(true);
			if(!activated)
				activated = true;
			
			moveLeft(body);
			
		}
		
		// Closer than attackRange (380) the elf backs off to the right until the cooldown runs
		// out, then attacks from where it stands.
		if (state == ElfState.WALKING && 
				level.getState() == 1 && target != null && getX()-target.getX() < 1300 // target is same as player
				&& getX()-target.getX() < attackRange && !attackDone){
			
			if(!body.isActive()) // ensure activated so can move
				body.setActive(true);
			activated = true;
			
			if(attackCooldown < 0){ // only start attacking if out of cooldown
						
				attacking = true;
				stateTime = 0; // reset for attacking animation
				state = ElfState.ATTACK;
				attackDone = false;
			
			}
			else
				moveRight(body);
			
		}
		
		// fire once at the fourth frame of the attack animation
		if(state == ElfState.ATTACK && attackAnim.getKeyFrameIndex(stateTime) == 3
				&& !shotFired){
			
			// Spawned 5 px left of and 60 px above the body centre, converted by * 100; shotFired
			// allows one shot per attack.
			new BlueFireball(level, body.getPosition().x*100-5, body.getPosition().y*100+60, 0);
			shotFired = true;
		}
		
		
		
		// stop moving while attacking or staying
		if(state == ElfState.ATTACK || state == ElfState.STAY){
			// Only x velocity is cleared, so vertical motion continues while attacking or staying.
			stopMoving(body);
			
			// end the attack animation at the right time
			if (attackAnim.isAnimationFinished(stateTime)){
				// Clearing attacking lets the distance check above choose a new state on the next
				// frame.
				attacking = false;
	    		stateTime = 0;
	    		state = ElfState.STAY;
			}
		}
		
		// restart the cooldown after a shot
		if (state == ElfState.STAY && shotFired){
			shotFired = false; 
			// The cooldown restarts only once the attack has ended, so the 0.8 s counts from the
			// end of the animation, not from the shot.
			attackCooldown = 0.8f;
		}
		

		// One large hit can push health below zero; any value at or under zero counts as dead.
		if (health <= 0)
			dead = true;
		
		// transition char state to disappearing after animation stops playing
		
		if (dead && !removed){
			// stateTime is reset only on the first dying frame, so the death animation plays
			// through.
			if(state != ElfState.DIE){
	    		stateTime = 0; // reset for death animation
	    		state = ElfState.DIE;
			} 
			
			// inactivate body
			body.setActive(false);
			
			// remove once the die animation has finished
			if(dieAnim.isAnimationFinished(stateTime)){
				// The marker goes 38 px below the centre, matching the 0.38 body radius, and is
				// read before the body is destroyed; removed keeps the centring branch off the
				// destroyed body.
				removed = true;
				
				// create a tile marker where the enemy died
				new TileMarker(body.getPosition().x*100, body.getPosition().y*100-38, level);
				
				
				world.destroyBody(body);

				this.remove();

			}
				
		}
		else if (!removed) {
			
			// keep the actor centered on the body
			this.setPosition(body.getPosition().x*100-this.getWidth()/2, body.getPosition().y*100-this.getHeight()/2);
			
		}
	}
	
	

	/**
	 * Method for making character move leftward; sets body to continue 
	 * at specified velocity this frame, not way to set true character position
	 * directly
	 */
	public void moveLeft(Body body){
		
		// make sure awake
		body.setAwake(true);
		
		// Only x is replaced, so the elf walks left at moveSpeed while keeping its vertical
		// velocity.
		Vector2 vel = body.getLinearVelocity();
	    vel.x = -moveSpeed;
	    body.setLinearVelocity(vel);
	}
	
	
	/**
	 * Method for setting body's velocity to zero, which stops
	 * the character.
	 */
	public void stopMoving(Body body){
		
		Vector2 vel = body.getLinearVelocity();
	    vel.x = 0;
	    body.setLinearVelocity(vel);
	}


	@Override
	public void draw(Batch batch, float parentAlpha){
		
		// stateTime advances here with the frame delta, not in act, so animation timing follows
		// frames drawn in play state.
		super.draw(batch, parentAlpha);
		
		// animate only if play state
		if (level.getState() == 1)
			stateTime += Gdx.graphics.getDeltaTime();
		
		// draw appropriate animation
		if (activated) {
			// Nothing, not even the health bar, is drawn until the elf first walks, backs off or
			// attacks; sprites sit 42 px left and 48 px below the actor position, and the bar 55
			// px above it.
			if (state == ElfState.WALKING){
				// draw animation
				batch.draw(walkAnim.getKeyFrame(stateTime, true), getX() - 42f, getY() - 50f+2f);
			}

			if (state == ElfState.ATTACK){
				// draw animation
				batch.draw(attackAnim.getKeyFrame(stateTime, false), 
					getX() - 42f, getY() - 50f+2f);
			}

			if (state == ElfState.STAY){
				// draw animation
				batch.draw(stayAnim.getKeyFrame(stateTime, true), 
					getX() - 42f, getY() - 50f+2f);
			}

			if (state == ElfState.DIE){
				// draw animation
				batch.draw(dieAnim.getKeyFrame(stateTime, false), 
					getX() - 42f, getY() - 50f+2f);
			}
			
			// draw health bar at given width
			if (state != ElfState.DIE)
				batch.draw(healthBarRegion, getX() - 15f, getY() + 55f, healthBarWidth, 4f);
		}
		
		
	}


}
