/*
 * Drives a melee enemy with a Box2D circle body, a state machine in act, and animations that share
 * one stateTime clock. While the level state is 1, act steers by setting horizontal velocity and
 * picks the next state from the gap between the golem's left edge and the player's right edge. It
 * then copies the body position back onto the actor. draw advances stateTime, so the
 * animation-finished checks in act depend on draw being called every frame. Damage comes in
 * through applyDamage, hits on the player go out through setTarget, and death spawns a marker and
 * destroys the body.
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

public class GolemEnemy extends AbstractEnemy {
    private Body body;
    public GolemState state;

    private float spawnX, spawnY;
    private final float walkSpeed;
    /**
     * Seconds into the current animation. It is advanced only in draw, and reset on entering
     * ATTACK, on leaving ATTACK and on entering DIE.
     */
    private float stateTime;
    /**
     * This is the wait after turning to WALKING_RIGHT before an attack may start. It is set to 0.8
     * on each turn and counted down in act.
     */
    private float turnTimer;
    private final float attackRange;
    private final int damage;
    private final float maxHealth;
    /**
     * This is rerolled each time the idle animation ends, to 310 plus a random 0 to 19.
     */
    private float sightRange;
    private float health;
    /**
     * The life bar's width in pixels, 32 at full health and scaled by health.
     */
    private float healthBarWidth;
    private final float retreatDistance;
    private final float baseSightRange;
    private boolean touchingPlayer;
    private boolean dead;
    private boolean removed;
    private boolean attacking;
    /**
     * This stays false, and nothing is drawn, until the WALKING branch first runs within 1300
     * pixels of the player.
     */
    private boolean activated;
    private boolean hitDealt;
    /**
     * This is set at random when the golem backs away, and makes its next approach turn around
     * again at 270 pixels.
     */
    private boolean turnPending;
    private LevelScreen level;
    private World physicsWorld;
    private AttackCat player;
    private Animation<TextureRegion> walkAnimation, attackAnimation, idleAnimation, dieAnimation;
    private TextureRegion lifeBarImage;

    public GolemEnemy(LevelScreen gameScreen, float x, float y) {
        super(gameScreen, x, y);
        attackRange  = 250;
        damage = 20;
        maxHealth = 42;
        retreatDistance = 270;
        baseSightRange = 310;
        walkSpeed = 0.95f;
        attacking = false;
        turnPending = false;
        hitDealt = false;
        activated = false;
        sightRange = baseSightRange;
        turnTimer = 0.3f;
        spawnX = x;
        spawnY = y;

        level = gameScreen;
        physicsWorld = level.getWorld();
        player = level.getPlayer();
        touchingPlayer = false;

        healthBarWidth = 32;
        health = maxHealth;
        lifeBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        // animations
        Array<TextureRegion> frames = new Array<TextureRegion>();

        // walk
        for (int i = 0; i < 5; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("golem2Walk" + i)));
        }
        // The walk cycle plays frames 0 to 4, then 2 and 1: seven frames at 0.15 s each.
        frames.add(new TextureRegion(CatapultGame.atlas.findRegion("golem2Walk2")));
        frames.add(new TextureRegion(CatapultGame.atlas.findRegion("golem2Walk1")));
        walkAnimation = new Animation<TextureRegion>(0.15f, frames);
        frames.clear();

        // attack
        for (int i = 0; i < 7; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("golem2Attack" + i)));
        }
        // Seven frames at 0.1 s, so act ends an attack after 0.7 s of stateTime.
        attackAnimation = new Animation<TextureRegion>(0.10f, frames);
        frames.clear();

        // stay
        for (int i = 0; i < 7; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("golem2Stay" + i)));
        }
        // The idle animation lasts 2.1 s (7 x 0.3), and then act picks a walking state.
        idleAnimation = new Animation<TextureRegion>(0.3f, frames);
        frames.clear();

        // die
        for (int i = 0; i < 9; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        // Dying takes 0.27 s (9 x 0.03) before the golem is removed.
        dieAnimation = new Animation<TextureRegion>(0.03f, frames);
        frames.clear();

        state = GolemState.STAY;
        gameScreen.placeActor(this, spawnX, spawnY);
        dead = false;
        removed = false;

        // createBody reads spawnX and spawnY, so it has to run after they are set.
        createBody();
    }

    private void startAttack() {
        if (CatapultGame.soundEnabled)
            CatapultGame.soundManager.playSound("zombie_attack.ogg");
        // The impulse of (-2, 1) at the centre throws the golem left and up as the attack starts.
        body.applyLinearImpulse(-2, 1, body.getWorldCenter().x, body.getWorldCenter().y, true);
        stateTime = 0;
        state = GolemState.ATTACK;
        attacking = true;
    }

    public void createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;


        body = physicsWorld.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(0.4f);
        fixtureDef.filter.categoryBits = 4;
        // Box2D only collides fixtures whose category and mask bits match each other, so this mask
        // decides what the golem touches.
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = circleShape;
        fixtureDef.density = 1f;
        fixtureDef.restitution = 0f;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        circleShape.dispose();
        body.setTransform(this.spawnX / 100f, this.spawnY / 100f, 0);
        // The body starts inactive and is switched on the first time the WALKING branch in act
        // runs.
        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        // Damage is dropped when ignoreDamage is set.
        if (ignoreDamage == false) {
            health = health - damage;
            // For example, at 42 max health a 10-point hit leaves 32 health and a bar of 32 * 32 /
            // 42, about 24.4 pixels.
            healthBarWidth = 32 * health / maxHealth;
        }
    }

    public void moveRight(Body body) {
        // Waking a sleeping body first makes the new velocity take effect at once.
        if (body.isAwake() == false)
            body.setAwake(true);

        // Only x is replaced, so the vertical velocity from gravity or the attack impulse carries
        // on.
        Vector2 vec = body.getLinearVelocity();
        vec.x = walkSpeed;
        body.setLinearVelocity(vec);
    }

    @Override
    public void setTarget(AttackCat player) {
        this.player = player;

        // At most one hit of 20 per attack, because hitDealt stays set until the attack animation
        // ends. Once touching is set, further calls do nothing until setTouchingPlayer(false).
        if (isTouching() == false) {
            // A hit only lands if this call happens during an attack; contact at any other time
            // just sets the touching flag.
            if (attacking && player.isDead() == false && hitDealt == false) {
                player.applyImpact(20);
                if (CatapultGame.soundEnabled)
                    CatapultGame.soundManager.playSound("hitEnemy.ogg");
                hitDealt = true;
            }

            setTouchingPlayer(true);
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
        touchingPlayer = touching;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // All logic is skipped while the level state is not 1, or while there is no body or
        // player.
        if (level.getState() != 1 || body == null || player == null)
            return;

        // The golem only walks left when its x is less than 1300 pixels right of the player's x,
        // and never during an attack.
        if (state == GolemState.WALKING && getX() - player.getX() < 1300 && attacking == false) {
            if (body.isActive() == false)
                body.setActive(true);
            if (activated == false)
                activated = true;
            moveLeft(body);

            // If a turn is armed, coming within 270 pixels turns the golem to back away for at
            // least 0.8 s.
            if (turnPending && getX() - (player.getX() + player.getWidth()) < retreatDistance) {
                state = GolemState.WALKING_RIGHT;
                turnTimer = 0.8f;
                turnPending = false;
            }
        }

        if (state == GolemState.STAY)
            stopMoving(body);

        if (state == GolemState.WALKING_RIGHT) {
            if (turnTimer >= 0)
                turnTimer -= delta;
        }

        // The golem attacks when it walks left to within 250 pixels. The turn check above uses 270
        // and runs first in the same pass, so an armed turn always comes before an attack.
        if (attacking == false && state == GolemState.WALKING) {
            if (getX() - (player.getX() + player.getWidth()) < attackRange)
                startAttack();
        }

        // While backing away, the golem can only attack once turnTimer has dropped below 0 and the
        // player is still within 250 pixels.
        if (attacking == false && state == GolemState.WALKING_RIGHT && turnTimer < 0) {
            if (getX() - (player.getX() + player.getWidth()) < attackRange)
                startAttack();
        }

        if (state == GolemState.ATTACK) {
            // The attack ends after 0.7 s. Zeroing velocity stops what is left of the lunge, and
            // clearing hitDealt allows one hit in the next attack.
            if (attackAnimation.isAnimationFinished(stateTime)) {
                attacking = false;
                state = GolemState.STAY;
                body.setLinearVelocity(0, 0);
                stateTime = 0;
                hitDealt = false;
            }
        }

        if (state == GolemState.STAY) {
            // Example: if nextInt gives 12, sightRange is 322. A player whose right edge is 300
            // pixels away makes the golem back away to the right; at 330 pixels it walks left.
            if (idleAnimation.isAnimationFinished(stateTime)) {
                sightRange = baseSightRange;
                sightRange += level.getRandom().nextInt(20);

                if (getX() - (player.getX() + player.getWidth()) < sightRange) {
                    state = GolemState.WALKING_RIGHT;
                    turnTimer = 0.8f;
                    // There is an even chance that the next approach will turn around again at
                    // retreatDistance.
                    turnPending = level.getRandom().nextBoolean();;
                }
                else
                    state = GolemState.WALKING;
            }
        }

        if (health <= 0)
            dead = true;

        // Death overrides any state chosen above. The first pass switches to DIE and restarts
        // stateTime, and later passes keep the body inactive until the die animation ends.
        if (dead && removed == false) {
            if (state != GolemState.DIE) {
                stateTime = 0;
                state = GolemState.DIE;
            }
            body.setActive(false);
            if (dieAnimation.isAnimationFinished(stateTime)) {
                // The marker is placed 40 pixels below the body's pixel position. removed then
                // stops this block and the position copy below from using the destroyed body.
                new TileMarker(body.getPosition().x * 100f, body.getPosition().y * 100f - 40, level);
                removed = true;
                physicsWorld.destroyBody(body);
                remove();
            }
        }
        else {
            // The actor's position is the body centre in pixels minus half the actor's size, so
            // getX is the left edge used in every gap check.
            if (removed == false)
                setPosition(body.getPosition().x * 100f - getWidth() / 2,
                        body.getPosition().y * 100f - getHeight() / 2);
        }

        // This runs after the position copy, so the gap check uses this frame's position. Once the
        // player is at least sightRange away, the golem walks left again.
        if (state == GolemState.WALKING_RIGHT) {
            moveRight(body);
            if (getX() - (player.getX() + player.getWidth()) >= sightRange)
                state = GolemState.WALKING;
        }
    }

    public void moveLeft(Body body) {
        Vector2 vec = body.getLinearVelocity();
        vec.x = -walkSpeed;
        body.setLinearVelocity(vec);
    }

    public boolean isTouching() {
        return touchingPlayer;
    }

    public void stopMoving(Body body) {
        Vector2 vec = body.getLinearVelocity();
        vec.x = 0;
        body.setLinearVelocity(vec);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        // stateTime is advanced here rather than in act, and only while the level state is 1; the
        // animation-finished checks in act rely on it.
        if (level.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();

        if (activated) {
            final float offsetX = 68;
            final float offsetY = 48;

            if (state == GolemState.ATTACK) {
                TextureRegion img = attackAnimation.getKeyFrame(stateTime, true);
                batch.draw(img, getX() - offsetX, getY() - offsetY);
            }

            if (state == GolemState.STAY) {
                TextureRegion img = idleAnimation.getKeyFrame(stateTime, true);
                batch.draw(img, getX() - offsetX, getY() - offsetY);

            }

            if (state == GolemState.DIE) {
                // The die animation does not loop, so its last frame stays until removal.
                TextureRegion img = dieAnimation.getKeyFrame(stateTime, false);
                batch.draw(img, getX() - offsetX, getY() - offsetY);
            }

            if (state == GolemState.WALKING || state == GolemState.WALKING_RIGHT) {
                TextureRegion img = walkAnimation.getKeyFrame(stateTime, true);
                // Walking frames are drawn 2 pixels further left than the other animations.
                batch.draw(img, getX() - offsetX - 2, getY() - offsetY);
            }

            // The life bar is drawn above the golem, 4 pixels high and healthBarWidth wide, and is
            // hidden while it dies.
            if (state != GolemState.DIE)
                batch.draw(lifeBarImage, getX() - 15, getY() + 57, healthBarWidth, 4);
        }
    }

    public static enum GolemState {WALKING, ATTACK, STAY, DIE, WALKING_RIGHT}
}
