/*
 * Runs a ranged ground enemy whose Box2D body sets its on-screen position. act compares the
 * horizontal gap to the player against a 370–450 px firing band. From farther away the elf walks
 * in; when closer it backs off; inside the band it starts a timed attack animation and shoots an
 * Arrow partway through. A cooldown, counted down in act and reset once an attack has ended,
 * spaces the shots. draw advances stateTime and shows nothing until the elf has started chasing.
 * On death a TileMarker is placed beneath the elf before its body and actor are removed.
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
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Elf extends AbstractEnemy {

    private Body body;
    private float stateTime;

    /**
     * Gaps of 450 px or more make the elf walk toward the player; together with attackRange this
     * bounds the firing band [370, 450).
     */
    private final float chaseRange = 450f;
    /**
     * Handed to each Arrow, cast to int.
     */
    private final float attackDamage = 10;
    private final float walkSpeed = 22;
    private final float attackRange = 370;
    private final float knockback = 3f;
    private final float attackDelay = 0.7f;

    protected boolean attacking = false;

    /**
     * Set the first time the chase branch in act runs; draw renders nothing until then.
     */
    private boolean aggro = false;
    /**
     * Ensures one arrow per attack even though frame index 3 stays on screen across several
     * frames.
     */
    private boolean swung = false;
    private boolean retreating = false;

    /**
     * Seconds until the next attack may start. It only counts down while the level state is 1, so
     * the first shot comes no sooner than 0.8 s of running time.
     */
    private float cooldown = 0.8f;

    private float spawnX;
    private float spawnY;

    private LevelScreen level;
    private World world;
    private AttackCat target;
    private boolean visible;

    private float healthBarWidth;
    /**
     * Starting health; applyDamage scales the health bar against 22 as full.
     */
    private float health = 22;

    private TextureRegion healthBarRegion;

    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> attackAnimation;
    private Animation<TextureRegion> stayAnimation;
    private Animation<TextureRegion> dieAnimation;

    public ElfState state;

    private boolean dead;
    private boolean removed;

    public Elf(LevelScreen level, float x, float y) {
        super(level, x, y);

        spawnX = x;
        spawnY = y;
        this.level = level;
        world = level.getWorld();
        this.target = level.getPlayer();
        visible = false;

        healthBarWidth = 32;

        healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> frames = new Array<TextureRegion>();

        for (int i = 0; i < 5; i++) {  //walking animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("elf1Walk" + i)));
        }
        walkAnimation = new Animation<>(0.1f, frames);
        frames.clear();

        for (int i = 0; i < 5; i++) {  //attacking animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("elf1Attack" + i)));
        }
        // Five 0.2 s frames, so the attack lasts 1.0 s and frame index 3 spans 0.6–0.8 s.
        attackAnimation = new Animation<>(0.2f, frames);
        frames.clear();

        for (int i = 0; i < 5; i++) {  //stay animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("elf1Stay" + i)));
        }
        stayAnimation = new Animation<>(0.1f, frames);
        frames.clear();

        for (int i = 0; i < 9; i++) {  //die animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        // Nine 0.03 s frames, about 0.27 s from death to removal.
        dieAnimation = new Animation<>(0.03f, frames);
        frames.clear();

        state = ElfState.WALKING;
        level.placeActor(this, spawnX, spawnY);

        dead = false;
        removed = false;


        // Needs world, spawnX and spawnY, which are set above.
        createBody();
    }

    public enum ElfState {
        WALKING,
        ATTACK,
        STAY,
        DIE,
        WALKING_RIGHT,
    }

    /**
     * Same body as other enemies: a dynamic 0.38 m circle with this elf as fixture user data,
     * placed at spawn/100 and left inactive until act activates it.
     */
    public void createBody() {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(def);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circle = new CircleShape();
        circle.setRadius(0.38f);
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = circle;
        fixtureDef.density = 1f;
        fixtureDef.restitution = .1f;
        body.createFixture(fixtureDef).setUserData(this);
        circle.dispose();
        body.setTransform(spawnX / 100, spawnY / 100, 0);
        body.setActive(false);
    }

    /**
     * The bar shrinks at once. Example: 22 − 10 = 12 gives 32 × 12 / 22 ≈ 17.45 px. Health is not
     * clamped below zero.
     */
    @Override
    public void applyDamage(int power, boolean ignoreDamage) {
        if (!ignoreDamage) {
            health -= power;
            healthBarWidth = 32 * health / 22;
        }
    }

    /**
     * Wakes the body if asleep, then moves right, away from the player, at 1.05 while keeping the
     * current vertical velocity.
     */
    public void moveRight(Body body) {
        if (!body.isAwake())
            body.setAwake(true);
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = 1.05f;
        body.setLinearVelocity(velocity);
    }

    /**
     * This override and setTouchingPlayer have empty bodies, so the elf's behaviour comes only
     * from distances checked in act.
     */
    @Override
    public void setTarget(AttackCat target) {

    }

    @Override
    public void setTouchingPlayer(boolean touching) {

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Returning here also skips the cooldown countdown, so paused time doesn't count toward
        // the next shot.
        if (body == null)
            return;
        else if (level.getState() != 1)
            return;

        cooldown -= delta;

        // Gap is getX() minus the player's x. Outside [370, 450) a living elf is put back into
        // WALKING. Inside the band it attacks once cooldown is below zero; otherwise it keeps its
        // current state, e.g. STAY right after a shot. Example: gap 400 with cooldown -0.1 gives
        // ATTACK.
        if (!attacking && target != null) {
            if (getX() - target.getX() >= chaseRange || (getX() - target.getX() < attackRange)) {
                if (!dead)
                    state = ElfState.WALKING;
            }
            else if (cooldown < 0) {
                attacking = true;
                stateTime = 0;
                state = ElfState.ATTACK;
            }
        }

        if (state == ElfState.WALKING) {
            // Chase branch: for 450 ≤ gap < 1300 the body is activated, aggro is set and the elf
            // walks left.
            if (level.getState() == 1 && target != null && getX() - target.getX() < 1300f && (getX() - target.getX() >= chaseRange)) {
                if (!body.isActive()) {
                    body.setActive(true);
                }
                if (!aggro) {
                    aggro = true;
                }
                moveLeft(body);
            }
        }

        if (state == ElfState.WALKING) {
            // Too-close branch, gap under 370: it attacks once cooldown has expired and otherwise
            // backs away to the right.
            if (level.getState() == 1 && target != null && getX() - target.getX() < 1300f && (getX() - target.getX() < attackRange) && !retreating) {
                if (!body.isActive())
                    body.setActive(true);

                if (cooldown < 0f) {
                    attacking = true;
                    stateTime = 0;
                    state = ElfState.ATTACK;
                    retreating = false;
                }
                else
                    moveRight(body);
            }
        }

        // Frame index 3 is the release point. The Arrow starts from the body position in pixels,
        // shifted up 60 px, and gets the player's position as it is now.
        if (state == ElfState.ATTACK && attackAnimation.getKeyFrameIndex(stateTime) == 3 && !swung) {
            if (CatapultGame.soundEnabled) {
                CatapultGame.soundManager.playSound("swing.ogg");
            }
            Arrow arrow = new Arrow(level, body.getPosition().x * 100 - 5, body.getPosition().y * 100 + 60, 0f, target.getX(), target.getY());
            arrow.setDamage((int) attackDamage);
            swung = true;
        }

        // ATTACK and STAY both hold the elf still horizontally. After the 1.0 s attack, attacking
        // clears and the elf moves to STAY with stateTime reset.
        if (state == ElfState.ATTACK || state == ElfState.STAY) {
            stop(body);
            if (attackAnimation.isAnimationFinished(stateTime)) {
                attacking = false;
                stateTime = 0;
                state = ElfState.STAY;
            }
        }

        if (state == ElfState.STAY) {
            // swung being set in STAY means an arrow was fired; clearing it re-arms the next
            // attack and restarts the 0.8 s cooldown.
            if (swung) {
                swung = false;
                cooldown = 0.8f;
            }
        }
        // Checked after the attack logic, so death overrides any state chosen above in the same
        // frame.
        if (health <= 0) {
            dead = true;
        }
        if (dead && !removed) {
            // stateTime resets only on entering DIE, so the death animation plays once.
            if (state != ElfState.DIE) {
                stateTime = 0;
                state = ElfState.DIE;
            }
            body.setActive(false);

            if (dieAnimation.isAnimationFinished(stateTime)) {
                removed = true;
                // The marker sits 38 px below the body centre; it is read before destroyBody
                // because the body can't be used afterwards.
                new TileMarker(body.getPosition().x * 100,
                        body.getPosition().y * 100 - 38, level);
                world.destroyBody(body);
                remove();
            }
        } else if (!removed){
            // Centres the actor on the body, converting metres to pixels.
            setPosition(body.getPosition().x * 100 - getWidth() / 2, body.getPosition().y * 100 - getHeight() / 2);
        }
    }

    /**
     * Wakes the body on every call, then sets a leftward x of 0.7 while keeping the vertical
     * velocity.
     */
    public void moveLeft(Body body) {
        body.setAwake(true);
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = -0.7f;
        body.setLinearVelocity(velocity);
    }

    public void stop(Body body) {
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = 0;
        body.setLinearVelocity(velocity);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // stateTime advances here, not in act, and only while the level state is 1.
        if (level.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();

        // Until the chase branch has run, the elf and its health bar are not drawn at all.
        if (aggro) {
            if (state == ElfState.WALKING || state == ElfState.WALKING_RIGHT)
                batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 48, getY() - 46);
            if (state == ElfState.ATTACK)
                batch.draw(attackAnimation.getKeyFrame(stateTime, false), getX() - 48, getY() - 46);
            if (state == ElfState.STAY)
                batch.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 48, getY() - 46);
            if (state == ElfState.DIE)
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 48, getY() - 46);
            if (state != ElfState.DIE)
                batch.draw(healthBarRegion, getX() - 15, getY() + 55, healthBarWidth, 4);
        }
    }
}
