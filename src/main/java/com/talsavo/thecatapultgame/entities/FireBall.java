/*
 * Drops a flaming ball from a start point with a fixed velocity, keeps a flame particle trail on
 * it, and on impact swaps the sprite for an explosion effect before freeing its resources.
 * explode() only sets hitGround; act() then waits briefly, starts the explosion and the sound, and
 * once the explosion reports complete disposes both effects, destroys the body and removes the
 * actor. All updates run only while the screen state is 1, and positions map world units to pixels
 * by a factor of 100.
 */
package com.talsavo.thecatapultgame.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

@SuppressWarnings("FieldCanBeLocal")
public class FireBall extends Projectile {

    private ParticleEffect flameEffect, explosionEffect;
    private boolean detonated = false, wasHit = false;
    private boolean initialized = false, bodyCreated = false, triggered = false, destroyed, hitGround;
    private TextureRegion region;
    private float explodeTimer = 0, startX, startY;
    private LevelScreen screen;
    private World world;
    private Body body;
    private boolean expired = false;
    private enum FireBallState {
        WALKING, DIE
    }
    private FireBallState state;
    /**
     * This is a fixed hit value, with no player bonus added.
     */
    private int damage = 50;

    public FireBall(LevelScreen screen, float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
        this.screen = screen;
        this.world = screen.getWorld();
        flameEffect = new ParticleEffect();
        explosionEffect = new ParticleEffect();
        flameEffect.load(Gdx.files.internal("effects/artFire2.paty"), Gdx.files.internal("effects/"));
        explosionEffect.load(Gdx.files.internal("effects/fireSpray3.paty"), Gdx.files.internal("effects/"));
        region = new TextureRegion(CatapultGame.atlas.findRegion("artFireBall"));
        this.state = FireBallState.WALKING;
        screen.placeActor(this, startX, startY);
        hitGround = false;
        destroyed = false;
        createBody();
        flameEffect.start();
    }

    @Override
    public void setHidden(Boolean hidden) {

    }

    @Override
    public void setDetonated(boolean detonated) {
        this.detonated = detonated;
    }

    @Override
    public boolean isExpired() {
        return this.expired;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (screen.getState() == 1) {
            // The actor's position is the sprite's lower-left corner, half a region left of and
            // below the body centre, so draw() can use getX() and getY() directly.
            setPosition(this.body.getPosition().x * 100 - (this.region.getRegionWidth()/2), this.body.getPosition().y * 100 - (this.region.getRegionHeight()/2));
            flameEffect.setPosition(this.body.getPosition().x * 100, this.body.getPosition().y * 100);
            flameEffect.update(delta);
            // The explosion is stepped only after impact has started it.
            if(state == FireBallState.DIE) {
                explosionEffect.update(delta);
            }
            if (hitGround && !destroyed) {
                explodeTimer += delta;
                // The body is switched off as soon as impact is flagged, so the ball stops moving
                // while the 0.06 s delay runs.
                this.body.setActive(false);
                if (explodeTimer > 0.06f) {
                    destroyed = true;
                    state = FireBallState.DIE;
                    // The explosion is centred on the ball, 12 px lower.
                    explosionEffect.setPosition(this.body.getPosition().x * 100, this.body.getPosition().y * 100 - 12);
                    explosionEffect.start();
                    if(CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("stoneCrash.ogg");
                    }
                }
            }
            // This is checked every frame; once it passes, the effects are disposed and the body
            // destroyed, and none of them may be used again.
            if (explosionEffect.isComplete()) {
                flameEffect.dispose();
                explosionEffect.dispose();
                world.destroyBody(this.body);
                remove();
            }
        }
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void explode() {
        hitGround = true;
    }

    public void createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        body = world.createBody(bodyDef);

        FixtureDef fd = new FixtureDef();
        CircleShape circle = new CircleShape();
        circle.setRadius(0.1f);
        // Category 16 with mask 5 is the same filter Cannonball uses.
        fd.filter.categoryBits = 16;
        fd.filter.maskBits = 5;
        fd.shape = circle;
        fd.density = 1.0f;
        fd.restitution = 0.1f;

        Fixture f = body.createFixture(fd);
        f.setUserData(this);

        circle.dispose();

        body.setTransform(startX / 100f, startY / 100f, 0f);

        bodyCreated = true;

        // The velocity is fixed at 4 right and 5 down in world units per second, which is 400 and
        // 500 px/s; power and angle play no part here.
        body.setLinearVelocity(4f, -5f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Before impact the sprite and then the flame trail are drawn, so the trail sits on top;
        // after impact only the explosion is drawn.
        if(state != FireBallState.DIE) {
            batch.draw(this.region, getX(), getY());
            flameEffect.draw(batch);
        } else if(state == FireBallState.DIE) {
            explosionEffect.draw(batch);
        }
    }
}
