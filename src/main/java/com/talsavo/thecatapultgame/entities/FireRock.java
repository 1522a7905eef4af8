/*
 * Fires a flaming rock along the launch arc with a fire particle trail, and on impact bursts it
 * into four flaming stones with a crash sound. explode() only flags detonation; act() then spawns
 * the debris and deactivates the body, and on the following frame frees the trail and body.
 * setDetonated() toggles whether the trail is drawn. Everything runs only while the screen state
 * is 1.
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

/**
 * Flaming variant of the rock. It uses the same launch and burst sequence, with a fire trail,
 * flaming stones and a higher base damage.
 */
public class FireRock extends Projectile {

    private ParticleEffect fireEffect;
    private Body body;
    private boolean bodyCreated = false, flameHidden = false, finished = false, splashed = false, wasHit = false, initialized = false;
    private TextureRegion region;
    private float debrisTimer = 0, startX, startY, power, angle;
    private Vector2 launchVelocity;
    private LevelScreen screen;
    private World world;
    private boolean expired = false, detonating;
    private enum FireRockState {
        WALKING, DIE
    }
    private FireRockState state;
    private int damage;

    public FireRock(LevelScreen screen, float startX, float startY, float power, Vector2 launchVelocity, float angle) {
        this.startX = startX;
        this.startY = startY;
        this.launchVelocity = launchVelocity;
        // The speed scale is 6.5 times the power, where Cannonball uses 6.
        this.power = power * 6.5f;
        this.angle = angle;
        this.screen = screen;
        this.world = screen.getWorld();
        fireEffect = new ParticleEffect();
        fireEffect.load(Gdx.files.internal("effects/fireBallAir3.paty"), Gdx.files.internal("effects/"));
        // The damage is 22 plus the player's bonus, captured once at launch.
        this.damage = 22 + screen.getPlayer().getBonus();
        this.region = new TextureRegion(CatapultGame.atlas.findRegion("fireRock"));
        this.state = FireRockState.WALKING;
        screen.placeActor(this, startX, startY);
        detonating = false;
        finished = false;
        createBody();
    }

    /**
     * Spawns four stones at the impact point, passing true as Stone's last argument where Rock
     * passes false. Three start 5 px left and below the centre, with x speed (vx + random in [0,1)
     * - 4) scaled by 0.25, 0.45 or 0.25 and y speed scaled by 0.35, 0.65 or 0.35; the fourth
     * starts at the centre with vx * 0.35 and vy * 0.55. Example: vx 6 and random 0.5 give (6 +
     * 0.5 - 4) * 0.25 = 0.625.
     */
    private void spawnFlameDebris(LevelScreen screen, float pixelX, float pixelY, Vector2 velocity) {
        Stone s1, s2, s3, s4;
        float xPos = pixelX - 5, yPos = pixelY - 5;
        float vel = velocity.x;
        float velY = velocity.y;
        s1 = new Stone(screen, xPos, yPos, 1, true);
        s1.setVelocity((vel + (float) Math.random() - 4) * 0.25f, velY * 0.35f);
        s2 = new Stone(screen, xPos, yPos, 2, true);
        s2.setVelocity((vel + (float) Math.random() - 4) * 0.45f, velY * 0.65f);
        s3 = new Stone(screen, xPos, yPos, 3, true);
        s3.setVelocity((vel + (float) Math.random() - 4) * 0.25f, velY * 0.35f);
        s4 = new Stone(screen, pixelX, pixelY, 3, true);
        s4.setVelocity(vel * 0.35f, velY * 0.55f);
    }

    @Override
    public void setHidden(Boolean hidden) {

    }

    @Override
    public void setDetonated(boolean detonated) {
        flameHidden = detonated;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (screen.getState() == 1) {
            fireEffect.setPosition(this.body.getPosition().x * 100, this.body.getPosition().y * 100);
            fireEffect.update(delta);
            // This check comes before the detonation block, so cleanup runs on the frame after the
            // debris spawns, while the body is already inactive.
            if (finished) {
                fireEffect.dispose();
                world.destroyBody(this.body);
                remove();
            }
            if (detonating && !finished) {
                // The body's velocity at impact is copied before the body is deactivated.
                Vector2 velocity = new Vector2(body.getLinearVelocity());
                if (!splashed) {
                    spawnFlameDebris(screen, this.body.getPosition().x * 100, this.body.getPosition().y * 100, velocity);
                    splashed = true;
                    if (CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("stoneCrash.ogg");
                    }
                }
                // Setting finished makes the next act() call dispose the trail, destroy the body
                // and remove the actor.
                finished = true;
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
        // Mask 13 holds every bit of the mask 5 used by Cannonball and FireBall plus the value 8,
        // so this rock collides with one more category.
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
        // Speed and direction follow the cannonball rule: a forward launch velocity adds to the
        // scaled power, and the angle in radians (3.14 as pi) plus 30 degrees sets the direction.
        // Example: power 2, launch x 1 and angle 0 give speed 14 at 30 degrees.
        if (launchVelocity.x <= 0) {
            velocity = new Vector2(power, 0);
        } else if (launchVelocity.x > 0) {
            velocity = new Vector2(power + launchVelocity.x, 0);
        } else {
            return;
        }
        velocity.setAngle(angle * 180f / 3.14f + 30f);
        body.setLinearVelocity(velocity);
        // The trail starts at the launch point in pixels; act() then moves it with the body.
        fireEffect.setPosition(startX, startY);
        fireEffect.start();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        if (screen.getState() == 1) {
            // flameHidden hides only the trail; the rock sprite is drawn while the state is not
            // DIE.
            if (!flameHidden) {
                fireEffect.draw(batch);
            }
            if (state != FireRockState.DIE) {
                batch.draw(region, body.getPosition().x * 100 - (region.getRegionWidth() / 2), body.getPosition().y * 100 - (region.getRegionHeight() / 2), region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), 1f, 1f, body.getAngle() * 180f / 3.14f, true);
            }
        }
    }
}
