/*
 * Runs a ground enemy that is invisible and outside the physics step until the player is within
 * 1300 units horizontally, then walks left and hits whatever player contact is reported through
 * setTarget. act advances a Goblin1State machine and keeps the actor glued to its Box2D body. draw
 * moves stateTime forward, which act reads to tell when the attack or death animation has ended.
 * setTouchingPlayer decides whether attacks chain one after another. When health runs out, the
 * death animation plays, a TileMarker is dropped at the body's foot, and the body and actor are
 * removed.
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

/**
 * This class handles the Goblin1 enemy character. A Goblin1 walks left and attacks.
 */
public class Goblin1 extends AbstractEnemy {
	private Body body;
	/**
	 * Time in the current state, in seconds; zeroed on each state change and advanced only by
	 * draw.
	 */
	private float stateTime;
	private final int damage=12;
	private final float maxHealth=18;
	/**
	 * Horizontal speed, in body units per second, applied leftward while walking.
	 */
	private final float speed= 0.79f;

	private boolean aggro=false;
	/**
	 * Flips to true the first time the player is close enough to wake the body; draw shows nothing
	 * before that.
	 */
	private boolean activated=false;
    /**
     * Latest contact flag from setTouchingPlayer; while true, a finished attack is followed
     * immediately by another.
     */
    private boolean repeatAttack;
	/**
	 * Health bar width in pixels: 32 at full health, scaled by health over maxHealth.
	 */
	private float healthBarWidth;
	private float health;
	private float spawnX;
	private float spawnY;
	private TextureRegion healthBarRegion;
	private Animation<TextureRegion> walkAnimation, attackAnimation, dieAnimation;
    public Goblin1State state;
	private LevelScreen level;
	private boolean dead;
	private boolean removed;
	private World world;
	private AttackCat player;

	
	public Goblin1(LevelScreen level, float startX, float startY){
		super(level, startX, startY);
		this.spawnX=startX;
		this.spawnY=startY;
		this.level=level;
		this.world=level.getWorld();
		this.player=level.getPlayer();

		repeatAttack=false;
		healthBarWidth=32;
		health=maxHealth;
		
		healthBarRegion =new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));
		
		// Shared by all the animation loops and cleared after each one, so no animation picks up
		// another's frames.
		Array<TextureRegion> frames=new Array<TextureRegion>();
		
        for (int i=0;i<5;i++) {
        	frames.add(new TextureRegion(CatapultGame.atlas.findRegion("goblin1Walk"+i)));
        }
        
        walkAnimation=new Animation<>(0.1f,frames);

		frames.clear();
		
		for (int i=0;i<5;i++) {
        	frames.add(new TextureRegion(CatapultGame.atlas.findRegion("goblin1Attack"+i)));
        }

		// Five frames at 0.11 s, so each attack takes 0.55 s.
		attackAnimation=new Animation<>(0.11f,frames);
		frames.clear();

		for (int i=0;i<9;i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" +i)));
		}

		// Nine frames at 0.03 s give a 0.27 s death animation.
		dieAnimation=new Animation<>(0.03f,frames);
		frames.clear();
		state= Goblin1State.WALKING;
		
		level.placeActor(this,startX, startY);
		
		dead=false;
		removed=false;
		
		// Must run after spawnX and spawnY are set, since initBody positions the body from them.
		initBody();
	}
	
	public void initBody(){
		//Body declaration
		BodyDef bodyDef=new BodyDef();
		bodyDef.type=BodyDef.BodyType.DynamicBody;
		body=world.createBody(bodyDef);

		//Fixtures definition
		FixtureDef fixtureDef=new FixtureDef();
		CircleShape circleShape=new CircleShape();
		// 0.42 body units, 42 actor units once scaled by 100.
		circleShape.setRadius(0.42f);
		
		//Collision category and mask
		fixtureDef.filter.categoryBits=4;
		fixtureDef.filter.maskBits=787;
		
		//Fixtures and bodies creation
		fixtureDef.shape=circleShape;
		fixtureDef.density=1f;
		fixtureDef.restitution=0.1f;
		Fixture fixture=body.createFixture(fixtureDef);
		// Stores this enemy as fixture user data so contact code can get back to it.
		fixture.setUserData(this);

		// The fixture holds its own copy of the shape, so the shape is disposed right away.
		circleShape.dispose();
		// Divides by 100 to turn actor coordinates into body coordinates.
		body.setTransform(spawnX/100,spawnY/100,0);
		// Inactive until act finds the player within range.
		body.setActive(false);
	}
	
	@Override
	public void applyDamage(int damage,boolean ignoreDamage){
		// With ignoreDamage true nothing changes; otherwise health may drop below zero, and act
		// checks for that.
		if(!ignoreDamage)health-=damage;
	}
	
	/**
     * Makes the enemy move to the left.
     */
	public void walkLeft(Body body) {
        Vector2 vel=body.getLinearVelocity();
        // Keeps the y velocity and sets only x, so falling is unaffected.
        vel.x= -speed;
        body.setLinearVelocity(vel);
    }
	
	@Override
	public void setTarget(AttackCat player) {
        this.player=player;
        aggro=true;
        setTouchingPlayer(true);
	        // stateTime is reset only when not already attacking, so extra contact reports leave a
	        // running attack alone.
	        if (state != Goblin1State.ATTACK) {
	        	stateTime =0;
	        	state = Goblin1State.ATTACK;
	        }
        }
	
	@Override
	public void setTouchingPlayer(boolean touching){
		repeatAttack=touching;
	}
    
	@Override
	public void act(float dt) {
		super.act(dt);
		// state 1: level running
		if(level.getState()!= 1 || body==null)return;

		// A goblin left of the player gives a negative difference and also passes. Activation and
		// walking start together on the first such frame.
		if(state== Goblin1State.WALKING && player !=null && getX()-player.getX()<1300){
			if(!body.isActive())body.setActive(true);
			if(!activated)activated=true;
	        walkLeft(body);
		}
		
		if(health<=0)dead=true;
		
		// DIE is entered once with stateTime 0; the body is deactivated at once so the corpse no
		// longer collides.
		if(dead && !removed){
			if(state!= Goblin1State.DIE){
				stateTime=0;
				state= Goblin1State.DIE;
			}
            body.setActive(false);
			if(dieAnimation.isAnimationFinished(stateTime)){
				// Subtracting 42, the radius scaled by 100, puts the marker at the bottom of the
				// circle.
				new TileMarker(body.getPosition().x*100, body.getPosition().y*100-42,level);
				// Marked removed along with destroying the body, so later act calls skip both
				// branches that touch the body.
				removed=true;
                world.destroyBody(body);
				remove();
			}
		}else if(!removed){
			// Places the actor so that its centre sits on the body's centre, converted to actor
			// units.
			setPosition(body.getPosition().x*100-getWidth()/2,body.getPosition().y*100-getHeight()/2);
			
			if(state== Goblin1State.ATTACK){
					// While attacking, horizontal speed is cleared every frame.
					stopMoving(body);
					if(attackAnimation.isAnimationFinished(stateTime)){
						// Damage is dealt only at the end of the 0.55 s swing, and only to a
						// player still alive.
						if(!player.isDead()){
							player.applyImpact(damage);
							if(CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("hitEnemy.ogg");
						}
						// Returns to WALKING; if still touching, setTarget restarts ATTACK at
						// once, giving a hit of 12 every 0.55 s while contact lasts.
						state= Goblin1State.WALKING;
						if(isRepeatAttack())setTarget(player);
					}
			}
			
		}
		// Example: health 6 of 18 gives 6 × 32 / 18 ≈ 10.7 pixels. The width is not updated once
		// dying.
		if (state!= Goblin1State.DIE)healthBarWidth=health*32/maxHealth;
	}
	
	/**
     * Changes an enemy's horizontal direction to a stationary one.
     */
	public void stopMoving(Body body) {
		Vector2 vel=body.getLinearVelocity();
		vel.x=0;
		
		body.setLinearVelocity(vel);
    }
		
	public boolean isRepeatAttack(){
		return repeatAttack;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Animation time uses the render delta, and only while the level state is 1.
		if(level.getState()== 1 )stateTime+= Gdx.graphics.getDeltaTime();
		
		if (activated){
		// The walk and attack animations loop; the death animation plays once and stays on its
		// last frame.
		if(state== Goblin1State.WALKING)batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX()-58, getY()-47);
		if(state== Goblin1State.ATTACK)batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX()-58, getY()-47);
		if(state== Goblin1State.DIE)batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX()-58, getY()-47);
		if (state!= Goblin1State.DIE)batch.draw(healthBarRegion, getX()-13, getY()+57, healthBarWidth, 4);
		}
	}
	
	 /**
	  * setTarget is the only way into ATTACK, and act is the only way into DIE.
	  */
	 public enum Goblin1State {WALKING, ATTACK, DIE};



}
