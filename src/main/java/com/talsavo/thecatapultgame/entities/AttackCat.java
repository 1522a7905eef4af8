/*
 * Simulates and draws the player's catapult cat as a Box2D vehicle: a four-cornered chassis on two
 * wheels joined by revolute joints, driven through applyTorque and shown at 100 pixels per metre.
 * startAttack records power and angle and enters ATTACK. draw advances stateTime, and act fires
 * the projectile for the current weaponType once the attack animation ends, spending ammunition
 * and falling back to weapon 1 when a count reaches zero. takeDamage, applyImpact and heal all
 * change one health field. At zero, act switches to DIE, die() marks the cat dead, and act then
 * destroys the wheel joints; syncPosition copies the chassis pose onto the actor, and nothing in
 * act calls it.
 */
package com.talsavo.thecatapultgame.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class AttackCat extends Actor {
    private TextureRegion frameRight;
    private TextureRegion frameCorner;
    private TextureRegion frameStay;
    private TextureRegion frameFall;
    private TextureRegion frontWheelRegion;
    private TextureRegion rearWheelRegion;
    private World physicsWorld;
    /**
     * Seconds into the current attack or death animation; only draw advances it, and startAttack
     * and the switch to DIE reset it to 0.
     */
    private float stateTime;
    private float frameDuration;
    /**
     * The damage methods clamp it at 0 and heal caps it at 100; act starts the death sequence once
     * it is 0 or below.
     */
    private float health;
    /**
     * Wheel spin limit in radians per second, the unit Box2D reports; forward driving stops at 70%
     * of it.
     */
    private float maxWheelSpeed;
    private int armor;
    private int power;
    private int stonesLeft;
    private int fireStonesLeft;
    private int cannonballsLeft;
    private int points;
    private float torque;
    /**
     * Seconds until startAttack accepts another attack; act counts it down by delta only while the
     * level is in state 1 or 3.
     */
    private float attackCooldown;
    /**
     * Launch strength handed to the projectile: the requested power, raised to at least 0.2, plus
     * 0.2.
     */
    private float shotPower;
    /**
     * Chassis angle in radians taken when the attack starts, so tilting during the wind-up
     * animation does not change the shot direction.
     */
    private float launchAngle;
    private float startX;
    private float startY;
    private boolean activated;
    private boolean jointsNeedDestroy;
    private boolean unused;
    private boolean healing;
    private boolean dead;
    /**
     * Counts act calls, not seconds; draw renders nothing until it has run out and activated is
     * set.
     */
    private float activationDelay;
    boolean ready;
    boolean finished;
    public CatState state;
    private LevelScreen level;
    private Body chassis;
    private Body frontWheel;
    private Body rearWheel;
    private Joint frontWheelJoint;
    private Joint rearWheelJoint;
    private ParticleEffect healEffect;
    private Animation<TextureRegion> dieAnimation;
    private Animation<TextureRegion> rightAnimation;
    private Animation<TextureRegion> stayAnimation;
    private Animation<TextureRegion> cornerAnimation;
    private Animation<TextureRegion> fallAnimation;
    private Animation<TextureRegion> currentAnimation;
    private TextureRegion currentFrame;
    /**
     * True from startAttack until act sees the cooldown drop below zero.
     */
    public boolean attacking;
    /**
     * Values 1 to 4 pick Rock, three RockDebris, FireRock or Cannonball, and also the idle frame
     * and attack animation that act selects.
     */
    public int weaponType;

    public AttackCat(LevelScreen level, float x, float y, int armor, int power, int stonesLeft, int fireStonesLeft, int cannonballsLeft, int points, int unused) {
        healing = false;
        attackCooldown = 0.5f;
        weaponType = 1;
        jointsNeedDestroy = false;
        activated = false;
        attacking = false;
        frameDuration = 0.03f;
        dead = false;
        activationDelay = 8; // initial delay in frames
        this.unused = false;
        this.startX = x;
        this.startY = y;
        this.level = level;
        this.physicsWorld = level.getWorld();
        this.armor = armor;
        this.power = power;
        this.stonesLeft = stonesLeft;
        this.fireStonesLeft = fireStonesLeft;
        this.cannonballsLeft = cannonballsLeft;
        this.points = points;

        torque = 1F;

        frameRight = new TextureRegion(CatapultGame.atlas.findRegion("attackCatR0"));
        frameCorner = new TextureRegion(CatapultGame.atlas.findRegion("attackCatC0"));
        frameStay = new TextureRegion(CatapultGame.atlas.findRegion("attackCatS0"));
        frameFall = new TextureRegion(CatapultGame.atlas.findRegion("attackCatF0"));

        frontWheelRegion = new TextureRegion(CatapultGame.atlas.findRegion("wheel"));
        rearWheelRegion = new TextureRegion(CatapultGame.atlas.findRegion("wheel"));
        state = CatState.WALKING;
        // The actor is placed before the physics bodies exist; buildChassis at the end creates
        // them at the same start point, divided by 100 into metres.
        level.placeActor(this, x, y);

        health = 100f;

        //set the start wheel speed here
        maxWheelSpeed = 9f;

        // EFFECTS!
        healEffect = new ParticleEffect();
        healEffect.load(Gdx.files.internal("effects/addHealth2.paty"), Gdx.files.internal("effects/"));

        Array<TextureRegion> shared = new Array<>();
        for (int i = 0; i < 9; i++) {
            shared.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }

        // Nine death frames at 0.04 s each, so the death animation lasts 0.36 s of stateTime.
        dieAnimation = new Animation<>(0.04f, shared);
        shared.clear();
        // Each attack animation has eight frames at 0.03 s, so it counts as finished once
        // stateTime reaches 0.24 s, which is when act fires the shot.
        rightAnimation = new Animation<>(frameDuration, CatapultGame.atlas.findRegion("attackCatR0"), CatapultGame.atlas.findRegion("attackCatR1"), CatapultGame.atlas.findRegion("attackCatR2"), CatapultGame.atlas.findRegion("attackCatR3"), CatapultGame.atlas.findRegion("attackCatR4"), CatapultGame.atlas.findRegion("attackCatR5"), CatapultGame.atlas.findRegion("attackCatR6"), CatapultGame.atlas.findRegion("attackCatR7"));
        stayAnimation = new Animation<>(frameDuration, CatapultGame.atlas.findRegion("attackCatS0"), CatapultGame.atlas.findRegion("attackCatS1"), CatapultGame.atlas.findRegion("attackCatS2"), CatapultGame.atlas.findRegion("attackCatS3"), CatapultGame.atlas.findRegion("attackCatS4"), CatapultGame.atlas.findRegion("attackCatS5"), CatapultGame.atlas.findRegion("attackCatS6"), CatapultGame.atlas.findRegion("attackCatR7"));
        cornerAnimation = new Animation<>(frameDuration, CatapultGame.atlas.findRegion("attackCatC0"), CatapultGame.atlas.findRegion("attackCatC1"), CatapultGame.atlas.findRegion("attackCatC2"), CatapultGame.atlas.findRegion("attackCatC3"), CatapultGame.atlas.findRegion("attackCatC4"), CatapultGame.atlas.findRegion("attackCatC5"), CatapultGame.atlas.findRegion("attackCatC6"), CatapultGame.atlas.findRegion("attackCatR7"));
        fallAnimation = new Animation<>(frameDuration, CatapultGame.atlas.findRegion("attackCatF0"), CatapultGame.atlas.findRegion("attackCatF1"), CatapultGame.atlas.findRegion("attackCatF2"), CatapultGame.atlas.findRegion("attackCatF3"), CatapultGame.atlas.findRegion("attackCatF4"), CatapultGame.atlas.findRegion("attackCatF5"), CatapultGame.atlas.findRegion("attackCatF6"), CatapultGame.atlas.findRegion("attackCatR7"));

        // Start with weapon 1's frame and animation, matching the initial weaponType of 1.
        currentAnimation = rightAnimation;
        currentFrame = frameRight;
        ready = false;
        finished = false;

        // Must come last: it places the chassis from startX and startY and uses physicsWorld, all
        // set above.
        buildChassis();
    }

    /**
     * Builds one free dynamic circle body at the world origin; buildChassis then moves it into
     * place and joins it to the chassis. The radius is given in pixels and divided by 100, so 20
     * gives a 0.2 m wheel. Angular damping of 1 slows a wheel that is no longer driven, and
     * friction 0.9 keeps it from sliding on contact.
     */
    private Body createWheel(World physicsWorld, float radius) {
        this.physicsWorld = physicsWorld;
        // Create our body definition
        BodyDef circleBodyDef = new BodyDef();
        circleBodyDef.type = BodyDef.BodyType.DynamicBody;
        circleBodyDef.linearDamping = 0;
        circleBodyDef.angularDamping = 1;

        // Create a body from the definition and add it to the world
        Body circleBody = this.physicsWorld.createBody(circleBodyDef);

        // Create a fixture definition to apply our shape to
        FixtureDef circleShapeDef = new FixtureDef();

        // Create a circle shape and set its radius
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(radius / 100);
        circleShapeDef.shape = circleShape;
        circleShapeDef.restitution = 0.1f;
        circleShapeDef.friction = 0.9F;
        circleShapeDef.density = 1.0f;
        circleShapeDef.filter.categoryBits = 2;
        circleShapeDef.filter.maskBits = 2061;
        // The fixture carries this cat as user data, so any code that reads fixture user data can
        // map a wheel back to its owner.
        circleBody.createFixture(circleShapeDef).setUserData(this);


        // Clean up after ourselves
        circleShape.dispose();

        return circleBody;
    }

    /**
     * Creates the chassis at the start point, then both wheels below it, each pinned by a revolute
     * joint at its own centre so it spins freely while carrying the chassis. The chassis has to be
     * placed first because the wheel positions are read from it: front wheel 0.6 m ahead and 0.5 m
     * below, rear wheel 0.5 m behind and 0.5 m below.
     */
    public void buildChassis() {
        //Building the chassis
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        chassis = physicsWorld.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();

        PolygonShape catapultShape = new PolygonShape();
        Vector2[] vertices = new Vector2[4];

        // Chassis
        vertices[0] = new Vector2(44, 30).scl(1 / 100f);
        vertices[1] = new Vector2(52, -26).scl(1 / 100f);
        vertices[2] = new Vector2(-64, -26).scl(1 / 100f);
        vertices[3] = new Vector2(-64, -12).scl(1 / 100f);
        // The corners are written in pixels and scaled by 1/100 into metres relative to the body
        // origin, e.g. (44, 30) becomes (0.44, 0.30).
        catapultShape.set(vertices);

        fixtureDef.shape = catapultShape;
        fixtureDef.density = 1;
        fixtureDef.restitution = 0.2f;

        fixtureDef.filter.categoryBits = 0x0002;
        // Same category as the wheels but its own mask, so the chassis and the wheels can collide
        // with different sets of bodies.
        fixtureDef.filter.maskBits = 3181;

        chassis.createFixture(fixtureDef).setUserData(this);
        catapultShape.dispose();

        // The start point arrives in pixels; dividing by 100 converts it to metres.
        chassis.setTransform(startX / 100, startY / 100, 0);

        //Wheels : front wheel

        BodyDef wheelBodyDef = new BodyDef();

        wheelBodyDef.type = BodyDef.BodyType.DynamicBody;
        wheelBodyDef.linearDamping = 0;
        wheelBodyDef.angularDamping = 1;

        frontWheel = createWheel(physicsWorld, 20f);
        frontWheel.setUserData(this);
        frontWheel.setTransform(chassis.getPosition().x + 0.6f, chassis.getPosition().y - 0.5f, 0);

        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        // Anchoring the joint at the wheel's own centre makes it act as an axle.
        revoluteJointDef.initialize(chassis, frontWheel, new Vector2(frontWheel.getPosition()));


        frontWheelJoint = physicsWorld.createJoint(revoluteJointDef);

        rearWheel = createWheel(physicsWorld, 20f);
        rearWheel.setTransform(chassis.getPosition().x - 0.5f, chassis.getPosition().y - 0.5f, 0);

        RevoluteJointDef revoluteJointDef1 = new RevoluteJointDef();
        revoluteJointDef1.initialize(chassis, rearWheel, new Vector2(rearWheel.getPosition()));

        rearWheelJoint = physicsWorld.createJoint(revoluteJointDef1);
    }

    /**
     * Ignored while the cooldown is running or an attack is already playing. Otherwise it records
     * the shot and restarts stateTime, and act fires once the attack animation finishes. Example:
     * power 0.1 is raised to 0.2 and gives shotPower 0.4; power 0.7 gives 0.9.
     */
    public void startAttack(float power) {
        if (attackCooldown <= 0 && state != CatState.ATTACK) {
            state = CatState.ATTACK;

            if (power < 0.2f) {
                power = 0.2f;
            }

            shotPower = power + 0.2f; //some value for current power

            attacking = true;
            launchAngle = chassis.getAngle();
            attackCooldown = 0.5f; // reset cooldown
            // Resetting stateTime makes the attack animation play from its first frame.
            stateTime = 0;
        }
    }

    /**
     * A hit that would reach zero sets health to 0 outright. Otherwise health loses half of damage
     * minus armor, in integer division: damage 31 with armor 10 costs 10, and a hit no stronger
     * than the armor costs nothing.
     */
    public void takeDamage(int  damage, boolean fire) { //no damage if fire = true
        if (!fire) {
            // The zero test uses the raw damage before armor, so damage 100 against health 100
            // kills even when armor is high.
            if (health - damage <= 0) { //player dead
                health = 0;
            } else {
                health = health - Math.max(0, damage - armor) / 2;
                if (health < 0) {
                    health = 0;
                }
            }
        }
    }

    /**
     * Each call applies torque that acts during the next world step, to both wheels for each
     * pressed direction, skipping any wheel already at its limit. Backward torque stops at a spin
     * of 9 rad/s, forward torque at 9 × 0.7 = 6.3 rad/s. For example, a wheel turning forward at 7
     * rad/s gets no more forward torque but still accepts backward torque. With both flags true
     * both torques apply; with neither, nothing happens.
     */
    public void applyTorque(boolean back, boolean forward) {
        //apply some torque and limit speed

        if (back) {
            // Negating the velocity measures spin in the backward direction, so a wheel already
            // turning forward always passes this check.
            if (-frontWheel.getAngularVelocity() < maxWheelSpeed) {
                frontWheel.applyTorque(-torque, true);
            }

            if (-rearWheel.getAngularVelocity() < maxWheelSpeed) {
                rearWheel.applyTorque(-torque, true);
            }
        }

        if (forward) {
            if (rearWheel.getAngularVelocity() < (maxWheelSpeed * 0.7f)) {
                rearWheel.applyTorque(torque, true);
            }

            if (frontWheel.getAngularVelocity() < (maxWheelSpeed * 0.7f)) {
                frontWheel.applyTorque(torque, true);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Counted per call, so 8 means eight act calls whatever the frame time.
        if (activationDelay > 0) {
            activationDelay--; //wait a few frames
        } else {
            activated = true;
        }

        // Runs once per death: stateTime restarts for the death animation and only the chassis
        // leaves the simulation, while the wheels stay active.
        if (health <= 0 && !(state == CatState.DIE)) {
            state = CatState.DIE;
            stateTime = 0f; //disappear if the player is dead
            chassis.setActive(false);
        }

        // stateTime grows only in draw while the level is in state 1, so die() runs after 0.36 s
        // of such drawn time.
        if (state == CatState.DIE && dieAnimation.isAnimationFinished(stateTime)) {
            die();
        }

        // Everything below runs only while the level reports state 1 or 3; in any other state the
        // cat stops firing, cooling down and updating its heal effect.
        if (level.getState() == 1 || level.getState() == 3) {
            // The flag is cleared before destroying, so each joint is destroyed once even though
            // act keeps running after death.
            if (jointsNeedDestroy) {
                jointsNeedDestroy = false;

                physicsWorld.destroyJoint(frontWheelJoint);
                physicsWorld.destroyJoint(rearWheelJoint);
            }

            if (healEffect.isComplete()) {
                healing = false;
            }

            // ATTACK!
            if (state == CatState.ATTACK && currentAnimation.isAnimationFinished(stateTime)) {
                if (weaponType ==  1) {
                    // The spawn point is the chassis centre in pixels, 76 px higher; the chassis
                    // velocity and the angle captured in startAttack go with it. Weapon 1 spends
                    // no ammunition, so it is what the other weapons fall back to.
                    new Rock(level, chassis.getPosition().x * 100, chassis.getPosition().y * 100 +76, shotPower, chassis.getLinearVelocity(), launchAngle);
                    state = CatState.WALKING;
                } else if (weaponType ==  2) {
                    // Exactly 1.0 drops to 0.88 and anything above 1.0 is capped at 1.0. The three
                    // pieces then launch at +0.08, −0.04 and +0.2 of it: shotPower 1.1 becomes 1.0
                    // and gives 1.08, 0.96 and 1.2, while exactly 1.0 becomes 0.88 and gives 0.96,
                    // 0.84 and 1.08.
                    if (shotPower == 1.0f) shotPower = 0.88f;
                    if (shotPower >= 1.0f){
                        shotPower = 1.0f;
                    }

                    new RockDebris(level, chassis.getPosition().x * 100, chassis.getPosition().y * 100 + 76, shotPower + 0.08f, chassis.getLinearVelocity(), launchAngle,0, 0);
                    new RockDebris(level, chassis.getPosition().x * 100, chassis.getPosition().y * 100 + 76, shotPower - 0.04f, chassis.getLinearVelocity(), launchAngle,0, 1);
                    new RockDebris(level, chassis.getPosition().x * 100, chassis.getPosition().y * 100 + 76, shotPower + 0.2f, chassis.getLinearVelocity(), launchAngle,0, 0);
                    state = CatState.WALKING;

                    // Ammunition is spent only after the shot, and the return to weapon 1 goes
                    // through the level instead of setting weaponType here.
                    stonesLeft--;
                    if (stonesLeft == 0) {
                        level.selectWeapon(1);
                    }
                } else if (weaponType ==  3) {
                    new FireRock(level, chassis.getPosition().x * 100, chassis.getPosition().y * 100 +76, shotPower, chassis.getLinearVelocity(), launchAngle);
                    state = CatState.WALKING;

                    fireStonesLeft--;
                    if (fireStonesLeft == 0) {
                        level.selectWeapon(1);
                    }
                } else if (weaponType ==  4) {
                    new Cannonball(level, chassis.getPosition().x * 100, chassis.getPosition().y * 100 +76, shotPower, chassis.getLinearVelocity(), launchAngle);
                    state = CatState.WALKING;

                    cannonballsLeft--;
                    if (cannonballsLeft == 0) {
                        level.selectWeapon(1);
                    }
                }
            }

            // Keeps the idle frame and attack animation in step with weaponType on every update,
            // so a weapon switch between attacks changes what the next attack plays; all four
            // animations last the same 0.24 s.
            if (weaponType ==  1 && !currentFrame.equals(frameRight)) {
                currentFrame = frameRight;
                if (!currentAnimation.equals(rightAnimation)) {
                    currentAnimation = rightAnimation;
                }
            }

            if (weaponType ==  2 && !currentFrame.equals(frameStay)) {
                currentFrame = frameStay;
                if (!currentAnimation.equals(stayAnimation)) {
                    currentAnimation = stayAnimation;
                }
            }

            if (weaponType ==  3 && !currentFrame.equals(frameFall)) {
                currentFrame = frameFall;
                if (!currentAnimation.equals(fallAnimation)) {
                    currentAnimation = fallAnimation;
                }
            }

            if (weaponType ==  4 && !currentFrame.equals(frameCorner)) {
                currentFrame = frameCorner;
                if (!currentAnimation.equals(cornerAnimation)) {
                    currentAnimation = cornerAnimation;
                }
            }

            // Counting down only here pauses the cooldown whenever the level is outside states 1
            // and 3; at 60 updates per second, 0.5 s takes about 30 updates.
            if (attackCooldown > 0) {
                attackCooldown -= delta;
            }

            if (attackCooldown < 0) {
                attacking = false;
            }

            if (healing) {
                healEffect.update(delta);
            }
        }
    }

    /**
     * Centres the current frame on the chassis by converting its position to pixels and
     * subtracting half the frame size. It converts the angle to degrees with 180/3.14, so 1 rad
     * becomes about 57.32°. draw places the body sprite at the position and rotation set here.
     */
    public void syncPosition() {
        setPosition((chassis.getPosition().x * 100) - (currentFrame.getRegionWidth() / 2), (chassis.getPosition().y * 100) - (currentFrame.getRegionHeight() / 2));
        setRotation(chassis.getAngle() * 180 / 3.14f);
    }

    /**
     * Unlike takeDamage, the armor reduction uses float division, and an impact at or below armor
     * costs nothing: power 25 against armor 10 removes 7.5, while power 10 removes nothing. Has no
     * effect once the cat is dead, and health never drops below 0 here.
     */
    public void applyImpact(float power) {
        if (!dead) {
            if (health <= 0) {
                health = 0;
            } else {
                if (power > armor) {
                    health = health - ((power - armor) / 2);
                }

                if (health <= 0) {
                    health = 0;
                }
            }
        }
    }

    public float getHealth() {
        return health;
    }

    /**
     * Adds value and caps the result at 100, e.g. 80 + 30 gives 100. It also starts the heal
     * effect 50 px below the chassis centre; healing makes act update the effect and draw render
     * it until it completes.
     */
    public void heal(float value) {
        float testHealth = value + health;

        if (testHealth > 100) {
            health = 100;
        } else {
            health = testHealth;
        }

        healing = true;

        if (CatapultGame.soundEnabled) {
            CatapultGame.soundManager.playSound("addHealth.ogg");
        }

        healEffect.setPosition(chassis.getPosition().x * 100, chassis.getPosition().y * 100 - 50);
        healEffect.start();
    }

    /**
     * Only the first call takes effect. It does not touch Box2D itself: it sets jointsNeedDestroy,
     * and act destroys the wheel joints on its next update in level state 1 or 3. Setting dead
     * also stops the death animation being drawn and makes applyImpact ignore hits.
     */
    public void die() {
        if (!dead) {
            dead = true;
            jointsNeedDestroy = true;
        }
    }

    /**
     * Renders nothing until activated. The body sprite depends on state: the attack animation in
     * ATTACK, the death animation 30 px to the right in DIE until die() runs, and the idle frame
     * in WALKING or STAY. The wheels are drawn in every state, and the heal effect comes last so
     * it sits on top.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (activated) {
            if (level.getState() == 1) {
                // The only place stateTime advances. It uses the frame delta instead of act's
                // delta and runs only in level state 1, so attack and death animations pause in
                // other states.
                stateTime += Gdx.graphics.getDeltaTime();
            }

            if (state == CatState.ATTACK) {
                // The animation frame takes its size and origin from currentFrame, so it is drawn
                // at the idle frame's size and rotated about its centre.
                batch.draw(currentAnimation.getKeyFrame(stateTime, false), getX(), getY(), currentFrame.getRegionWidth() / 2, currentFrame.getRegionHeight() / 2, currentFrame.getRegionWidth(), currentFrame.getRegionHeight(), 1f, 1f, getRotation());
            }

            if (state == CatState.DIE && !dead) {
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() + 30, getY());
            }

            if (state == CatState.WALKING || state == CatState.STAY) {
                batch.draw(currentFrame, getX(), getY(), currentFrame.getRegionWidth() / 2, currentFrame.getRegionHeight() / 2, currentFrame.getRegionWidth(), currentFrame.getRegionHeight(), 1f, 1f, getRotation());
            }

            // Each wheel is centred on its own body's pixel position and rotated by its own angle,
            // independent of the actor's rotation.
            batch.draw(frontWheelRegion,
                    (frontWheel.getPosition().x * 100) - (frontWheelRegion.getRegionWidth() / 2),
                    (frontWheel.getPosition().y * 100) - (frontWheelRegion.getRegionHeight() / 2),
                    frontWheelRegion.getRegionWidth() / 2,
                    frontWheelRegion.getRegionHeight() / 2,
                    frontWheelRegion.getRegionWidth(),
                    frontWheelRegion.getRegionHeight(), 1f, 1f,
                    frontWheel.getAngle() * 180 / 3.14f, true);

            batch.draw(rearWheelRegion,
                    (rearWheel.getPosition().x * 100) - (rearWheelRegion.getRegionWidth() / 2),
                    (rearWheel.getPosition().y * 100) - (rearWheelRegion.getRegionHeight() / 2),
                    rearWheelRegion.getRegionWidth() / 2, rearWheelRegion.getRegionHeight() / 2,
                    rearWheelRegion.getRegionWidth(), rearWheelRegion.getRegionHeight(), 1f, 1f,
                    rearWheel.getAngle() * 180 / 3.14f, true);

            if (healing) {
                healEffect.draw(batch);
            }
        }
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Releases the heal effect and its textures; the level calls it when it is disposed.
     */
    public void releaseEffect() {
        healEffect.dispose();
    }

    public int getCannonballsLeft() {
        return cannonballsLeft;
    }

    public int getStonesLeft() {
        return stonesLeft;
    }

    public int getFireStonesLeft() {
        return fireStonesLeft;
    }

    /**
     * The shot bonus from the damage level; Rock and FireRock add it to their damage.
     */
    public int getBonus() {
        return power;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Speed in metres per second, not pixels.
     */
    public float getVelocityX() {
        return chassis.getLinearVelocity().x;
    }

    public int getStageIndex() {
        return CatapultGame.progress.getUnlockedLevel();
    }

    public LevelScreen getLevel() {
        return level;
    }

    /**
     * draw treats STAY like WALKING; this class only ever sets WALKING, ATTACK and DIE.
     */
    public enum CatState {
        WALKING, ATTACK, DIE, STAY
    }
}
