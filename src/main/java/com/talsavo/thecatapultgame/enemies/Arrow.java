/*
 * Fires a physics-driven arrow that flies left and slightly up, trailing a particle effect. The
 * constructor loads the trail and texture, adds the actor to the level's main stage and builds a
 * small dynamic circle body. While the level is in state 1, act() copies the body position onto
 * the actor and trail, converting Box2D metres to pixels by multiplying by 100. After onHit() sets
 * the hit flag, the next such act() destroys the body, frees the trail and removes the actor.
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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Arrow extends AbstractProjectile {

    /**
     * draw() skips the arrow texture while the state is DIE.
     */
    private enum ArrowState { WALKING, DIE }

    private float spawnX;
    private float spawnY;

    //object
    private LevelScreen level;
    private World world;
    private Body body;
    private TextureRegion texture;

    private float velocityX;
    private float velocityY;

    private ParticleEffect trail;
    private boolean hideParticles = false;

    private boolean hit;

    private ArrowState state;

    private boolean removed;

    /**
     * Damage returned by getDamage(); setDamage() replaces it for this arrow.
     */
    private int damage = 14;

    public Arrow(LevelScreen level, float spawnX, float spawnY, float rotation, float tx, float ty) {
        super(level, spawnX, spawnY, rotation);

        this.spawnX = spawnX;
        this.spawnY = spawnY;

        this.level = level;
        world = level.getWorld();

        velocityX = tx;
        velocityY = ty;
        trail = new ParticleEffect();
        trail.load(Gdx.files.internal("effects/fire9.paty"), Gdx.files.internal("effects/"));

        texture = new TextureRegion(CatapultGame.atlas.findRegion("arrow"));

        state = ArrowState.WALKING;

        level.addToMainStage(this);

        hit = false;

        removed = false;

        initBody();
    }

    private void initBody() {

        BodyDef bodDef = new BodyDef();
        bodDef.type = BodyDef.BodyType.DynamicBody;

        body = world.createBody(bodDef);

        FixtureDef fixDef = new FixtureDef();

        CircleShape circle = new CircleShape();
        circle.setRadius(0.06f);

        // Category 8 with mask 3 means this fixture only collides with fixtures in category bits 1
        // or 2 whose own masks include bit 8.
        fixDef.filter.categoryBits = 8;
        fixDef.filter.maskBits = 3;
        fixDef.shape = circle;
        fixDef.density = 1f;
        fixDef.restitution = 0.01f;

        Fixture fix = body.createFixture(fixDef);
        // User data points back to this arrow, so code holding the fixture can reach it.
        fix.setUserData(this);

        // Box2D copies the shape into the fixture, so the shape can be disposed once the fixture
        // exists.
        circle.dispose();

        // Spawn coordinates are pixels; dividing by 100 gives metres, then the body shifts 0.6 m
        // left and 0.42 m down. Example: spawn (300, 200) places the body at (2.4, 1.58).
        body.setTransform(spawnX / 100f - 0.6f, spawnY / 100f - 0.42f, 90);
        Vector2 force = new Vector2(-7f, 2.2f);
        trail.start();
        // Launch velocity is 7 m/s left and 2.2 m/s up.
        body.setLinearVelocity(force);

    }

    @Override
    public void onHit() {

        hit = true;
    }

    public void setDamage(int d) {

        damage = d;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While the level is not in state 1, neither the position nor the trail updates.
        if (level.getState() != 1) return;

        // Integer division applies to the offsets, so a 30-pixel-wide region shifts the actor left
        // by 7 pixels.
        setPosition(
                body.getPosition().x * 100f - texture.getRegionWidth() / 4,
                body.getPosition().y * 100f - texture.getRegionHeight() / 2
        );

        trail.setPosition(body.getPosition().x * 100f - 10, body.getPosition().y * 100f);

        trail.update(delta);

        // The removed flag makes teardown run once, so a later frame cannot destroy the body or
        // dispose the trail a second time.
        if (hit && !removed) {

            removed = true;
            body.setActive(false);
            world.destroyBody(body);
            trail.dispose();
            remove();

        }
    }

    @Override
    public boolean isHit() {

        return hit;
    }

    @Override
    public int getDamage() {

        // Each call plays the hit sound when sound is on, so reading the damage twice plays it
        // twice.
        if (CatapultGame.soundEnabled) {
            CatapultGame.soundManager.playSound("arrowHit.ogg");
        }

        return damage;
    }

    @Override
    public void draw(Batch b, float parentAlpha) {
        super.draw(b, parentAlpha);
        // The trail is drawn before the texture, so the arrow appears on top of it.
        if (!hideParticles) {
            trail.draw(b);
        }
        if (state != ArrowState.DIE) {
            b.draw(texture, getX(), getY());

        }

    }
}
