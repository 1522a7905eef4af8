/*
 * A tiny dynamic circle launched with a given velocity that carries a trail particle effect
 * following its body. explode marks it landed. The next act in screen state 1 deactivates the
 * body, and the act after that disposes the particles, destroys the body and removes the actor.
 * This spreads removal over two updates.
 */
package com.talsavo.thecatapultgame.projectiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.entities.Projectile;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Debris extends Projectile {

	private World world;
	public  Body body;
	private LevelScreen screen;
	private int damage = 10;

	private boolean particlesHidden = false;
	private boolean landed, paused = false, removing;
	private boolean done = false;

	private ParticleEffect trailParticles;

	public Debris(LevelScreen screen, float x, float y, float vX, float vY) {

		this.screen = screen;
		world = screen.getWorld();
		landed = false;
		removing = false;
		trailParticles = new ParticleEffect();
		trailParticles.load(Gdx.files.internal ("effects/explosionParticle9.paty"), Gdx.files.internal("effects/") );

		screen.placeActor(this, x, y);

		BodyDef bDef = new BodyDef();
		bDef.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(bDef);
		FixtureDef fixtureDef = new FixtureDef();

		CircleShape shape = new CircleShape();
		shape.setRadius(0.002f);

		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		fixtureDef.restitution = 0.1f;
		fixtureDef.filter.categoryBits = 16;
		// Category 16 collides with categories 1 and 4, and 4 is the Skeleton category.
		fixtureDef.filter.maskBits = 1 + 4;

		body.createFixture(fixtureDef).setUserData(this);

		shape.dispose();

		// Pixels are divided by 100 to get meters, matching the multiply by 100 in act.
		body.setTransform(x / 100f, y / 100f, 0);
		body.setLinearVelocity(vX, vY);

		trailParticles.setPosition(x, y);
		trailParticles.start();

	}

	@Override
	public void setHidden(Boolean done){

		this.done = done;
		
	}
	
	@Override
	public void setDetonated(boolean detonated){
		this.particlesHidden = detonated;
	}
	
	@Override
	public boolean isExpired(){
		// Debris never expires on time; it is removed only through explode.
		return false;
	}

	@Override
	public void act(float deltaTime) {

		super.act(deltaTime);

		if (screen.getState() == 1){

			setPosition(body.getPosition().x * 100f, body.getPosition().y * 100f);
			trailParticles.setPosition(body.getPosition().x * 100f, body.getPosition().y * 100f);
			trailParticles.update(deltaTime);

			// This check comes before the landed check, so the body set inactive in one update is
			// destroyed on the following update, never in the same one.
			if (removing){

				trailParticles.dispose();
				world.destroyBody(body);
				remove();
			}

			if (landed && !removing){
				removing = true;
				body.setActive(false);
			}

		}

	}

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public void explode() {
		
		landed = true;

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);

		// setDetonated(true) hides the trail while the actor stays on stage.
		if (!particlesHidden) trailParticles.draw(batch);

	}

}
