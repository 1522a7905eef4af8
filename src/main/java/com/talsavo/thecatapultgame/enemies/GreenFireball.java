/*
 * Fires a small green magic projectile as a Box2D circle. Its actor position, particle trail and
 * impact spray follow that body. The constructor loads both effects, adds the actor to the main
 * stage and calls launch, which creates the body and sets its velocity. onHit only sets a flag.
 * act then plays the impact once, and once the spray has finished it destroys the body, disposes
 * both effects and removes the actor. Unlike the ball image, the trail is drawn on top of the
 * ball.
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

public class GreenFireball extends AbstractProjectile {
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
     * WALKING covers the flight and DIE the time from impact until removal; act and draw both
     * branch on it.
     */
    private enum GreenFireballState {WALKING, DIE}
    private GreenFireballState state;

    public GreenFireball(LevelScreen game, float x, float y, float angle) {
        super(game, x, y, angle);
        // getDamage reports this default unless setDamage replaces it.
        damage = 12;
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
        fireEffect.load(Gdx.files.internal("effects/greenBallFire8.paty"), Gdx.files.internal("effects/"));
        sprayEffect.load(Gdx.files.internal("effects/greenSpray2.paty"), Gdx.files.internal("effects/"));

        ballImage = new TextureRegion(CatapultGame.atlas.findRegion("greenBall2"));

        state = GreenFireballState.WALKING;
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

        // With 100 pixels per physics unit, as used throughout this class, this radius is about 6
        // pixels.
        circleShape.setRadius(0.06f);
        fixtureDef.filter.categoryBits = 8;
        fixtureDef.filter.maskBits = 3;
        fixtureDef.shape = circleShape;
        fixtureDef.density = 1f;
        fixtureDef.restitution = 0.01f;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        circleShape.dispose();

        // The start point is the given pixel position divided by 100 and then shifted left by 0.6
        // and down by 0.42 units. The rotation is in radians.
        body.setTransform(startX / 100f - 0.6f, startY / 100f - 0.42f, 90);
        launched = true;
        // setAngle keeps this vector's length, about 5.59, and turns it to angle + 160 degrees.
        // For angle 0 the velocity is about (-5.25, 1.91), mostly to the left.
        Vector2 vec = new Vector2(-5.5f, 1.0f);
        vec.setAngle(angle + 160);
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

        // Nothing updates unless the level state is 1, so the ball, trail and removal all freeze
        // otherwise.
        if (game.getState() == 1) {
            // The actor is kept centred on the body, so draw can place the ball at getX and getY.
            setPosition(body.getPosition().x * 100f - ballImage.getRegionWidth() / 2, body.getPosition().y * 100f - ballImage.getRegionHeight() / 2);
            fireEffect.setPosition(body.getPosition().x * 100f + 8, body.getPosition().y * 100f + 2);
            fireEffect.update(delta);
            if (state == GreenFireballState.DIE) {
                // The spray only advances after impact, which is when the block below starts it.
                sprayEffect.update(delta);
            }
            // exploded makes the impact run only once, because hit never clears.
            if (hit && exploded == false) {
                if (CatapultGame.soundEnabled)
                    CatapultGame.soundManager.playSound("magicHit2.ogg");
                sprayEffect.setPosition(body.getPosition().x * 100f - 22, body.getPosition().y * 100f);
                sprayEffect.start();
                state = GreenFireballState.DIE;
                fireStopped = true;
                exploded = true;
                // The deactivated body stops colliding but still gives the position until it is
                // destroyed.
                body.setActive(false);
            }
            if (sprayEffect.isComplete()) {
                if (sprayEffect.isComplete() == true) {
                    // From here on the body and both effects are gone, so nothing may use them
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

        if (state != GreenFireballState.DIE) {
            // In flight the ball is drawn at the actor position; after impact only the spray is
            // shown.
            batch.draw(ballImage, getX(), getY());
        } else if (state == GreenFireballState.DIE) {
            sprayEffect.draw(batch);
        }

        // The trail is drawn after the ball, so it covers the ball, and it stops at impact
        // although act keeps updating it.
        if (fireStopped == false)
            fireEffect.draw(batch);
    }
}
