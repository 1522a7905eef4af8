/*
 * Fires a plain rock along the launch arc with a smoke particle trail, and on impact breaks it
 * into four stones and plays a crash sound. The constructor fixes the damage and builds the Box2D
 * body at the start point, dividing pixels by 100 to get world units. explode() only raises a
 * flag: on the next act() the debris spawns and the body is deactivated, and on the frame after
 * that the trail is disposed, the body destroyed and the actor removed. All of this runs only
 * while the screen state is 1.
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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Rock extends Projectile {

    private ParticleEffect smokeEffect;
    private Body body;
    private boolean bodyCreated = false, trailHidden = false, finished = false, splashed = false, wasHit = false, initialized = false;
    private TextureRegion region;
    private float debrisTimer = 0, startX, startY, power, angle;
    private Vector2 launchVelocity;
    private LevelScreen screen;
    private World world;
    private boolean expired = false, detonating;
    private enum RockState {
        WALKING, DIE
    }
    private RockState state;
    private int damage;

    public Rock(LevelScreen screen, float startX, float startY, float power, Vector2 launchVelocity, float angle) {
        this.startX = startX;
        this.startY = startY;
        this.launchVelocity = launchVelocity;
        // Power scaled by 6.5 becomes the base launch speed in world units per second.
        this.power = power * 6.5f;
        this.angle = angle;
        this.screen = screen;
        this.world = screen.getWorld();
        smokeEffect = new ParticleEffect();
        smokeEffect.load(Gdx.files.internal("effects/Air9.paty"), Gdx.files.internal("effects/"));
        // The damage is 10 plus the player's bonus, fixed at launch.
        this.damage = 10 + screen.getPlayer().getBonus();
        this.region = new TextureRegion(CatapultGame.atlas.findRegion("rock1"));
        this.state = RockState.WALKING;
        screen.placeActor(this, startX, startY);
        detonating = false;
        finished = false;
        createBody();
    }

    /**
     * Creates four stones at the impact point, with speeds taken from the rock's velocity. Three
     * start 5 px left and below the centre, with x speed (vx + random in [0,1) - 4) times 0.25,
     * 0.45 or 0.25 and y speed vy times 0.35, 0.65 or 0.35; the fourth starts at the centre with
     * vx * 0.35 and vy * 0.55. Example: vy -8 gives the second stone a y speed of -5.2.
     */
    private void spawnDebris(LevelScreen screen, float pixelX, float pixelY, Vector2 velocity) {
        Stone s1, s2, s3, s4;
        float xPos = pixelX - 5, yPos = pixelY - 5;
        float vel = velocity.x;
        float velY = velocity.y;
        s1 = new Stone(screen, xPos, yPos, 1, false);
        s1.setVelocity((vel + (float) Math.random() - 4) * 0.25f, velY * 0.35f);
        s2 = new Stone(screen, xPos, yPos, 2, false);
        s2.setVelocity((vel + (float) Math.random() - 4) * 0.45f, velY * 0.65f);
        s3 = new Stone(screen, xPos, yPos, 3, false);
        s3.setVelocity((vel + (float) Math.random() - 4) * 0.25f, velY * 0.35f);
        s4 = new Stone(screen, pixelX, pixelY, 3, false);
        s4.setVelocity(vel * 0.35f, velY * 0.55f);
    }

    @Override
    public void setHidden(Boolean hidden) {

    }

    @Override
    public void setDetonated(boolean detonated) {
        trailHidden = detonated;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public void act(float delta) {

        super.act(delta);

        if (screen.getState() == 1) {

            smokeEffect.setPosition(this.body.getPosition().x * 100, this.body.getPosition().y * 100);
            if (screen.getState() == 1) {
                smokeEffect.update(delta);
            }

            // This check sits before the detonation block so that the frame which sets finished
            // can still read the body; the body is destroyed one frame later.
            if (finished) {
                smokeEffect.dispose();
                world.destroyBody(this.body);
                remove();
            }

            if (detonating && !finished) {

                Vector2 velocity = new Vector2(body.getLinearVelocity());

                if (!splashed) {
                    spawnDebris(screen, this.body.getPosition().x * 100, this.body.getPosition().y * 100, velocity);
                    // splashed is set right after spawning, so the debris and the sound happen
                    // once.
                    splashed = true;
                    if (CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("stoneCrash.ogg");
                    }
                }

                finished = true;
                // Deactivating stops the rock from moving or colliding until it is destroyed on
                // the next frame.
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
        detonating = true;
    }

    public void createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        FixtureDef fd = new FixtureDef();
        CircleShape circle = new CircleShape();
        circle.setRadius(0.1f);
        fd.filter.categoryBits = 16;
        // Category 16 with mask 13; the 0.1-unit radius is 10 px.
        fd.filter.maskBits = 13;
        fd.shape = circle;
        fd.density = 1.0f;
        fd.restitution = 0.1f;
        Fixture f = body.createFixture(fd);
        f.setUserData(this);
        circle.dispose();
        body.setTransform(startX / 100f, startY / 100f, 0f);
        bodyCreated = true;
        Vector2 velocity;
        // Only a positive launchVelocity.x adds to the speed; zero or negative leaves just the
        // scaled power. The last branch is reached only for NaN, and it skips both the velocity
        // and the start of the trail.
        if (launchVelocity.x <= 0) {
            velocity = new Vector2(power, 0);
        } else if (launchVelocity.x > 0) {
            velocity = new Vector2(power + launchVelocity.x, 0);
        } else {
            return;
        }
        // setAngle turns the vector without changing its length: radians go to degrees with 3.14
        // as pi, plus 30. Example: angle 0.3 gives 0.3 * 180 / 3.14 + 30 ≈ 47.2 degrees.
        velocity.setAngle(angle * 180f / 3.14f + 30f);
        body.setLinearVelocity(velocity);
        smokeEffect.setPosition(startX, startY);
        smokeEffect.start();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        if (screen.getState() == 1) {
            // trailHidden comes from setDetonated() and hides only the smoke; the sprite is drawn
            // centred on the body and rotated with it.
            if (!trailHidden) {
                smokeEffect.draw(batch);
            }
            if (state != RockState.DIE) {
                batch.draw(region, body.getPosition().x * 100 - (region.getRegionWidth() / 2), body.getPosition().y * 100 - (region.getRegionHeight() / 2), region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), 1f, 1f, body.getAngle() * 180f / 3.14f, true);
            }
        }
    }
}
