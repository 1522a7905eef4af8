package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

/**
 * An enemy with walk, attack, stay and die animations.
 * Throws a stone when the target is close enough.
 */
public class EntEnemy extends AbstractEnemy{
    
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
    

	private final float walkRange = 400f;
	private final float spawnOffset = 10f;
	private final float spriteOffsetX = 16f;
	private final float attackRange = 300f;
	private final float moveSpeed = 0.65f;
	private boolean chasing = false;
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
	public EntState state;
	private boolean dead;
	private boolean removed;

	private Body body;


	public enum EntState {WALKING, ATTACK, STAY, DIE};


	/**
	 * Creates an ent at specified coordinates
	 * @param level
	 * @param startX
	 * @param startY
	 */
	public EntEnemy(LevelScreen level, float startX, float startY){
		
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
		// Health starts at 16 against a 32 px bar, so each point of health is 2 px of bar.
		health = 16f;
		healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

		Array<TextureRegion> frames = new Array<TextureRegion>();

		for(int i = 0; i < 4; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("entWalk"+i)));
		// Four frames at 0.12 s each, so one walk cycle lasts 0.48 s.
		walkAnim = new Animation<>(0.12f, frames);
    	frames.clear();

    	for(int i = 0; i < 5; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("entAttack"+i)));
		// Five frames at 0.1 s each: the stone is thrown at frame index 3 (0.3 s) and the attack
		// ends at 0.5 s.
		attackAnim = new Animation<>(0.1f, frames);
		frames.clear();

		for(int i = 0; i < 5; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("entStay"+i)));
		stayAnim = new Animation<>(0.2f, frames);
		frames.clear();


		// die frames
		for(int i = 0; i < 9; i++)
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die"+i)));
		// Nine frames at 0.03 s each, so dying lasts 0.27 s before removal.
		dieAnim = new Animation<>(0.03f, frames);
		frames.clear();
		
		
		
		state = EntState.WALKING; // initial state
		
		// place the enemy on the level screen
		level.placeActor(this, startX, startY);
    	
        dead = false;
		removed = false;
		
		
		// create body
		createBody();
	}
	
	/**
	 * Creates the polygon physics body at the start position; it stays inactive until the target comes near.
	 */
	public void createBody(){
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(def);

		FixtureDef fixtureDef = new FixtureDef(); //fixture - just the shape essentially

		// polygon body shape
		PolygonShape shape = new PolygonShape();
		// Vertices are pixels relative to the body centre scaled by 0.01, e.g. (28, 44) becomes
		// (0.28, 0.44); seven vertices stay within Box2D's limit of eight.
		shape.set(new Vector2[]{new Vector2(-12, 44).scl(0.01f), new Vector2(0, 52).scl(0.01f), new Vector2(28, 44).scl(0.01f), new Vector2(22, -32).scl(0.01f), new Vector2(12, -40).scl(0.01f), new Vector2(0, -40).scl(0.01f), new Vector2(-12, -32).scl(0.01f)});

		fixtureDef.filter.categoryBits = 4;
		fixtureDef.filter.maskBits = 787;

		// create fixture & add character to its user data
		fixtureDef.shape = shape;
		fixtureDef.density = 1.0f;
		fixtureDef.restitution = 0.1f;
		fixtureDef.friction = 1f;
		body.createFixture(fixtureDef).setUserData(this); // so the enemy can be found from its fixture on collisions
		shape.dispose();
		// Pixel coordinates are divided by 100 for world units; the body stays inactive until the
		// ent first walks, backs off or attacks.
		body.setTransform((startX-0f)/100,(startY-0f)/100, 0);
		body.setActive(false);  // initially inactive
	}


	/**
	 * Reduces health and shrinks the health bar unless the damage is ignored
	 */
	@Override
	public void applyDamage(int damage, boolean ignoreDamage){
		if (!ignoreDamage){
			health -= damage;
			// Width is health * 32 / 16, so 16 health gives 32 px and 4 health after 12 damage
			// gives 8 px.
			healthBarWidth = health * 32 / 16;
		}
	}


	public void moveRight(Body body){
		// make sure awake
		if (!body.isAwake())
			body.setAwake(true);
		
		Vector2 vel = body.getLinearVelocity();
	    // 0.715 is 1.1 times moveSpeed (0.65); only the x velocity changes.
	    vel.x = 0.715f; // make positive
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
			
			// Distance is positive while the target is to the left. From 300 to under 400 the ent
			// throws once out of cooldown; outside that band a living ent is set to WALKING, which
			// also ends STAY.
			if (getX() - target.getX() < walkRange && getX() - target.getX() >= attackRange){
			
				if(attackCooldown < 0){ // only start attacking if out of cooldown
					
					body.setActive(true);
					activated = true;
					attacking = true;
					// stateTime advances only in draw, so this restarts the attack animation from
					// the next drawn frame.
					stateTime = 0; // reset for attacking animation
					state = EntState.ATTACK;

				}	
			}
			else if (!dead){
				state = EntState.WALKING;
			}
		}
		

		
		// walk left towards the target while it's within range
		if (state == EntState.WALKING && 
				level.getState() == 1 && target != null && getX()-target.getX() < 1300 // target is same as player
				&& getX()-target.getX() >= walkRange){
			
			// From walkRange (400) up to 1300 the body is activated and the ent becomes drawable,
			// as it does when it first backs off or attacks; before that it is not simulated.
			if(!body.isActive()) // ensure activated so can move
				body.setActive(true);
			if(!activated)
				activated = true;
			
			moveLeft(body);
			
		}
		
		// Closer than attackRange (300) the ent backs off to the right until the cooldown runs
		// out, then throws from where it stands.
		if (state == EntState.WALKING && 
				level.getState() == 1 && target != null && getX()-target.getX() < 1300 // target is same as player
				&& getX()-target.getX() < attackRange && !attackDone){
			
			if(!body.isActive()) // ensure activated so can move
				body.setActive(true);
			activated = true;
			
			if(attackCooldown < 0){ // only start attacking if out of cooldown
						
				attacking = true;
				stateTime = 0; // reset for attacking animation
				state = EntState.ATTACK;
				attackDone = false;
			
			}
			else
				moveRight(body);
			
		}
		
		// throw once at the fourth frame of the attack animation
		if(state == EntState.ATTACK && attackAnim.getKeyFrameIndex(stateTime) == 3
				&& !shotFired){
			
			// Spawned 5 px left of and 60 px above the body centre, converted by * 100; shotFired
			// allows one stone per attack.
			new Stone(level, body.getPosition().x*100-5, body.getPosition().y*100+60, 0);
			
			shotFired = true;
		}

		
		// stop moving while attacking or staying
		if(state == EntState.ATTACK || state == EntState.STAY){
			// Only x velocity is cleared, so vertical motion continues while attacking or staying.
			stopMoving(body);
			
			// end the attack animation at the right time
			if (state == EntState.ATTACK && attackAnim.isAnimationFinished(stateTime)){
				// Clearing attacking lets the distance check above choose a new state on the next
				// frame.
				attacking = false;
	    		stateTime = 0;
	    		state = EntState.STAY;
			}
		}
		
		// restart the cooldown after a throw
		if (state == EntState.STAY && shotFired){
			shotFired = false; 
			// The cooldown restarts only once the attack has ended, so the 0.8 s counts from the
			// end of the animation, not from the throw.
			attackCooldown = 0.8f;
		}

		// make sure doesn't rotate
		body.setTransform(body.getPosition().x,body.getPosition().y,0);

		// One large hit can push health below zero; any value at or under zero counts as dead.
		if (health <= 0)
			dead = true;
		
		// transition char state to disappearing after animation stops playing
		
		if (dead && !removed){
			// stateTime is reset only on the first dying frame, so the death animation plays
			// through.
			if(state != EntState.DIE){
	    		stateTime = 0; // reset for death animation
	    		state = EntState.DIE;
			} 
			
			// inactivate body
			body.setActive(false);
			
			// remove once the die animation has finished
			if(dieAnim.isAnimationFinished(stateTime)){
				// The marker goes 60 px below the body centre and is read before the body is
				// destroyed; removed keeps the centring branch off the destroyed body.
				removed = true;

				// create a tile marker where the enemy died
				new TileMarker(body.getPosition().x*100, body.getPosition().y*100-60, level);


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
		
		// Unlike moveRight, this does not wake the body; only x is replaced, so vertical velocity
		// is kept.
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
			// Nothing, not even the health bar, is drawn until the ent first walks, backs off or
			// attacks; sprites sit 48 px left and 46 px below the actor position, and the bar 70
			// px above it.
			if (state == EntState.WALKING){
				// draw animation
				batch.draw(walkAnim.getKeyFrame(stateTime, true), getX() - 48f, getY() - 50f+4f);
			}

			if (state == EntState.ATTACK){
				// draw animation
				batch.draw(attackAnim.getKeyFrame(stateTime, false), getX() - 48f, getY() - 50f+4f);
			}

			if (state == EntState.STAY){
				// draw animation
				batch.draw(stayAnim.getKeyFrame(stateTime, true), getX() - 48f, getY() - 50f+4f);
			}

			if (state == EntState.DIE){
				// draw animation
				batch.draw(dieAnim.getKeyFrame(stateTime, false), getX() - 48f, getY() - 50f+4f);
			}
			
			// draw health bar at given width
			if (state != EntState.DIE)
				batch.draw(healthBarRegion, getX()-10f, getY() + 70f, healthBarWidth, 4f);
		}
		
		
	}


}
