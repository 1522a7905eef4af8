/*
 * Runs one fast zombie enemy as a stage actor backed by a Box2D circle body. The constructor loads
 * animations from the shared atlas and builds an inactive body. act runs a state machine over
 * ZombieState that moves the body, starts attacks, syncs the actor position and handles death.
 * draw advances stateTime and renders the frame for the current state. The actor holds pixel
 * coordinates and the body holds pixels divided by 100. Damage to the player is dealt only inside
 * setTarget, and only while an attack is running; applyDamage lowers health, which act turns into
 * the death sequence once it reaches zero.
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

public class FastZombie extends AbstractEnemy
{
    private Body body;
    /**
     * The three ranges below are pixel distances from this actor's x to the target's right edge:
     * under 250 starts an attack, under 270 triggers a pending flip, and 310 or more ends walking
     * right.
     */
    private final float attackRange = 250;
    private final int hitDamage = 12;
    private final float maxHealth = 12;
    private final float flipRange = 270;
    private final float stayRange = 310;
    /**
     * A body velocity in physics units per second, so 0.7 moves 70 pixels per second at the 100
     * scale.
     */
    private final float walkSpeed = 0.7f;
    /**
     * Set by startAttack and cleared when the attack animation finishes; while set, the walk-left
     * branch and both attack checks are skipped.
     */
    private boolean attacking = false;
    /**
     * Chosen at random when STAY ends near the target; if still set while walking left, the zombie
     * turns right at flipRange instead of attacking.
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
    private TextureRegion healthBarImage;
    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> attackAnimation;
    private Animation<TextureRegion> idleAnimation;
    private Animation<TextureRegion> deathAnimation;
    /**
     * Advanced only in draw and reset to 0 whenever attack, death or the post-attack STAY begins,
     * so isAnimationFinished in act measures time in the current state.
     */
    private float stateTime;
    /**
     * Set on the first walk-left frame; until then draw renders nothing of this zombie.
     */
    private boolean engaged = false;
    /**
     * Seconds left in WALKING_RIGHT before an attack may start; restarted at 0.8 on each switch to
     * walking right.
     */
    private float turnTimer = 0.8f;
    public ZombieState state;
    private boolean dead;
    private boolean removed;

    public FastZombie(LevelScreen screen, float x, float y)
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
        healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));
        Array<TextureRegion> frames = new Array<TextureRegion>();
        // Frames 0 to 3 followed by 2 and 1 make the looped walk swing back and forth: 6 frames of
        // 0.15 s give a 0.9 s cycle.
        for (int i = 0; i < 4; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie2Walk" + i)));
        frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie2Walk2")));
        frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie2Walk1")));
        walkAnimation = new Animation<>(0.15f, frames);
        frames.clear();
        for (int i = 0; i < 4; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie2Attack" + i)));
        attackAnimation = new Animation<>(0.12f, frames);
        frames.clear();
        for (int i = 0; i < 4; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("zombie2Stay" + i)));
        // 4 frames of 0.20 s, so STAY lasts 0.8 s before act picks the next state.
        idleAnimation = new Animation<>(0.20f, frames);
        frames.clear();
        for (int i = 0; i < 9; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        // 9 frames of 0.03 s, so the body is destroyed about 0.27 s after death starts.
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
        // 0.4 physics units is 40 pixels at the 100 scale.
        circle.setRadius(0.4f);
        // Category and mask bits select which other fixtures this one collides with.
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = circle;
        fixtureDef.density = 1f;
        fixtureDef.restitution = 0f;
        Fixture fixture = body.createFixture(fixtureDef);
        // Lets contact handling map the fixture back to this enemy.
        fixture.setUserData(this);
        // A Box2D fixture keeps its own copy of the shape, so the native shape can be freed here.
        circle.dispose();
        // Pixels to physics units, e.g. a start of (500, 120) becomes (5.0, 1.2).
        body.setTransform(startX / 100.0f, startY / 100.0f, 0);
        // An inactive body takes no part in the simulation until act first walks left.
        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage)
    {
        if (!ignoreDamage)
        {
            this.health -= damage;
            // Bar width scales from 32 pixels at full health, e.g. 12 minus 3 gives 9 * 32 / 12 =
            // 24.
            healthBarWidth = (health * 32) / maxHealth;
        }
    }

    @Override
    public void setTarget(AttackCat target)
    {
        this.target = target;
        // At most one hit per attack through hasHit. After the first call hitFlag stays set, so
        // later calls only replace target until setTouchingPlayer(false).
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
        // All behaviour runs only while the screen state is 1 and both body and target exist.
        if (screen.getState() == 1 && body != null && target != null)
        {
            // Only this branch activates the body and sets engaged, so a zombie more than 1300
            // pixels past the target's left x stays frozen and unseen.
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

            // At 60 frames per second about 48 frames pass before the right-walk attack check can
            // pass.
            if (state == ZombieState.WALKING_RIGHT && turnTimer >= 0)
                turnTimer -= delta;

            if (!attacking && state == ZombieState.WALKING && getX() - (target.getX() + target.getWidth()) < attackRange)
                startAttack();

            if (!attacking && state == ZombieState.WALKING_RIGHT && turnTimer < 0 && getX() - (target.getX() + target.getWidth()) < attackRange)
                startAttack();

            // The attack ends after 4 frames of 0.12 s; both velocity axes are zeroed and hasHit
            // cleared so the next attack can hit again.
            if (state == ZombieState.ATTACK && attackAnimation.isAnimationFinished(stateTime))
            {
                attacking = false;
                state = ZombieState.STAY;
                body.setLinearVelocity(0.0f, 0.0f);
                stateTime = 0;
                hasHit = false;
            }

            // Once idle finishes, a zombie within 310 pixels backs off to the right, otherwise it
            // walks left toward the target.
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

            // dead is never cleared, so death continues even if health changes later.
            if (health <= 0)
                dead = true;

            // removed makes destroyBody and remove run once; the DIE switch resets stateTime only
            // on its first frame.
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
                    // The marker goes at the body centre in pixels, 40 below it.
                    new TileMarker((body.getPosition().x * 100.0f), (body.getPosition().y * 100.0f) - 40, screen);
                    removed = true;
                    world.destroyBody(body);
                    this.remove();
                }
            }
            else if (!removed)
                setPosition((body.getPosition().x * 100.0f) - getWidth() / 2, (body.getPosition().y * 100.0f) - getHeight() / 2);

            // Runs after the position sync, so the range check uses this frame's position.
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
        // With density 1 and radius 0.4 the mass is about 0.50, so this impulse changes x velocity
        // by about -2.4 and lifts the body.
        body.applyLinearImpulse(-1.2f, 0.8f, body.getWorldCenter().x, body.getWorldCenter().y, true);
        stateTime = 0;
        state = ZombieState.ATTACK;
        attacking = true;
        if (CatapultGame.soundEnabled)
            CatapultGame.soundManager.playSound("zombie_attack.ogg");
    }

    public void moveLeft(Body body)
    {
        // Only x is replaced, so vertical velocity from falling or the attack impulse carries on.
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

        // stateTime grows by the frame delta only in state 1, so every animation timer act checks
        // stops in any other state.
        if (screen.getState() == 1)
            stateTime = stateTime + Gdx.graphics.getDeltaTime();

        if (engaged)
        {
            if (state == ZombieState.ATTACK)
                batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX() - 50, getY() - 48);

            if (state == ZombieState.STAY)
                batch.draw(idleAnimation.getKeyFrame(stateTime, true), getX() - 50, getY() - 48);

            // Death does not loop, so its last frame holds until removal.
            if (state == ZombieState.DIE)
                batch.draw(deathAnimation.getKeyFrame(stateTime, false), getX() - 50, getY() - 48);

            // Walk frames are drawn 8 pixels further right than the other animations.
            if (state == ZombieState.WALKING || state == ZombieState.WALKING_RIGHT)
                batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 42, getY() - 48);

            // A 4-pixel-tall bar above the zombie, hidden once it is dying.
            if (state != ZombieState.DIE)
                batch.draw(healthBarImage, getX() - 14, getY() + 57, healthBarWidth, 4);
        }
    }

    public enum ZombieState
    {
        WALKING, ATTACK, STAY, DIE, WALKING_RIGHT
    }
}
