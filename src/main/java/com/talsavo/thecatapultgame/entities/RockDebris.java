/*
 * A small rock projectile that flies under Box2D physics trailing a dust particle effect. The
 * constructor loads the effect, registers the rock with the level and finally calls initBody,
 * which builds a circular body and sets its launch velocity. Each act call made while the level
 * state is 1 keeps the dust on the body. After explode() marks the rock as landed, the next such
 * call plays a crash sound, scatters four Stone fragments using the body's last velocity, destroys
 * the body and removes the actor. Body coordinates are multiplied by 100 to give pixels.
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

public class RockDebris extends Projectile {
    private enum RockState {WALKING, DIE}
    private Body body;
    private boolean particlesHidden = false;
    private boolean sleeping = false;
    private boolean removed = false;
    private boolean initialized = false;
    private boolean crashed = false;
    private float spin = 0.0f;
    private boolean finished = false;

    private float startX;
    private float startY;
    private Vector2 launchVector;
    private float launchPower;
    private float launchAngle;
    private float baseAngle;
    private LevelScreen level;
    private World world;
    private int variant;
    private ParticleEffect dustEffect;
    private int damage;
    private TextureRegion region;
    private RockState state;
    private boolean landed;
    private boolean done;

    public RockDebris(LevelScreen screen, float startX, float startY, float launchPower, Vector2 launchVector, float launchAngle, float baseAngle, int variant){
        this.startX = startX;
        this.startY = startY;
        this.launchVector = launchVector;
        // The raw power is scaled by 6.5 first, so 2 becomes 13, which initBody uses as the launch
        // speed in world units per second.
        this.launchPower = launchPower * 6.5f;
        this.launchAngle = launchAngle;
        this.baseAngle = baseAngle;
        level = screen;
        world = level.getWorld();
        this.variant = variant;
        dustEffect = new ParticleEffect();
        dustEffect.load(Gdx.files.internal("effects/smallStoneAir3.paty"), Gdx.files.internal("effects/"));
        // Damage grows with the stage index, e.g. index 3 gives 13.
        damage = screen.getPlayer().getStageIndex() + 10;
        region = new TextureRegion(CatapultGame.atlas.findRegion("smallRock"));
        state = RockState.WALKING;
        screen.placeActor(this, startX, startY);
        landed = false;
        done = false;
        // This must stay last, because initBody reads startX, startY, the launch fields, world and
        // dustEffect.
        initBody();
    }

    /**
     * Creates four Stones at or just below and left of the rock's last pixel position, each taking
     * a scaled share of its final velocity.
     */
    private void spawnDebris(LevelScreen screen, float lastX, float lastY, Vector2 lastLinearVelocity) {
        float randomness;
        Stone stone;
        randomness = 4;
        stone = new Stone(screen, lastX - 5, lastY - 5, 1, false);
        // The x speed is shifted by a random amount in [-4, -3) before scaling, e.g. vx 10 with
        // random 0.5 gives (10 + 0.5 - 4) * 0.45 = 2.925.
        stone.setVelocity((lastLinearVelocity.x + (float) Math.random() - randomness) * 0.45f, lastLinearVelocity.y * 0.45f);
        stone = new Stone(screen, lastX - 5, lastY - 5, 2, false);
        stone.setVelocity((lastLinearVelocity.x + (float) Math.random() - randomness) * 0.75f, lastLinearVelocity.y * 0.75f);
        stone = new Stone(screen, lastX - 5, lastY - 5, 3, false);
        stone.setVelocity((lastLinearVelocity.x + (float) Math.random() - randomness) * 0.45f, lastLinearVelocity.y * 0.45f);
        stone = new Stone(screen, lastX, lastY, 3, false);
        stone.setVelocity(lastLinearVelocity.x * 0.65f, lastLinearVelocity.y * 0.65f);
    }


    @Override
    public void setHidden(Boolean hidden){

    }

    @Override
    public void setDetonated(boolean detonated){
        // This only switches off drawing of the dust; the body and the landing logic are
        // unaffected.
        particlesHidden = detonated;
    }

    @Override
    public boolean isExpired(){
        return finished;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Every per-frame step is gated on state 1; in any other state the dust freezes and a
        // landed rock waits for teardown.
        if (level.getState() == 1) {
            dustEffect.setPosition(body.getPosition().x * 100.0f, body.getPosition().y * 100.0f);
            dustEffect.update(delta);

            if (landed && !done) {
                // The velocity is copied because the body is destroyed later in this same block.
                Vector2 lastLinearVelocity = new Vector2(body.getLinearVelocity());
                float lastX = body.getPosition().x * 100.0f;
                float lastY = body.getPosition().y * 100.0f;

                // The crashed flag keeps the sound and the fragments to a single burst.
                if (!crashed) {
                    if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("smallStoneCrash" + variant + ".ogg");
                    spawnDebris(level, lastX, lastY, lastLinearVelocity);
                    crashed = true;
                }

                // Order matters: done blocks a second teardown, and the body is not used after
                // destroyBody. From here on the rock reports itself expired.
                done = true;
                finished = true;
                body.setActive(false);
                dustEffect.dispose();
                world.destroyBody(body);
                remove();
            }
        }
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void explode(){
        // This only sets a flag; the crash and teardown happen in the next act call that sees
        // level state 1.
        landed = true;
    }

    public void initBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circle = new CircleShape();
        // At the ×100 scale this radius is 8 pixels.
        circle.setRadius(0.08f);
        fixtureDef.filter.categoryBits = 16;
        // Mask 13 is bits 1, 4 and 8, so the rock collides only with fixtures in those categories,
        // while it sits in category 16.
        fixtureDef.filter.maskBits = 13;
        fixtureDef.shape = circle;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.1f;
        // Storing the rock as user data lets the fixture be traced back to this object.
        body.createFixture(fixtureDef).setUserData(this);
        circle.dispose();

        body.setTransform(startX / 100.0f, startY / 100.0f, 0f);

        initialized = true;

        Vector2 launchDirection;
        // Both branches convert radians to degrees with 180 / 3.14 and add 30. For example,
        // launchAngle 0.5 gives about 28.66 + 30 = 58.66 degrees.
        if(launchVector.x <= 0) {
            launchDirection = new Vector2(launchPower, 0.0f);
            launchDirection.setAngle((launchAngle * 180) / 3.14f + 30.0f);
        } else if(launchVector.x > 0){
            // When launchVector.x is positive, its x is added to the speed and the angle is offset
            // by baseAngle.
            launchDirection = new Vector2(launchPower + launchVector.x, 0.0f);
            launchDirection.setAngle(baseAngle + 30.0f + ((launchAngle * 180) / 3.14f));
        } else return; // x is NaN: no launch
        body.setLinearVelocity(launchDirection);

        // The dust effect starts at the pixel start point; act then moves it with the body.
        dustEffect.setPosition(startX, startY);
        dustEffect.start();
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(!particlesHidden) dustEffect.draw(batch);

        // The rock is drawn centred on the body's pixel position and rotated about its middle by
        // the body angle, converted to degrees.
        if (state != RockState.DIE)
            batch.draw(region, body.getPosition().x * 100.0f - region.getRegionWidth() / 2, body.getPosition().y * 100.0f - region.getRegionHeight() / 2, region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), 1, 1, (body.getAngle() * 180) / 3.14f, true);
    }
}
