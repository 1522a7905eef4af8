/*
 * Builds a three-body Box2D cart, a polygon chassis with two wheels on revolute joints, and drives
 * it by applying torque to the wheels. act compares how far the chassis is right of the player
 * with fixed bands: far away it drives in, too close it backs off, and in the 350 to 500 px band
 * it stops. There it plays a throw animation that launches one Rock at frame 8, then waits out a
 * 0.8 s cooldown. The actor takes its position and rotation from the chassis, and draw renders
 * each wheel from its own body. On death, all three bodies are destroyed after the die animation
 * and a TileMarker is left behind.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

/**
 *
 * A cat on wheels moving along the ground.
 * Stopping and throwing projectiles at the AttackCat.
 *
 *
 */
public class WheelCat extends AbstractEnemy {
    /**
     * The chassis supplies the actor's position and rotation. The two wheels are driven by torque
     * and held to the chassis by wheelJoint and bigWheelJoint.
     */
    private Body chassisBody, wheelBody, bigWheelBody;
    private Joint wheelJoint, bigWheelJoint;
    private TextureRegion bodyRegion, wheelRegion, bigWheelRegion, lifeBarRegion;
    private Animation<TextureRegion> windupAnim, attackAnim, idleAnim, dieAnim;

    private final float farChaseRange;  // keeps driving towards the AttackCat while at least this far away
    private final float attackDelay;
    private final float wheelOffset;
    private final float chaseRange;     // attacks while closer than this to the AttackCat
    private final float attackRange;    // backs away while closer than this to the AttackCat
    private final float wheelGap;
    private boolean spawned, alive, launched, moving, projectileFired;
    private boolean stopped;
    /**
     * Caps wheel spin at 6 rad/s in each direction, with 0.8 of torque added each frame while a
     * wheel is below that cap.
     */
    private float maxAngularVelocity, spinTorque;
    private World world;
    private AttackCat target;
    private LevelScreen screen;
    private float startX, startY;
    private boolean paused;
    private float stateTime;
    private float health;
    private float healthBarWidth;
    /**
     * Counts down by the frame delta in act, and an attack can start only once it is below zero.
     * It starts at 0.8 and is reset to 0.8 after each throw, so even the first throw comes at
     * least 0.8 s into play.
     */
    private float throwCooldown;
    public CatState state;
    private boolean dead, exploded;
    /**
     * True from the start of an attack until its animation ends; while it is set, act skips the
     * distance-band check.
     */
    protected boolean attacking;
    private boolean aiming;

    public enum CatState {
        WALKING, ATTACK, STAY, DIE
    }

    public WheelCat(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        farChaseRange   = 500f;
        attackDelay     = 10f;
        wheelOffset     = 24f;
        chaseRange      = 500f;
        attackRange     = 350f;
        wheelGap        = -2.2f;
        spawned     = false;
        aiming      = false;
        alive       = false;
        launched    = false;
        attacking   = false;
        moving      = false;
        projectileFired = false;
        stopped = false;

        maxAngularVelocity = 6f;
        spinTorque = .8f;
        throwCooldown = 0.8f;

        startX = x;
        startY = y;
        this.screen     = screen;
        world = screen.getWorld();
        target = screen.getPlayer();

        paused = false;

        healthBarWidth = 32;
        // Health starts at 24 while the bar starts at 32 px, and applyDamage keeps the two in that
        // ratio.
        health = 24;

        bodyRegion      = new TextureRegion(CatapultGame.atlas.findRegion("attackEnemyCat0"));
        wheelRegion     =  new TextureRegion(CatapultGame.atlas.findRegion("wheel"));
        bigWheelRegion  =  new TextureRegion(CatapultGame.atlas.findRegion("bigWheel"));
        lifeBarRegion   = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> tempFrames = new Array<TextureRegion>();

        // windup
        for (int i = 0; i < 5; i++) {
            tempFrames.add(new TextureRegion((CatapultGame.atlas.findRegion("attackEnemyCat0"))));
        }
        windupAnim = new Animation<>(0.15f, tempFrames);
        tempFrames.clear();

        // attack state
        for (int i = 0; i < 10; i++) {
            tempFrames.add(new TextureRegion((CatapultGame.atlas.findRegion("attackEnemyCat" + i))));
        }
        // Ten frames at 0.06 s make a 0.6 s throw. Frame 8 covers stateTime 0.48 to 0.54 s, which
        // is when act releases the rock.
        attackAnim = new Animation<>(0.06f, tempFrames);
        tempFrames.clear();

        // idle
        for (int i = 0; i < 5; i++) {
            tempFrames.add(new TextureRegion((CatapultGame.atlas.findRegion("attackEnemyCat0"))));
        }
        idleAnim = new Animation<>(0.2f, tempFrames);
        tempFrames.clear();

        // die
        for (int i = 0; i < 9; i++) {
            tempFrames.add(new TextureRegion((CatapultGame.atlas.findRegion("die" + i))));
        }
        // Nine frames at 0.05 s give a 0.45 s death before the bodies are destroyed.
        dieAnim = new Animation<>(0.05f, tempFrames);
        tempFrames.clear();

        state = CatState.WALKING;
        screen.placeActor(this, startX, startY);

        dead = false;
        exploded = false;

        createBodies();
    }

    /**
     * Creates one dynamic circle of radius size/100 meters, so 21 gives 0.21 m. Angular damping of
     * 1 slows free spinning, and friction of 0.7 lets torque turn into rolling. The fixture's user
     * data is this cat, so wheel fixtures resolve to the same enemy as the chassis. It also stores
     * the passed world in this.world.
     */
    private Body createWheel(World world, float size) {
        this.world = world;

    // Create the BodyDef and a new body
        BodyDef circleBodyDef = new BodyDef();
        circleBodyDef.type = BodyDef.BodyType.DynamicBody;

    // Damping used for this body
        circleBodyDef.linearDamping = 0f;
        circleBodyDef.angularDamping = 1f;

        Body tempBody = world.createBody(circleBodyDef);

        //create fixture state
        FixtureDef circleFixture = new FixtureDef();
        CircleShape circle = new CircleShape();

    // Ball radius
        circle.setRadius(size / 100);

        circleFixture.shape = circle;
        circleFixture.restitution = 0.1f;
        circleFixture.friction = 0.7f;
        circleFixture.density = 1f;

        circleFixture.filter.categoryBits = 4;
        circleFixture.filter.maskBits = 17;

        tempBody.createFixture(circleFixture).setUserData(this);
        circle.dispose();

        return tempBody;
    }

    /**
     * Builds the chassis at the start position in meters, then sets each wheel relative to it
     * before joining them. Each joint is initialised after its wheel's setTransform, so its anchor
     * sits at the wheel center and the wheel turns about its own axle.
     */
    public void createBodies() {
        BodyDef bodyDef = new BodyDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        chassisBody = world.createBody(bodyDef);
        PolygonShape poly = new PolygonShape();
        FixtureDef fixtureDef = new FixtureDef();

        // chassis outline, in meters
        Vector2[] polyPts = new Vector2[]{
                new Vector2(44f, -20f).scl(.01f),
                new Vector2(52f, -42f).scl(.01f),
                new Vector2(-56f, -42f).scl(.01f),
                new Vector2(-42f, 0f).scl(.01f),
                new Vector2(-28f, -20f).scl(.01f) };
        // The five outline points are written in pixels and scaled by 0.01 into meters, matching
        // the 100 px per meter scale used throughout.
        poly.set(polyPts);

        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;

        fixtureDef.shape = poly;
        fixtureDef.density = 1.f;
        fixtureDef.restitution = 0.1f;
        fixtureDef.friction = 1f;
        chassisBody.createFixture(fixtureDef).setUserData(this);

        poly.dispose();
        chassisBody.setTransform(startX/100f, startY/100f, 0f);

        wheelBody = createWheel(world, 21f);
        wheelBody.setUserData(this);
        // The small wheel sits 0.50 m right of and 0.64 m below the chassis origin, and the big
        // wheel 0.54 m left and 0.58 m below. Only this wheel also gets body-level user data; both
        // carry it on their fixture.
        wheelBody.setTransform(chassisBody.getPosition().x + .50f, chassisBody.getPosition().y - 0.64f, 0);

        RevoluteJointDef wheelJointDef = new RevoluteJointDef();
        wheelJointDef.initialize(chassisBody, wheelBody, new Vector2(wheelBody.getPosition()));
        wheelJoint = world.createJoint(wheelJointDef);

        bigWheelBody = createWheel(world, 24f);
        bigWheelBody.setTransform(chassisBody.getPosition().x - 0.54f, chassisBody.getPosition().y -0.58f, 0);

        RevoluteJointDef bigWheelJointDef = new RevoluteJointDef();
        bigWheelJointDef.initialize(chassisBody, bigWheelBody, new Vector2(bigWheelBody.getPosition()));
        bigWheelJoint = world.createJoint(bigWheelJointDef);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if (!ignoreDamage) {
            health -= damage;
            // Full health of 24 maps to a 32 px bar, so 18 health gives 24 px.
            healthBarWidth = health * 32 / 24;
        }
    }

    /**
     * Applies positive torque, which Box2D treats as counterclockwise, to each wheel turning
     * slower than +6 rad/s. A wheel rolling counterclockwise moves the cart toward negative x,
     * that is, toward a target on its left.
     */
    public void spinForward(Body body) {
        if (wheelBody.getAngularVelocity() < maxAngularVelocity){
            wheelBody.applyTorque(spinTorque, true);
        }

        if (bigWheelBody.getAngularVelocity() < maxAngularVelocity){
            bigWheelBody.applyTorque(spinTorque, true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Behaviour runs only while the chassis exists and the screen state is 1.
        if ((chassisBody != null) && (screen.getState() == 1)) {
            throwCooldown -=delta;

            // Here dx is cat x minus target x in pixels. Outside the 350 to 500 px band the cat
            // returns to WALKING, and inside it a throw starts once the cooldown has run out.
            // Inside the band with cooldown left, the state is kept, so a cat in STAY stays
            // braked.
            if ((target != null) && (!attacking)) {

                if ((getX() - target.getX() >= chaseRange) || (getX() - target.getX() < attackRange)) {
                    if (!dead) {
                        state = CatState.WALKING;
                    }
                } else if (throwCooldown < 0) {

                    moving = true;
                    attacking = true;
                    stateTime = 0f;
                    state = CatState.ATTACK;
                }
            }

            // Drives in from 1300 px down to 500 px. farChaseRange and chaseRange are both 500, so
            // driving ends exactly where the attack band begins. A cat still WALKING inside the
            // band runs neither spin branch and coasts.
            if ((state == CatState.WALKING) && (screen.getState() == 1)
                    && (target != null)
                    && (getX() - target.getX() < 1300f)
                    && (getX() - target.getX() >= farChaseRange)) {

                if (!chassisBody.isActive()) {
                    chassisBody.setActive(true);
                }

                // draw renders nothing until this, backing away or attacking has set it once.
                if (!moving) moving = true;
                spinForward(chassisBody);
            }

            // back away from the target when too close
            if ((state == CatState.WALKING) && (screen.getState() == 1)
                    && (target != null)
                    && (getX() - target.getX() < 1300f)
                    && (getX() - target.getX() < attackRange)
                    && !stopped) {

                if (!chassisBody.isActive()) {
                    chassisBody.setActive(true);
                }
                if (!moving) moving = true;

                spinBackward(chassisBody);
            }

            // throw on frame #8
            if ((state == CatState.ATTACK) && (attackAnim.getKeyFrameIndex(stateTime) == 8) && (!projectileFired)){

                if (CatapultGame.soundEnabled) {
                    CatapultGame.soundManager.playSound("throw.ogg");
                }

                new Rock(screen, chassisBody.getPosition().x * 100f + 44f,
                        chassisBody.getPosition().y * 100f + 90f, getRotation(), target.getX(), target.getY());

                projectileFired = true;
            }

            // ATTACK and STAY cancel the chassis's horizontal speed every frame. The
            // end-of-animation check also runs in STAY, where it only resets stateTime every 0.6
            // s.
            if ((state == CatState.ATTACK) || (state == CatState.STAY)) {
                stopHorizontal(chassisBody);
                if (attackAnim.isAnimationFinished(stateTime)) {
                    attacking = false;
                    stateTime = 0f;
                    state = CatState.STAY;
                }
            }

            // Entering STAY after a throw rearms the throw and restarts the 0.8 s cooldown.
            // attacking was cleared above, so the next act checks the distance bands again.
            if ((state == CatState.STAY) && projectileFired) {
                projectileFired = false;
                throwCooldown = 0.8f;
            }

            if (health <= 0 ) {
                dead = true;
            }

            // exploded keeps this block from running once the bodies have been destroyed.
            if (dead && !exploded) {
                if (state != CatState.DIE) {
                    stateTime = 0f;
                    state = CatState.DIE;
                }

                chassisBody.setActive(false);
                wheelBody.setActive(false);
                bigWheelBody.setActive(false);

                if (dieAnim.isAnimationFinished(stateTime)) {
                    // Leaves a TileMarker at the chassis position in pixels, 60 px lower, before
                    // the bodies go away.
                    new TileMarker((chassisBody.getPosition().x * 100f),
                            (chassisBody.getPosition().y * 100f) - 60, screen);

                    exploded = true;
                    // In Box2D, destroying a body also destroys the joints attached to it, so both
                    // wheel joints go with the chassis.
                    world.destroyBody(chassisBody);
                    world.destroyBody(wheelBody);
                    world.destroyBody(bigWheelBody);
                    remove();
                }
            } else if (!exploded) {
                // Places the actor's lower-left corner so the chassis center lands in the middle
                // of bodyRegion. The halves use integer division of the region size.
                setPosition((chassisBody.getPosition().x * 100f) - (bodyRegion.getRegionWidth() / 2),
                        (chassisBody.getPosition().y * 100f) - (bodyRegion.getRegionHeight() / 2));
                // Converts radians to degrees using 3.14 for pi, so 1 rad gives about 57.3
                // degrees.
                setRotation((chassisBody.getAngle() * 180) / 3.14f);
            }
        }
    }

    /**
     * Ignores the call; the target is taken from screen.getPlayer() in the constructor.
     */
    @Override
    public void setTarget(AttackCat target) {
        // empty as for now
    }

    /**
     * Mirrors spinForward. It applies negative torque while a wheel turns slower than 6 rad/s
     * clockwise, rolling the cart toward positive x, away from a target on its left.
     */
    public void spinBackward(Body body) {
        if (-wheelBody.getAngularVelocity() < maxAngularVelocity){
            wheelBody.applyTorque(-spinTorque, true);
        }

        if (-bigWheelBody.getAngularVelocity() < maxAngularVelocity){
            bigWheelBody.applyTorque(-spinTorque, true);
        }
    }

    /**
     * Zeroes only the x component and keeps the vertical speed, so the cart can still fall and
     * settle. The joints pull the wheels along with the chassis.
     */
    public void stopHorizontal(Body body) {
        Vector2 vel = body.getLinearVelocity();
        vel.x = 0;
        body.setLinearVelocity(vel);
    }

    @Override
    public void draw(Batch spriteBatch, float alpha) {
        super.draw(spriteBatch, alpha);

        // stateTime advances here with the rendered frame delta, so the attack and die timing
        // checked in act depends on draw being called.
        if (screen.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();

        // Nothing, not even the health bar or the death animation, is drawn before the cat has
        // first driven, backed away or attacked.
        if (moving) {
            if ((state == CatState.WALKING) || (state == CatState.STAY)) {
                // WALKING and STAY use the static body frame, rotated about its center to follow
                // the chassis angle.
                spriteBatch.draw(bodyRegion, getX(), getY(),
                        bodyRegion.getRegionWidth() / 2, bodyRegion.getRegionHeight() / 2,
                        bodyRegion.getRegionWidth(), bodyRegion.getRegionHeight(),
                        1, 1, getRotation());

                // Wheels are drawn from their own bodies rather than the actor. The trailing true
                // picks the Batch overload that turns the region's texture coordinates a quarter
                // turn clockwise.
                spriteBatch.draw(wheelRegion,
                        wheelBody.getPosition().x * 100f - wheelRegion.getRegionWidth() / 2,
                        wheelBody.getPosition().y * 100f - wheelRegion.getRegionHeight() / 2,
                        wheelRegion.getRegionWidth() / 2, wheelRegion.getRegionHeight() / 2,
                        wheelRegion.getRegionWidth(), wheelRegion.getRegionHeight(),
                        1, 1, wheelBody.getAngle() * 180 / 3.14f, true);

                spriteBatch.draw(bigWheelRegion,
                        bigWheelBody.getPosition().x * 100f - bigWheelRegion.getRegionWidth() / 2,
                        bigWheelBody.getPosition().y * 100f - bigWheelRegion.getRegionHeight() / 2,
                        bigWheelRegion.getRegionWidth() / 2, bigWheelRegion.getRegionHeight() / 2,
                        bigWheelRegion.getRegionWidth(), bigWheelRegion.getRegionHeight(),
                        1, 1, bigWheelBody.getAngle() * 180 / 3.14f, true);
            }

            if (state == CatState.ATTACK) {
                spriteBatch.draw(attackAnim.getKeyFrame(stateTime, false), getX(), getY(),
                        bodyRegion.getRegionWidth() / 2, bodyRegion.getRegionHeight() / 2,
                        bodyRegion.getRegionWidth(), bodyRegion.getRegionHeight(),
                        1, 1, getRotation());

                spriteBatch.draw(wheelRegion,
                        wheelBody.getPosition().x * 100f - wheelRegion.getRegionWidth() / 2,
                        wheelBody.getPosition().y * 100f - wheelRegion.getRegionHeight() / 2,
                        wheelRegion.getRegionWidth() / 2, wheelRegion.getRegionHeight() / 2,
                        wheelRegion.getRegionWidth(), wheelRegion.getRegionHeight(),
                        1, 1, wheelBody.getAngle() * 180 / 3.14f, true);

                spriteBatch.draw(bigWheelRegion,
                        bigWheelBody.getPosition().x * 100f - bigWheelRegion.getRegionWidth() / 2,
                        bigWheelBody.getPosition().y * 100f - bigWheelRegion.getRegionHeight() / 2,
                        bigWheelRegion.getRegionWidth() / 2, bigWheelRegion.getRegionHeight() / 2,
                        bigWheelRegion.getRegionWidth(), bigWheelRegion.getRegionHeight(),
                        1, 1, bigWheelBody.getAngle() * 180 / 3.14f, true);
            }

            if (state == CatState.DIE) {
                // The death frames are drawn unrotated at a fixed offset from the actor.
                spriteBatch.draw(dieAnim.getKeyFrame(stateTime, false), getX() + 30f, getY() + 10f);
            }

            if (state != CatState.DIE) {
                // The bar sits 56 px right of and 76 px above the actor origin, is 4 px high and
                // narrows with health.
                spriteBatch.draw(lifeBarRegion, getX() + 56f, getY() + 76f, healthBarWidth, 4);
            }
        }
    }

    /**
     * Contact with the player is not tracked by this class.
     */
    @Override
    public void setTouchingPlayer(boolean touching) {
        // nothing
    }
}
