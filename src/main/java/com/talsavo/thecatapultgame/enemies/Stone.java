/*
 * Spawns a small thrown stone projectile. The constructor places the actor and creates a 0.06 m
 * dynamic circle 50 pixels left of and 10 pixels below the given point, already moving up and to
 * the left. Once onHit is called, act counts one second, then destroys the body and removes the
 * actor. getDamage pays out 8 damage with a sound on its first call and 0 afterwards. draw renders
 * the sprite from the body's position and angle rather than the actor's.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Stone extends AbstractProjectile {

    private final int damage = 8;
    private boolean removed;
    /**
     * Set by onHit; starts the one-second removal timer and is what isHit reports.
     */
    private boolean launched;
    /**
     * Makes getDamage hand out damage only once.
     */
    private boolean hasHit = false;
    private LevelScreen game;
    private World physicsWorld;
    private Body body;
    private TextureRegion image;
    private StoneState state;
    /**
     * Seconds since onHit, counted in act.
     */
    private float spawnX, spawnY, lifetime = 0.0f;

    public Stone(LevelScreen game, float x, float y, float angle) {
        super(game, x, y, angle);
        spawnX = x;
        spawnY = y;
        this.game = game;
        this.physicsWorld = game.getWorld();

        //create image
        image = new TextureRegion(CatapultGame.atlas.findRegion("stone"));

        state = StoneState.WALKING;
        game.placeActor(this, spawnX, spawnY);
        launched = false;
        removed = false;
        initPhysics();
    }

    private void initPhysics() {
        // Main body definition
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = physicsWorld.createBody(bodyDef);

        // Fixture definition
        FixtureDef fixtureDef = new FixtureDef();

        // Upper body
        CircleShape bodyCircle = new CircleShape();
        bodyCircle.setRadius(0.06f);
        fixtureDef.filter.categoryBits = 8;
        fixtureDef.filter.maskBits = 3;
        fixtureDef.shape = bodyCircle;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.1f;
        Fixture fixture = body.createFixture(fixtureDef);
        //THIS IS THE OBJECT WITH ITS METHODS.
        fixture.setUserData(this);
        bodyCircle.dispose();
        // The pixel spawn point is converted to meters, then shifted 0.5 m left and 0.1 m down.
        body.setTransform(spawnX / 100.0f - 0.50f, spawnY / 100.0f - 0.10f, 0);
        Vector2 moveToward = new Vector2(-5.0f, 1.0f);
        // setAngle keeps the vector's length, about 5.10 m/s from (-5, 1), and turns it to 165
        // degrees, giving roughly (-4.93, 1.32): fast to the left and slightly upward.
        moveToward.setAngle(165.0f);
        body.setLinearVelocity(moveToward);
    }

    @Override
    public void onHit() {
        launched = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // removed keeps the body from being destroyed twice.
        if(launched && removed == false) {
            lifetime += delta;
            //Destroy stone one second after the hit
            if(lifetime > 1.0f) {
                removed = true;
                body.setActive(false);
                physicsWorld.destroyBody(body);
                remove();
            }
        }
    }

    @Override
    public boolean isHit() {
        return launched;
    }

    @Override
    public int getDamage() {
        // Later calls, such as from a second contact with the same stone, get 0 and no sound.
        if(hasHit == true) return 0;
        if (CatapultGame.soundEnabled) {
            CatapultGame.soundManager.playSound("stoneHit.ogg");
        }
        hasHit = true;
        return damage;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch,alpha);
        if(state != StoneState.DIE) {
            // Drawn centered on the body in pixels and rotated about its middle, with the body
            // angle turned from radians into degrees.
            batch.draw(image,
                    body.getPosition().x * 100.0f - image.getRegionWidth() / 2,
                    body.getPosition().y * 100.0f - image.getRegionHeight() / 2,
                    image.getRegionWidth() / 2, image.getRegionHeight() / 2,
                    image.getRegionWidth(), image.getRegionHeight(),
                    1.0f, 1.0f, body.getAngle() * 180.0f / 3.14f, true);
        }
    }

    private enum StoneState {
        WALKING, DIE
    }

}
