/*
 * Defines two projectile actors, FireBall and the package-private Fireball. Each is backed by a
 * small dynamic Box2D circle launched at construction and drawn as a sprite with a trailing
 * particle effect. Calling onHit only sets a flag. The next act stops the body, plays a hit sound
 * and starts a spray effect; once that effect reports complete, the body is destroyed, both
 * effects are disposed and the actor is removed. FireBall launches at speed 6 along a direction
 * taken from its degrees argument, while Fireball always launches at 150 degrees at speed 5.4.
 */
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

public class FireBall extends AbstractProjectile {
    private Body body;

    /**
     * Returned by getDamage.
     */
    private final int damage = 12;

    /**
     * hit hides the fire trail in draw; triggered is set by onHit; exploded makes the explosion
     * sequence run only once.
     */
    private boolean hit = false;
    private boolean bodyCreated = false;

    private float startX;
    private float startY;

    private LevelScreen level;
    private World world;
    private float angle;

    private float spawnOffsetX;
    private float spawnOffsetY;

    private ParticleEffect fireEffect, sprayEffect;

    private TextureRegion fireRegion;
    private FireState state;

    private boolean triggered;
    private boolean exploded;

    private enum FireState{
        WALKING,
        DIE
    }

    /**
     * Adds itself to the main stage and builds its body during construction, so a new FireBall is
     * live immediately.
     */
    public FireBall(LevelScreen level, float startX, float startY, float degrees) {
        super(level, startX, startY, degrees);
        this.startX = startX;
        this.startY = startY;
        this.level = level;
        world = level.getWorld();
        this.angle =  degrees;

        spawnOffsetX = spawnOffsetX;
        spawnOffsetY = spawnOffsetY;

        fireEffect = new ParticleEffect();
        sprayEffect = new ParticleEffect();

        // Each effect definition is loaded from internal files, with its images resolved from the
        // effects directory.
        fireEffect.load(Gdx.files.internal("effects/dragonFire1.paty"), Gdx.files.internal("effects/"));
        sprayEffect.load(Gdx.files.internal("effects/redSpray.paty"), Gdx.files.internal("effects/"));

        fireRegion = new TextureRegion(CatapultGame.atlas.findRegion("dragonFire"));

        state = FireState.WALKING;

        level.addToMainStage(this);

        triggered = false;
        exploded = false;

        createBody();

    }

    /**
     * A 0.06 m (6 px) circle. It spawns 60 px left of and 42 px below the start point, e.g. start
     * (1000, 400) → (9.4, 3.58) in metres.
     */
    private void createBody() {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(def);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circle = new CircleShape();
        circle.setRadius(0.06f);
        fixtureDef.filter.categoryBits = 8;
        fixtureDef.filter.maskBits = 3;

        fixtureDef.shape = circle;
        fixtureDef.density = 1f;
        fixtureDef.restitution = 0.01f;

        body.createFixture(fixtureDef).setUserData(this);
        circle.dispose();
        body.setTransform(startX / 100 - 0.6f, startY / 100 - 0.42f, 90);
        bodyCreated = true;
        Vector2 velocity = new Vector2(-6,0);
        // setAngle keeps the length 6 and points the vector at angle + 180 degrees. So 0 gives
        // straight left; 30 gives 210°, left and down, about (-5.20, -3.00).
        velocity.setAngle(angle + 180);
        fireEffect.start();
        body.setLinearVelocity(velocity);
    }

    @Override
    public void onHit() {
        // Only records the hit; the explosion itself happens in the next act.
        triggered = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The whole update, including hit handling and cleanup, is skipped unless the level state
        // is 1.
        if (level.getState() == 1) {
            // Centres the sprite on the body in pixels.
            setPosition(body.getPosition().x * 100 - fireRegion.getRegionWidth() / 2, body.getPosition().y * 100 - fireRegion.getRegionHeight() / 2);

            fireEffect.update(delta);
            fireEffect.setPosition(body.getPosition().x * 100, body.getPosition().y * 100);

            if (state == FireState.DIE) {
                sprayEffect.update(delta);
            }
            if (triggered && !exploded) {
                if (CatapultGame.soundEnabled) {
                    CatapultGame.soundManager.playSound("magicHit2.ogg");
                }
                sprayEffect.setPosition(body.getPosition().x * 100 - 8, body.getPosition().y * 100);
                sprayEffect.start();
                state = FireState.DIE;
                hit = true;
                exploded = true;
                // Deactivated so it stops moving and colliding while the spray plays at its last
                // position.
                body.setActive(false);
            }
            // Cleanup: after this the body and effects are gone and the actor is off the stage.
            if (sprayEffect.isComplete()) {
                sprayEffect.isComplete();
                world.destroyBody(body);

                fireEffect.dispose();

                sprayEffect.dispose();

                remove();
            }
        }
    }

    @Override
    public boolean isHit() {
        // Turns true from the first onHit onward and never resets.
        return triggered;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The trail is drawn until the hit; the ball sprite is drawn until DIE, after which only
        // the spray is drawn.
        if (!hit) {
            fireEffect.draw(batch);
        }
        if (state != FireState.DIE)
            batch.draw(fireRegion, getX(), getY());
        else if (state == FireState.DIE) {
            sprayEffect.draw(batch);
        }
    }
}

/**
 * Same lifecycle as FireBall, but with a fixed launch direction and a fire trail offset 10 px
 * right.
 */
class Fireball extends AbstractProjectile {

	private World world;
	private Body body;
	private ParticleEffect fireParticles, explosionParticles;
	private LevelScreen screen;
	/**
	 * Value returned by getDamage.
	 */
	private final int typeId = 8;
	private TextureRegion ballRegion;
	/**
	 * Set on explosion to stop drawing the fire trail.
	 */
	private boolean fireHidden = false;
	private float startX, startY;
	private float power, initialSpeed;
	private enum FireballState {WALKING, DIE};
	private FireballState state;
	private boolean bodyCreated = false;
	private float timer = 0;
	private boolean hit, exploded;

	public Fireball(LevelScreen levelScreen, float x, float y, float damage, float power, float launchForce) {

		super(levelScreen, x, y, damage);
		startX = x;
		startY = y;
		this.screen = levelScreen;
		world = screen.getWorld();
		this.power = launchForce; this.initialSpeed = power;
		fireParticles = new ParticleEffect(); 
		explosionParticles = new ParticleEffect();
		fireParticles.load(Gdx.files.internal("effects/redFire2.paty"), Gdx.files.internal("effects/"));
		explosionParticles.load(Gdx.files.internal("effects/redSpray.paty"), Gdx.files.internal("effects/"));
		ballRegion = new TextureRegion(CatapultGame.atlas.findRegion("redBall"));
		// set fireball state
		state = FireballState.WALKING;

		levelScreen.addToMainStage(this);
		hit = false; exploded = false;
		createBody();

	}

	private void createBody(){


		BodyDef bDef = new BodyDef();
		bDef.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(bDef);
		FixtureDef fixtureDef = new FixtureDef();

		CircleShape shape = new CircleShape();
		shape.setRadius(0.06f);

		fixtureDef.filter.categoryBits = 8;
		fixtureDef.filter.maskBits = 3;
		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		fixtureDef.restitution = 0.01f;


		body.createFixture(fixtureDef).setUserData(this);

		shape.dispose();

		body.setTransform(startX / 100f - 0.6f, 
				startY / 100f - 0.42f, 90f);
		bodyCreated = true;

		// Length 5.4 at 150 degrees gives about (-4.68, 2.70): up and to the left, whatever
		// arguments were passed.
		Vector2 v = new Vector2(-5.4f,0);
		v.setAngle(150);
		fireParticles.start();
		body.setLinearVelocity(v);

	}

	@Override
	public void onHit() {

		hit = true;

	}

	@Override
	public void act(float delta){

		super.act(delta);

		// Only positioning and effect updates wait for level state 1; the hit handling and cleanup
		// below run in any state.
		if (screen.getState() == 1){

			// center actor over Box2D object
			setPosition(body.getPosition().x * 100f - (ballRegion.getRegionWidth() / 2),
					(body.getPosition().y * 100f) - ballRegion.getRegionHeight() / 2);
			// The trail is drawn 10 px right of the body centre, unlike the centred sprite.
			fireParticles.setPosition(body.getPosition().x * 100f + 10, body.getPosition().y * 100f);
			fireParticles.update(delta);

			if (state == FireballState.DIE) explosionParticles.update(delta); 			

		}

		// create explosion when hit occurs
		if (hit && !exploded){

			if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("magicHit2.ogg");	
			explosionParticles.setPosition(body.getPosition().x * 100f - 8, body.getPosition().y * 100f);
			explosionParticles.start();
			state = FireballState.DIE;
			fireHidden = true;
			exploded = true;
			body.setActive(false);

		}

		// dismiss particles
		if (explosionParticles.isComplete() && explosionParticles.isComplete()){

			// Destroys the body and disposes both effects before removing the actor, so nothing
			// may touch them afterwards.
			world.destroyBody(body);
			fireParticles.dispose();
			explosionParticles.dispose();
			remove();
		}

	}

	@Override
	public boolean isHit(){

		// Turns true from the first onHit onward.
		return hit;
	}

	@Override
	public int getDamage() {
		return typeId;
	}

	@Override
	public void draw(Batch batch, float delta){

		super.draw(batch, delta);

		if (!fireHidden) fireParticles.draw(batch);

		// While flying the ball sprite is drawn; after the hit only the explosion particles are
		// drawn.
		if (state != FireballState.DIE) batch.draw(ballRegion, getX(), getY());
		else
			if (state == FireballState.DIE) explosionParticles.draw(batch);



	}

}
