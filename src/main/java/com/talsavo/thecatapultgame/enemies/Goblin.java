/*
 * Runs a ground enemy that waits inactive and undrawn until the player is within 1300 units
 * horizontally, then walks left and strikes when contact is reported. act drives a three-state
 * GoblinState machine and copies the Box2D body's position onto the actor each frame. draw
 * advances stateTime, so the ends of the attack and death animations that act waits for depend on
 * draw being called. setTarget starts an attack, and setTouchingPlayer decides whether the next
 * one follows at once. At zero health the death animation plays, a TileMarker is left at the
 * body's foot, and both body and actor are removed.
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
 * This class handles the Goblin enemy character. A Goblin walks left and attacks.
 */
public class Goblin extends AbstractEnemy {
	private Body body;
	/**
	 * Seconds since the last state change; advanced only in draw while the level is running.
	 */
	private float stateTime;
	private final int damage=10;
	private final float maxHealth=18;
	/**
	 * Leftward x velocity set by walkLeft on each walking frame.
	 */
	private final float speed= 0.75f;

	private boolean aggro=false;
	/**
	 * Set once the player first comes within 1300 units; the goblin is not drawn until then.
	 */
	private boolean activated=false;
    /**
     * Follows setTouchingPlayer; while true, act starts a new attack as soon as the current one
     * ends.
     */
    private boolean repeatAttack;
	/**
	 * Width in pixels of the health bar, 32 at full health.
	 */
	private float healthBarWidth;
	private float health;
	private float spawnX;
	private float spawnY;
	private TextureRegion healthBarRegion;
	private Animation<TextureRegion> walkAnimation, attackAnimation, dieAnimation;
    public GoblinState state;
	private LevelScreen level;
	private boolean dead;
	private boolean removed;
	private World world;
	private AttackCat player;

	
	public Goblin(LevelScreen level, float startX, float startY){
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
		
		// Reused for each animation and cleared between loops, so each animation gets only its own
		// frames.
		Array<TextureRegion> frames=new Array<TextureRegion>();
		
        for (int i=0;i<4;i++) {
        	frames.add(new TextureRegion(CatapultGame.atlas.findRegion("goblinWalk"+i)));
        }
        
        walkAnimation=new Animation<>(0.1f,frames);

		frames.clear();
		
		for (int i=0;i<4;i++) {
        	frames.add(new TextureRegion(CatapultGame.atlas.findRegion("goblinAttack"+i)));
        }

		// Four frames at 0.11 s, so an attack lasts 0.44 s before its damage lands.
		attackAnimation=new Animation<>(0.11f,frames);
		frames.clear();

		for (int i=0;i<9;i++) {
			frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" +i)));
		}

		dieAnimation=new Animation<>(0.03f,frames);
		frames.clear();
		state= GoblinState.WALKING;
		
		level.placeActor(this,startX, startY);
		
		dead=false;
		removed=false;
		
		// initBody needs spawnX and spawnY, which are set at the start of the constructor.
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
		// 0.42 body units, or 42 actor units after the scaling by 100 used in act.
		circleShape.setRadius(0.42f);
		
		//Collision category and mask
		fixtureDef.filter.categoryBits=4;
		fixtureDef.filter.maskBits=787;
		
		//Fixtures and bodies creation
		fixtureDef.shape=circleShape;
		fixtureDef.density=1f;
		fixtureDef.restitution=0.1f;
		Fixture fixture=body.createFixture(fixtureDef);
		// Links the fixture back to this enemy for code that reads user data from contacts.
		fixture.setUserData(this);

		// Box2D copies the shape into the fixture, so the shape is no longer needed here.
		circleShape.dispose();
		// Spawn coordinates are divided by 100 to get body units.
		body.setTransform(spawnX/100,spawnY/100,0);
		// Kept out of the simulation until act activates it as the player approaches.
		body.setActive(false);
	}
	
	@Override
	public void applyDamage(int damage,boolean ignoreDamage){
		// Ignored hits leave health unchanged. A hit may push health below zero, which act then
		// treats as death.
		if(!ignoreDamage)health-=damage;
	}
	
	/**
     * Makes the enemy move to the left.
     */
	public void walkLeft(Body body) {
        Vector2 vel=body.getLinearVelocity();
        // Only x is overwritten, so the vertical speed from gravity is kept.
        vel.x= -speed;
        body.setLinearVelocity(vel);
    }
	
	@Override
	public void setTarget(AttackCat player) {
        this.player=player;
        aggro=true;
        setTouchingPlayer(true);
	        // Entering ATTACK resets stateTime, but an attack already running is not restarted by
	        // further contacts.
	        if (state != GoblinState.ATTACK) {
	        	stateTime =0;
	        	state = GoblinState.ATTACK;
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

		// The check also passes when the goblin is left of the player, since the difference is
		// then negative. The body is woken once, and the walk speed is then reapplied every frame.
		if(state== GoblinState.WALKING && player !=null && getX()-player.getX()<1300){
			if(!body.isActive())body.setActive(true);
			if(!activated)activated=true;
	        walkLeft(body);
		}
		
		if(health<=0)dead=true;
		
		// On the first dead frame the state becomes DIE with stateTime 0. The body is deactivated
		// so it no longer collides while the 0.27 s death animation plays.
		if(dead && !removed){
			if(state!= GoblinState.DIE){
				stateTime=0;
				state= GoblinState.DIE;
			}
            body.setActive(false);
			if(dieAnimation.isAnimationFinished(stateTime)){
				// The 42 subtracted equals the radius scaled by 100, which puts the marker at the
				// bottom of the circle.
				new TileMarker(body.getPosition().x*100, body.getPosition().y*100-42,level);
				removed=true;
                world.destroyBody(body);
				remove();
			}
		}else if(!removed){
			// The body centre is scaled to actor units, then shifted by half the size, because the
			// actor's position is its lower-left corner.
			setPosition(body.getPosition().x*100-getWidth()/2,body.getPosition().y*100-getHeight()/2);
			
			// Horizontal speed is zeroed on every attack frame, so the goblin holds its ground
			// while striking.
			if(state== GoblinState.ATTACK){
					stopMoving(body);
					if(attackAnimation.isAnimationFinished(stateTime)){
						// The player may have died during the 0.44 s swing, so damage is applied
						// only if still alive.
						if(!player.isDead()){
							player.applyImpact(damage);
							if(CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("hitEnemy.ogg");
						}
						// Back to WALKING. If contact is still reported, setTarget puts it
						// straight back into ATTACK, so a hit of 10 lands every 0.44 s while
						// contact lasts.
						state= GoblinState.WALKING;
						if(isRepeatAttack())setTarget(player);
					}
			}
			
		}
		// Example: health 9 of 18 gives 9 × 32 / 18 = 16 pixels. In DIE the width is left at its
		// last value.
		if (state!= GoblinState.DIE)healthBarWidth=health*32/maxHealth;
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
		// stateTime grows by the render delta only while the level state is 1, so paused frames do
		// not advance animations.
		if(level.getState()== 1 )stateTime+= Gdx.graphics.getDeltaTime();
		
		if (activated){
		// The walk and attack frames loop; the death frames play once and hold on the last one.
		if(state== GoblinState.WALKING)batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX()-46, getY()-47);
		if(state== GoblinState.ATTACK)batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX()-46, getY()-47);
		if(state== GoblinState.DIE)batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX()-46, getY()-47);
		if (state!= GoblinState.DIE)batch.draw(healthBarRegion, getX()-13, getY()+57, healthBarWidth, 4);
		}
	}
	
	 /**
	  * ATTACK is reached only through setTarget; DIE only from act once health is at or below
	  * zero.
	  */
	 public enum GoblinState {WALKING, ATTACK, DIE};



}
