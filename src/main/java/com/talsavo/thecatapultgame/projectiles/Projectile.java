/*
 * A gravity-free, bullet-flagged Box2D body that is launched by a single impulse and added to the
 * main stage. Launch force and lifetime both grow with the player's stage index. Linear damping of
 * 10 makes the shot slow down quickly after the impulse. The actor is taken off the screen through
 * destroy.
 */
package com.talsavo.thecatapultgame.projectiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Projectile extends Actor {

	public Body body;
	private World world;
	private LevelScreen screen;
	private int lifetime;
	private boolean finished = false;
	public float launchForce;

	public Projectile(Vector2 position, Vector2 velocity, LevelScreen screen){

		this.screen = screen;
		screen.addToMainStage(this);
		world = screen.getWorld();
		// For example, stage index 4 gives 4 / 2 + 16 = 18.
		launchForce = (screen.getPlayer().getStageIndex() / 2 ) + 16;

		BodyDef bDef = new BodyDef();
		bDef.type = BodyDef.BodyType.DynamicBody;
		// With gravityScale 0 set below, the shot travels in a straight line.
		bDef.fixedRotation = true;
		bDef.bullet = true;
		bDef.linearDamping = 10f;
		bDef.gravityScale = 0;
		bDef.position.x =  position.x;
		bDef.position.y =  position.y;

		// scl changes the caller's vector in place, so the passed velocity is left multiplied by
		// launchForce.
		velocity.scl(launchForce);
		
		body = world.createBody(bDef);
		body.applyLinearImpulse(velocity.x, velocity.y, body.getWorldCenter().x,
				body.getWorldCenter().y, true);

		CircleShape shape = new CircleShape();
		shape.setRadius(0.002f);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		// Category 256 collides with categories 1 and 4, and 4 is the Skeleton category.
		fixtureDef.filter.categoryBits = 256;
		fixtureDef.filter.maskBits = 1 + 4;
		fixtureDef.density = 4F;
		fixtureDef.friction = 0;
		// Restitution near 1 makes the shot bounce off surfaces with almost no loss of speed.
		fixtureDef.restitution = 0.99f;

		body.createFixture(fixtureDef).setUserData(this);
		shape.dispose();
		// For example, stage index 4 gives a lifetime of 34.
		lifetime = 30 + screen.getPlayer().getStageIndex();

	}

	public void destroy(){

		screen.removeActor(this);

	}

	@Override
	public void act(float delta){

		super.act(delta);

	}

	public int getLifetime(){

		return lifetime;

	}

	public boolean isFinished(){
		return finished;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);

	}

}
