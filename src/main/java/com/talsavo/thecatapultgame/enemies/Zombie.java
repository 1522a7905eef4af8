/*
 * Runs one zombie enemy as a stage actor backed by a Box2D circle body. The constructor loads
 * walk, attack, idle and death animations from the shared atlas and builds a body that stays
 * inactive until the zombie first walks. Each act call steps a state machine over ZombieState,
 * drives the body's horizontal velocity, starts attacks, copies the body position back to the
 * actor and finally runs the death and removal sequence. draw advances stateTime, which act reads
 * to end animations, and renders the matching frame. Hits on the player happen in setTarget, while
 * the zombie takes damage through applyDamage.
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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

import java.util.Random;

public class Zombie extends AbstractEnemy
{
    private Body body;
    /**
     * Distances here are pixels from this actor's x to the target's right edge: under 250 attacks,
     * under 270 triggers a pending flip, and 310 or more stops walking right.
     */
    private final float attackRange = 250.0f;
    private final int hitDamage = 8;
    private final float maxHealth = 10.0f;
    private final float flipRange = 270.0f;
    private final float stayRange = 310.0f;
    /**
     * In physics units per second, so 0.55 equals 55 pixels per second at the 100 scale.
     */
    private final float walkSpeed = 0.55f;
    /**
     * True from startAttack until the attack animation ends; blocks walking left and a second
     * attack.
     */
    private boolean attacking = false;
    /**
     * Drawn at random when STAY ends near the target; while set, walking left turns back right at
     * flipRange before attackRange is reached.
     */
    private boolean flipPending = false;
    private boolean hasHit = false;
    private float startX;
    private float startY;
    private LevelScreen screen;
    private World world;
    private AttackCat target;
    private boolean hitFlag;
    private float healthBarWidth;
    private float health;
    private Random random;
    private TextureRegion healthBarImage;
    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> attackAnimation;
    private Animation<TextureRegion> idleAnimation;
    private Animation<TextureRegion> deathAnimation;
    /**
     * Grows only in draw and is reset to 0 when attack, death or the following STAY starts, so
     * act's isAnimationFinished checks time in the current state.
     */
    private float stateTime;
    /**
     * Set on the first walk-left frame; before that draw shows nothing of this zombie.
     */
    private boolean engaged = false;
    /**
     * Seconds of walking right that must pass before an attack may start.
     */
    private float turnTimer = 0.8f;
    public ZombieState state;
    private boolean dead;
    private boolean removed;

    public Zombie(LevelScreen screen, float x, float y)
    {
        super(screen, x, y);
        this.startX = x;
        this.startY = y;
        this.screen = screen;
        this.world = screen.getWorld();
        this.target = screen.getPlayer();
        hitFlag = false;
        healthBarWidth = 32;
        health = maxHealth;
        random = new Random();
        healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));
        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int i = 0; i < 5; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombieWalk" + i)));
        // 5 frames of 0.15 s, a 0.75 s looping walk.
        walkAnimation = new Animation<>(0.15f, frames);
        frames.clear();
        for (int i = 0; i < 4; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombieAttack" + i)));
        // 4 frames of 0.15 s, so an attack lasts 0.6 s.
        attackAnimation = new Animation<>(0.15f, frames);
        frames.clear();
        for (int i = 0; i < 4; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombieStay" + i)));
        // 4 frames of 0.25 s, so each STAY lasts 1.0 s before act chooses the next state.
        idleAnimation = new Animation<>(0.25f, frames);
        frames.clear();
        for (int i = 0; i < 9; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        // 9 frames of 0.03 s, about 0.27 s before the body is destroyed.
        deathAnimation = new Animation<>(0.03f, frames);
        frames.clear();
        state = ZombieState.STAY;
        screen.placeActor(this, x, y);
        dead = false;
        removed = false;
        createBody();
    }

    public void createBody()
    {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circle = new CircleShape();
        // 0.4 physics units equals 40 pixels.
        circle.setRadius(0.4f);
        // Category and mask bits decide which other fixtures this body collides with.
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = circle;
        fixtureDef.density = 1f;
        fixtureDef.restitution = 0f;
        Fixture fixture = body.createFixture(fixtureDef);
        // Lets contact handling find this enemy from the fixture.
        fixture.setUserData(this);
        // Box2D copies the shape into the fixture, so the native shape can be released.
        circle.dispose();
        // Converts pixels to physics units, e.g. (800, 150) becomes (8.0, 1.5).
        body.setTransform(startX / 100.0f, startY / 100.0f, 0);
        // Inactive until the first walk-left frame in act.
        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage)
    {
        // A call with ignoreDamage set leaves health and the bar unchanged.
        if (!ignoreDamage)
        {
            this.health -= damage;
            // Full health maps to 32 pixels, e.g. 10 minus 4 gives 6 * 32 / 10 = 19.2.
            healthBarWidth = (health * 32) / maxHealth;
        }
    }

    @Override
    public void setTarget(AttackCat target)
    {
        this.target = target;
        // Damage is dealt at most once per attack because hasHit is cleared only when the attack
        // animation ends. After the first call hitFlag stays set, so later calls only replace
        // target until setTouchingPlayer(false).
        if (!isHit())
        {
            if (attacking && !target.isDead() && !hasHit)
            {
                target.applyImpact(hitDamage);
                if (CatapultGame.soundEnabled)
                    CatapultGame.soundManager.playSound("hitEnemy.ogg");
                hasHit = true;
            }
            setTouchingPlayer(true);
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching)
    {
        hitFlag = touching;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        // Nothing happens unless the screen state is 1 and a body and target exist.
        if (body != null && screen.getState() == 1 && target != null)
        {
            // Uses the target's left x and a 1300-pixel reach; this is the only place the body is
            // activated and engaged set.
            if (state == ZombieState.WALKING && getX() - target.getX() < 1300 && !attacking)
            {
                if (!body.isActive())
                    body.setActive(true);
                if (!engaged)
                    engaged = true;
                moveLeft(body);
                if (flipPending && getX() - (target.getX() + target.getWidth()) < flipRange)
                {
                    state = ZombieState.WALKING_RIGHT;
                    turnTimer = 0.8f;
                    flipPending = false;
                }
            }

            if (state == ZombieState.STAY)
                stopMoving(body);

            // Counts down 0.8 s of walking right, about 48 frames at 60 frames per second.
            if (state == ZombieState.WALKING_RIGHT && turnTimer >= 0)
                turnTimer -= delta;

            if (!attacking && state == ZombieState.WALKING && getX() - (target.getX() + target.getWidth()) < attackRange)
                startAttack();

            if (!attacking && state == ZombieState.WALKING_RIGHT && turnTimer < 0 && getX() - (target.getX() + target.getWidth()) < attackRange)
                startAttack();

            // After 0.6 s of attack the zombie returns to STAY, and clearing hasHit lets the next
            // attack deal damage; horizontal velocity is then zeroed by the STAY branch on later
            // frames.
            if (state == ZombieState.ATTACK && attackAnimation.isAnimationFinished(stateTime))
            {
                attacking = false;
                stateTime = 0;
                state = ZombieState.STAY;
                hasHit = false;
            }

            // Within 310 pixels it retreats right, with a coin flip deciding whether the next
            // approach turns back at 270.
            if (state == ZombieState.STAY && idleAnimation.isAnimationFinished(stateTime))
            {
                if (getX() - (target.getX() + target.getWidth()) < stayRange)
                {
                    state = ZombieState.WALKING_RIGHT;
                    turnTimer = 0.8f;
                    flipPending = screen.getRandom().nextBoolean();
                }
                else
                {
                    state = ZombieState.WALKING;
                }
            }

            // dead is never reset, so death proceeds even if health changes later.
            if (health <= 0)
                dead = true;

            // removed keeps destroyBody and remove from running twice; stateTime restarts only on
            // the first DIE frame.
            if (dead && !removed)
            {
                if (state != ZombieState.DIE)
                {
                    stateTime = 0;
                    state = ZombieState.DIE;
                }
                body.setActive(false);
                if (deathAnimation.isAnimationFinished(stateTime))
                {
                    // The marker sits 40 pixels left of and 40 below the body centre.
                    new TileMarker((body.getPosition().x * 100.0f) - 40, (body.getPosition().y * 100.0f) - 40, screen);
                    removed = true;
                    world.destroyBody(body);
                    this.remove();
                }
            }
            else if (!removed)
                setPosition((body.getPosition().x * 100.0f) - getWidth() / 2, (body.getPosition().y * 100.0f) - getHeight() / 2);

            // Placed after the position sync, so the 310 check sees this frame's position.
            if (state == ZombieState.WALKING_RIGHT)
            {
                moveRight(body);
                if ((getX()) - (target.getX() + target.getWidth()) >= stayRange)
                    state = ZombieState.WALKING;
            }
        }
    }

    private void startAttack()
    {
        // With density 1 and radius 0.4 the mass is about 0.50, giving an x velocity change near
        // -2.4 plus a lift.
        body.applyLinearImpulse(-1.2f, 0.8f, body.getWorldCenter().x, body.getWorldCenter().y, true);
        stateTime = 0;
        state = ZombieState.ATTACK;
        attacking = true;
        if (CatapultGame.soundEnabled)
            CatapultGame.soundManager.playSound("zombie_attack.ogg");
    }

    public void moveLeft(Body body)
    {
        // Wakes a sleeping body, then replaces only x so falling or the attack lift continues.
        if (!body.isAwake())
            body.setAwake(true);
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = -walkSpeed;
        body.setLinearVelocity(velocity);
    }

    public void moveRight(Body body)
    {
        if (!body.isAwake())
            body.setAwake(true);
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = walkSpeed;
        body.setLinearVelocity(velocity);
    }

    public boolean isHit()
    {
        return hitFlag;
    }

    public void stopMoving(Body body)
    {
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = 0;
        body.setLinearVelocity(velocity);
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        // Only in state 1 does stateTime grow, freezing every animation timer act relies on
        // otherwise.
        if (screen.getState() == 1)
            stateTime = stateTime + Gdx.graphics.getDeltaTime();

        if(engaged)
        {
            if (state == ZombieState.ATTACK)
                batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX() - 54, getY() - 48);

            if (state == ZombieState.STAY)
                batch.draw(idleAnimation.getKeyFrame(stateTime, true), getX() - 54, getY() - 48);

            // Not looping, so the last death frame holds until removal.
            if (state == ZombieState.DIE)
                batch.draw(deathAnimation.getKeyFrame(stateTime, false), getX() - 54, getY() - 48);

            if (state == ZombieState.WALKING || state == ZombieState.WALKING_RIGHT)
                batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 54, getY() - 48);

            // A 4-pixel-tall bar above the zombie, hidden while dying.
            if (state != ZombieState.DIE)
                batch.draw(healthBarImage, getX() - 24, getY() + 54, healthBarWidth, 4);
        }
    }

    public enum ZombieState
    {
        WALKING, ATTACK, STAY, DIE, WALKING_RIGHT
    }
}
