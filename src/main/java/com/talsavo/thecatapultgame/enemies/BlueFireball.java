/*
 * Fires a small blue magic projectile as a Box2D circle and keeps its particle trail and impact
 * spray in step with that body. The constructor loads both particle effects, adds the actor to the
 * main stage and then calls launch, which creates the body and sets its velocity. onHit only sets
 * a flag. On the next update act plays the impact once, and once the spray has finished it
 * destroys the body, disposes both effects and removes the actor. draw shows the ball and trail
 * while it flies, and only the spray after impact.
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

public class BlueFireball extends AbstractProjectile {
    private int damage;
    private boolean fireStopped;
    private boolean launched;
    private float timer;
    private Body body;
    private float startX, startY;
    private LevelScreen game;
    private World physicsWorld;
    private float angle;
    private float spawnOffsetX, spawnOffsetY;
    private boolean hit;
    private boolean exploded;
    private ParticleEffect fireEffect, sprayEffect;
    private TextureRegion ballImage;

    /**
     * There are two phases: WALKING while in flight, and DIE from impact until removal. act and
     * draw both branch on this.
     */
    private enum BlueFireballState {WALKING, DIE}

    private BlueFireball.BlueFireballState state;

    public BlueFireball(LevelScreen game, float x, float y, float angle) {
        super(game, x, y, angle);

        // getDamage reports this default; setDamage can replace it after construction.
        damage = 11;
        fireStopped = false;
        launched = false;
        timer = 0;
        startX = x;
        startY = y;
        this.game = game;
        physicsWorld = game.getWorld();
        this.angle = angle;
        spawnOffsetX = spawnOffsetX;
        spawnOffsetY = spawnOffsetY;

        fireEffect = new ParticleEffect();
        sprayEffect = new ParticleEffect();
        fireEffect.load(Gdx.files.internal("effects/blueFire15.paty"), Gdx.files.internal("effects/"));
        sprayEffect.load(Gdx.files.internal("effects/spray2.paty"), Gdx.files.internal("effects/"));

        ballImage = new TextureRegion(CatapultGame.atlas.findRegion("magicBall3"));

        state = BlueFireball.BlueFireballState.WALKING;
        game.addToMainStage(this);
        hit = false;
        exploded = false;

        launch();
    }

    private void launch() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        body = physicsWorld.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();

        // The body works in physics units, and the rest of this class converts with a factor of
        // 100 pixels per unit, so this radius is about 6 pixels.
        circleShape.setRadius(0.06f);
        // Box2D only lets two fixtures collide when each one's category bits match the other's
        // mask, so these two values decide what the ball can touch.
        fixtureDef.filter.categoryBits = 8;
        fixtureDef.filter.maskBits = 3;
        fixtureDef.shape = circleShape;
        fixtureDef.density = 1f;
        fixtureDef.restitution = 0.01f;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        circleShape.dispose();

        // The start point is the given pixel position divided by 100 and then shifted left by 0.6
        // and down by 0.42 units. Box2D reads the rotation argument in radians.
        body.setTransform(startX / 100f - 0.6f, startY / 100f - 0.42f, 90);
        launched = true;
        // setAngle keeps the length of 5 and only turns the vector to angle + 150 degrees, so the
        // speed is fixed. For angle 0 the velocity is about (-4.33, 2.5), up and to the left.
        Vector2 vec = new Vector2(-5.0f, 0f);
        vec.setAngle(angle + 150);
        fireEffect.start();
        body.setLinearVelocity(vec);
    }

    @Override
    public void onHit() {
        hit = true;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Nothing moves, explodes or gets removed unless the level state is 1.
        if (game.getState() == 1) {
            fireEffect.setPosition(body.getPosition().x * 100f + 10, body.getPosition().y * 100f);
            fireEffect.update(delta);
            // The spray is only advanced after impact, which is when the block below starts it.
            if (state == BlueFireball.BlueFireballState.DIE) {
                sprayEffect.update(delta);
            }
            // hit stays true for the rest of the object's life, so exploded makes this block run
            // only once.
            if (hit && exploded == false) {
                if (CatapultGame.soundEnabled)
                    CatapultGame.soundManager.playSound("magicHit2.ogg");
                sprayEffect.setPosition(body.getPosition().x * 100f - 8, body.getPosition().y * 100f);
                sprayEffect.start();
                state = BlueFireball.BlueFireballState.DIE;
                fireStopped = true;
                exploded = true;
                // The body is deactivated rather than destroyed, so it stops colliding but still
                // gives the position where the spray plays.
                body.setActive(false);
            }
            if (sprayEffect.isComplete()) {
                if (sprayEffect.isComplete() == true) {
                    // From here on the body and both effects are gone, so nothing may touch them
                    // after remove.
                    physicsWorld.destroyBody(body);
                    this.fireEffect.dispose();
                    this.sprayEffect.dispose();
                    remove();
                }
            }
        }
    }

    @Override
    public boolean isHit() {
        return hit;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        // The trail stops drawing at impact, although act keeps updating it.
        if (fireStopped == false)
            fireEffect.draw(batch);

        if (state != BlueFireball.BlueFireballState.DIE) {
            // The ball is centred on the body position converted back to pixels; the actor's own
            // position is not used.
            batch.draw(ballImage, body.getPosition().x * 100f - ballImage.getRegionWidth() / 2, body.getPosition().y * 100f - ballImage.getRegionHeight() / 2);
        } else if (state == BlueFireball.BlueFireballState.DIE) {
            sprayEffect.draw(batch);
        }
    }
}
