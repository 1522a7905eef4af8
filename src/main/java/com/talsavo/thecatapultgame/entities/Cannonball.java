/*
 * Launches a cannonball along an arc set by power and angle, draws its sprite from the Box2D body,
 * and after explode() waits half a second before handing the blast to the screen and removing
 * itself. explode() only sets flags; act() runs the countdown while the screen state is 1. Pixels
 * convert to world units by dividing by 100.
 */
package com.talsavo.thecatapultgame.entities;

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

@SuppressWarnings("FieldCanBeLocal")
public class Cannonball extends Projectile {

    private boolean spent = false, armed = false;
    private boolean bodyCreated = false, exploded;
    private TextureRegion region;
    private float explodeTimer = 0, startX, startY, power, angle, pixelX, pixelY;
    private Vector2 launchVelocity;
    private LevelScreen screen;
    private World world;
    private Body body;
    private enum CannonballState {
        WALKING, DIE
    }
    private CannonballState state;
    private int damage = 0;
    private boolean detonating;

    public Cannonball(LevelScreen screen, float startX, float startY, float power, Vector2 launchVelocity, float angle) {
        this.startX = startX;
        this.startY = startY;
        this.launchVelocity = launchVelocity;
        // Six times the power becomes the base launch speed.
        this.power = power * 6;
        this.angle = angle;
        this.screen = screen;
        this.world = screen.getWorld();
        this.region = new TextureRegion(CatapultGame.atlas.findRegion("cannonball"));
        this.state = CannonballState.WALKING;
        screen.placeActor(this, startX, startY);
        detonating = false;
        exploded = false;
        createBody();
    }

    @Override
    public void setHidden(Boolean hidden) {

    }

    @Override
    public void setDetonated(boolean detonated) {

    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (screen.getState() == 1) {
            // exploded stops the blast from firing twice; the timer advances only while the screen
            // state is 1.
            if(detonating && !exploded) {
                explodeTimer += delta;
                if(explodeTimer > 0.5f) {
                    exploded = true;
                    body.setActive(false);
                    // The position is read here because destroyBody, further down, must come after
                    // every other use of the body.
                    pixelX = body.getPosition().x * 100;
                    pixelY = body.getPosition().y * 100;
                    if(CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("explosion_bomb1.ogg");
                    }
                    // The same point is passed in world units and in pixels.
                    screen.explode(new Vector2(pixelX/100, pixelY/100), pixelX, pixelY);
                    world.destroyBody(this.body);
                    remove();
                }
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
        this.state = CannonballState.DIE;
    }

    /**
     * Makes a 0.1-unit (10 px) circle in category 16 with mask 5 and moves it to the start point
     * in world units.
     */
    public void createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        FixtureDef fd = new FixtureDef();
        CircleShape circle = new CircleShape();
        circle.setRadius(0.1f);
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

        Vector2 velocity;

        // A forward launch velocity adds to the speed; a zero or backward one is ignored. The last
        // branch is reached only when launchVelocity.x is NaN, and then the body stays at rest.
        if(launchVelocity.x <= 0) {
            velocity = new Vector2(power, 0);
        } else if (launchVelocity.x > 0) {
            velocity = new Vector2(power + launchVelocity.x, 0);
        } else {
            return;
        }

        // setAngle turns the vector without changing its length: the angle goes from radians to
        // degrees with 3.14 as pi, plus 30. Example: power 2 and angle 0.5 give speed 12 at about
        // 58.7 degrees.
        velocity.setAngle(angle * 180f / 3.14f + 30f);

        body.setLinearVelocity(velocity);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The sprite is centred on the body using integer halves and rotated about its centre by
        // the body angle in degrees; the final true draws that rotation clockwise.
        batch.draw(region, body.getPosition().x * 100 - (region.getRegionWidth() / 2), body.getPosition().y * 100 - (region.getRegionHeight() / 2), region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), 1f, 1f, body.getAngle() * 180f / 3.14f, true);
    }
}
