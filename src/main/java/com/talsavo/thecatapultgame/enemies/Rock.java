package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

/**
 * A rock projectile that breaks into a particle spray when it is hit.
 */
public class Rock extends AbstractProjectile{
	
	private Body body;
	private final int damage = 12;
	private boolean landed;
	private boolean bodyCreated;
	private float elapsed;
	private float startX;
	private float startY;
	
	private LevelScreen level;
	private World world;
	private float power;
    private float spin;
	private float angle;
	private ParticleEffect particles;
	private TextureRegion rockRegion;
	private RockState state;
	private boolean hit;
	private boolean finished;
	
	private enum RockState {WALKING, DIE};
	
	/**
	 * Creates a rock at the given position, thrown at the given angle
	 * @param level
	 * @param x
	 * @param y
	 * @param angle
	 * @param power
	 * @param spin
	 */
	public Rock(LevelScreen level, float x, float y, float angle, float power, float spin){
		
		super(level, x, y, angle);
		this.startX = x;
		this.startY = y;
		this.level = level;
		this.world = level.getWorld();
		this.power = power;
        this.spin = spin;
		this.angle = angle;
		particles = new ParticleEffect();
		Gdx.app.log("MyTag", "angle = "+angle);

		particles.load(Gdx.files.internal("effects/greySpray.paty"), Gdx.files.internal("effects/"));
		
		rockRegion = new TextureRegion(CatapultGame.atlas.findRegion("rock1"));
		state = RockState.WALKING;

		level.addToMainStage(this); // => also visible on the screen.
		
		hit = false;
		finished = false;
		
		createBody();
	}

	private void createBody(){

		//body
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(def);

		//fixture
		FixtureDef fixtureDef = new FixtureDef();
		CircleShape c = new CircleShape();
		// Radius 0.06 is 6 px at 100 px per world unit.
		c.setRadius(0.06f);

		fixtureDef.filter.categoryBits = 8;
		fixtureDef.filter.maskBits = 3;

		fixtureDef.shape = c;
		fixtureDef.density = 1f;
		fixtureDef.restitution = 0.010f;
		body.createFixture(fixtureDef).setUserData(this);
		c.dispose();
		// The start is moved 60 px left and 42 px down from the given point, e.g. (300, 200) gives
		// (2.4, 1.58) in world units.
		body.setTransform((startX-0f)/100 - 0.6f+0f, (startY-0f)/100 - 0.42f+0f, 90f);
		bodyCreated = true;

		// Speed is always 6; setAngle turns it to angle + 150 degrees, e.g. angle 0 gives about
		// (-5.2, 3.0), up and to the left.
		Vector2 v = new Vector2(-6, 0);
		v.setAngle(angle+150);

		body.setLinearVelocity(v);
	}


	@Override
	public void onHit(){
		// make dying
		hit = true;
	}


	/**
	 * Updates the image texture drawn to represent the entity
	 */
	@Override
	public void act(float delta){

		// always update
		super.act(delta);

		// only follow the body and update the particles while in play state (1)
		if (level.getState() == 1){


			// Centres the rock image on the body, converting world units to pixels by * 100.
			setPosition(body.getPosition().x*100-rockRegion.getRegionWidth()/2, body.getPosition().y*100-rockRegion.getRegionHeight()/2);

			if(state == RockState.DIE){
				// update particles sprites to corresponding positions of particles emitted
				particles.update(delta);
			}

		}

		// when hit, start the crash effect once
		if(hit && !finished){

			// play crash sound effect
			if (CatapultGame.soundEnabled)
				CatapultGame.soundManager.playSound("stoneCrash.ogg");

			// finished makes this block run once per hit; the spray starts 8 px left of the body,
			// and deactivating the body stops further collisions.
			particles.setPosition(body.getPosition().x*100 - 8,body.getPosition().y*100);
			particles.start();

			state = RockState.DIE;
			landed = true;
			finished = true;

			body.setActive(false);

		}

		// remove once the particle effect has finished
		if (particles.isComplete()){

			particles.isComplete();
			// Once the spray reports completion, the body is destroyed and the effect disposed in
			// the same step the actor leaves the stage.
			world.destroyBody(body);
			particles.dispose();

			this.remove();

		}

	}


    /**
     * Returns whether this rock has been hit
     * @return
     */
    @Override
    public boolean isHit(){

        return hit;

    }


    @Override
    public int getDamage(){

        return damage;
    }


	/**
	 * Draws the image representing this entity to the screens
	 * @param batch
	 * @param parentAlpha
	 */
	@Override
    public void draw(Batch batch, float parentAlpha) {

		super.draw(batch,parentAlpha);

		boolean turning = landed;

		// draw projectile
		if(state!=RockState.DIE){

			batch.draw(rockRegion, getX(), getY());

		}
		else if (state==RockState.DIE) {

			// draw the crash particles
			particles.draw(batch);

		}
	}

}
