/*
 * A stone projectile, plain or fire, backed by a small Box2D circle and trailed by two particle
 * effects. The constructor builds the body at the spawn point and starts both effects; velocity
 * comes only through setVelocity. act mirrors the body onto the actor while the level is in state
 * 1. After explode(), act waits 0.8 s and then removes the body, the effects and the actor.
 * setHidden and isExpired share the settled flag.
 */
package com.talsavo.thecatapultgame.entities;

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

public class Stone extends Projectile {
    private World world;
    private Body body;
    private float spawnX;
    private float spawnY;
    private TextureRegion region;
    private boolean fire;
    private ParticleEffect airEffect;
    private ParticleEffect sprayEffect;
    /**
     * Set when the cleanup in act has run, so the body is never destroyed twice.
     */
    private boolean exploded = false;
    private boolean impacted = false;
    /**
     * Seconds since impact, counted only while the level is in state 1.
     */
    private float fadeTimer = 0;
    /**
     * Static, so every stone shares the same value.
     */
    private static int fireDamage = 1;
    private boolean settled = false;
    private LevelScreen level;

    public Stone(LevelScreen level, float x, float y, int type, boolean fire) {
        this.spawnX = x;
        this.spawnY = y;
        this.level = level;
        this.world = level.getWorld();
        this.fire = fire;
        // The type number is appended to the region name, so each type needs matching stone and
        // fireStone regions in the atlas.
        if (!fire) {
            region = new TextureRegion(CatapultGame.atlas.findRegion("stone" + type));
        } else {
            region = new TextureRegion(CatapultGame.atlas.findRegion("fireStone" + type));
        }

        // createBody reads spawnX, spawnY and world, so they must be set first.
        createBody();

        airEffect = new ParticleEffect();
        sprayEffect = new ParticleEffect();

        if (!fire) {
            airEffect.load(Gdx.files.internal("effects/smallAir11.paty"), Gdx.files.internal("effects/"));
            sprayEffect.load(Gdx.files.internal("effects/smallAir12.paty"), Gdx.files.internal("effects/"));
        } else {
            airEffect.load(Gdx.files.internal("effects/fireStoneAir2.paty"), Gdx.files.internal("effects/"));
            sprayEffect.load(Gdx.files.internal("effects/fireStoneSpray2.paty"), Gdx.files.internal("effects/"));
        }

        sprayEffect.start();
        airEffect.start();

        level.placeActor(this, x, y);
    }

    public void setVelocity(float x, float y) {
        body.setLinearVelocity(new Vector2(x, y));
    }

    @Override
    public void setHidden(Boolean hidden) {
        settled = hidden;
    }

    @Override
    public boolean isExpired() {
        return settled;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Outside level state 1, the sprite, both effects and the fade timer all freeze.
        if (level.getState() == 1) {
            setPosition((body.getPosition().x * 100) - (region.getRegionWidth() / 2),
                    (body.getPosition().y * 100) - (region.getRegionHeight() / 2));
            setRotation(body.getAngle() * 180 / 3.14f);
            // The spray stays at the spawn point while the air trail follows the body centre,
            // converted to pixels.
            sprayEffect.setPosition(spawnX, spawnY);
            sprayEffect.update(delta);
            airEffect.setPosition(body.getPosition().x * 100, body.getPosition().y * 100);
            airEffect.update(delta);
            if (impacted && !exploded) {
                fadeTimer += delta;

                // Cleanup runs in order: deactivate the body, free the effects, destroy the body,
                // then remove the actor from its parent so it is no longer drawn. exploded blocks
                // a second pass.
                if (fadeTimer > 0.8f) {
                    exploded = true;
                    body.setActive(false);
                    sprayEffect.dispose();
                    airEffect.dispose();
                    world.destroyBody(body);
                    remove();
                }
            }
        }
    }

    @Override
    public int getDamage() {
        // Plain stones do no damage. Fire stones do fireDamage, which is 1.
        if (!fire) {
            return 0;
        }
        return fireDamage;
    }

    @Override
    public void explode() {
        impacted = true;
    }

    @Override
    public void setDetonated(boolean detonation) {
    }


    public void createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();
        // 0.04 m, which is 4 px on screen at 100 pixels per metre.
        circleShape.setRadius(0.04f);
        fixtureDef.filter.categoryBits = 16;
        fixtureDef.filter.maskBits = 5;
        fixtureDef.shape = circleShape;
        fixtureDef.density = 1f;
        // Restitution 0 keeps the stone from bouncing off what it hits.
        fixtureDef.restitution = 0;
        body.createFixture(fixtureDef).setUserData(this);
        circleShape.dispose();
        // The spawn point is in pixels; dividing by 100 gives metres.
        body.setTransform(spawnX / 100, spawnY / 100, 0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(region, getX(), getY(), region.getRegionWidth() / 2,
                region.getRegionHeight() / 2, region.getRegionWidth(),
                region.getRegionHeight(), 1f, 1f,
                getRotation(), true);

        // The effects are drawn after the sprite, so they appear over it.
        sprayEffect.draw(batch);
        airEffect.draw(batch);
    }
}
