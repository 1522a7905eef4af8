/*
 * Spawns a ranged skeleton enemy that keeps the player inside a firing band and throws fireballs.
 * Each act call in level state 1 takes the pixel gap d between the skeleton and the player to its
 * left. Between 1300 and 430 it walks left, and under 310 it backs off to the right until its
 * cooldown runs out. In the 310 to 430 band, or when close with the cooldown below zero, it starts
 * an attack. An attack runs ATTACK, spawns one Fireball on the fourth frame, then enters STAY,
 * which resets the cooldown to 0.8 s. Death mirrors the walk, fire and pause states: the body is
 * deactivated, the die animation plays, then a TileMarker is placed and the body and actor are
 * removed.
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

public class SkeletonShooter extends AbstractEnemy {

    //shooters have an attack cooldown which keeps them from shooting excessively

    private final float chaseRange;
    private final float attackOffset;
    /**
     * In pixels; closer than this the skeleton either fires or retreats.
     */
    private final float attackRange;
    private final float walkSpeed = 0.65f; //PHYSICS METERS PER SEC
    private float healthBarWidth;
    private boolean ready = false;
    /**
     * True from the start of an attack until its animation ends; while set, act does not choose a
     * new state.
     */
    protected boolean attacking = false;
    private boolean activated = false;
    /**
     * Limits each attack to one Fireball; cleared when STAY resets the cooldown.
     */
    private boolean projectileFired = false;
    private boolean blocked = false;
    private boolean dying;
    private boolean removed;
    private LevelScreen game;
    private AttackCat target;
    private World physicsWorld;
    private Body body;
    public ShooterState state;
    /**
     * Seconds before another attack may start; act drains it by delta, and a negative value means
     * ready.
     */
    private float cooldown = 0.40f;
    private float stateTime;
    private float spawnX;
    private float spawnY;
    private float health;
    private TextureRegion healthBarImage;
    private boolean hitEnabled;
    private Animation<TextureRegion> walkAnimation, attackAnimation, stayAnimation, dieAnimation;

    public SkeletonShooter(LevelScreen game, float x, float y) {
        super(game, x, y);
        chaseRange = 430.0f;
        attackOffset = 16.0f;
        attackRange = 310.0f;
        spawnX = x;
        spawnY = y;
        this.game = game;
        this.physicsWorld = game.getWorld();
        this.target = game.getPlayer();

        hitEnabled = false;
        healthBarWidth = 32.0f;
        // 16 is also the full-health divisor in applyDamage's bar calculation.
        health = 16.0f;
        healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        //SET UP ANIMATIONS
        Array<TextureRegion> tempAnim = new Array<TextureRegion>();

        //WALKING
        for(int i = 0; i < 5; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("skeleton1Walk" + i)));
        walkAnimation = new Animation<>(0.10f, tempAnim);
        tempAnim.clear();

        //ATTACK
        for(int i = 0; i < 5; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("skeleton1Attack" + i)));
        // Five 0.20 s frames make a 1.0 s attack, and the fireball leaves on frame index 3, 0.6 s
        // in.
        attackAnimation = new Animation<>(0.20f, tempAnim);
        tempAnim.clear();

        //STAY
        for(int i = 0; i < 4; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("skeleton1Stay" + i)));
        stayAnimation = new Animation<>(0.20f, tempAnim);
        tempAnim.clear();

        //DIE
        for(int i = 0; i < 9; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        // Nine 0.03 s frames: 0.27 s of death animation before removal.
        dieAnimation = new Animation<>(0.03f, tempAnim);
        tempAnim.clear();

        state = ShooterState.WALKING;
        game.placeActor(this, spawnX, spawnY);
        this.dying = false;
        removed = false;
        initPhysics();
    }

    public void initPhysics() {
        // Main body definition
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = physicsWorld.createBody(bodyDef);

        // Fixture definition
        FixtureDef fixtureDef = new FixtureDef();

        // Upper body
        CircleShape bodyCircle = new CircleShape();
        bodyCircle.setRadius(0.38f);
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = bodyCircle;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.1f;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        bodyCircle.dispose();

        body.setTransform(spawnX / 100.0f, spawnY / 100.0f, 0);
        // The body stays inactive until one of act's range branches switches it on.
        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        // Damage counts only when ignoreDamage is false.
        if(!ignoreDamage) {
            health -= damage;
            // Bar width out of 32 pixels, e.g. 16 health minus 8 gives 16 pixels; clamped at 5 so
            // a hit never shrinks it out of sight before death hides it.
            healthBarWidth = (health * 32.0f) / 16.0f;
            if(healthBarWidth < 5.0f) healthBarWidth = 5.0f;
        }
    }

    /**
     * Moves right at 0.975 m/s, 1.5 times walkSpeed, away from a player on the left, keeping any
     * vertical speed.
     */
    public void moveForward(Body shooter) {
        // Make sure the shooter is awake
        if(!shooter.isAwake()) {
            shooter.setAwake(true);
        }
        Vector2 shooterPosition = shooter.getLinearVelocity();
        shooterPosition.x = walkSpeed * 1.5f;
        shooter.setLinearVelocity(shooterPosition);
    }

    //DO NOTHING
    @Override
    public void setTarget(AttackCat t) {
    }

    //DO NOTHING
    @Override
    public void setTouchingPlayer(boolean touching) {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(body == null) return;
        if(game.getState() == 1) {
            // The cooldown drains every active frame, whatever the state.
            cooldown -= (float) 1 * delta;
            if(target != null && !attacking) {
                // With d = getX() - target.getX(): d >= 430 or d < 310 means WALKING, handled by
                // the chase or back-off branch below, and 310 <= d < 430 is the firing band.
                // Example: at d = 350 with cooldown 0.1 the state is left alone until the cooldown
                // drops below zero, then the attack starts.
                if(getX() - target.getX() >= chaseRange || getX() - target.getX() < attackRange) {
                    // A dying skeleton keeps its DIE state.
                    if(!dying) state = ShooterState.WALKING;
                }
                else if(cooldown < 0.0f) {
                    // Firing from the band also activates the body and drawing, since neither
                    // walking branch runs there.
                    body.setActive(true);
                    activated = true;
                    stateTime = 0.0f;
                    attacking = true;
                    state = ShooterState.ATTACK;
                }
            }
            // Chase branch: walks left while d is between 1300 and 430 pixels.
            if(state == ShooterState.WALKING && game.getState() == 1 && target != null && getX() - target.getX() < 1300.0f && getX() - target.getX() >= chaseRange) {
                if(!body.isActive()) body.setActive(true);
                if(activated == false) activated = true;
                walkLeft(body);
            }
            // Close branch: under 310 pixels the skeleton fires if the cooldown has expired,
            // otherwise it steps back to the right.
            if(state == ShooterState.WALKING && game.getState() == 1 && target != null && getX() - target.getX() < 1300.0f && getX() - target.getX() < attackRange && blocked == false) {
                if(!body.isActive()) body.setActive(true);
                activated = true;
                if(cooldown < 0.0f) {
                    attacking = true;
                    stateTime = 0.0f;
                    state = ShooterState.ATTACK;
                    blocked = false;
                }
                else moveForward(body);
            }
            // The flag stops a fireball spawning on every act call that falls within frame 3's 0.2
            // s.
            if(state == ShooterState.ATTACK && attackAnimation.getKeyFrameIndex(stateTime) == 3 && projectileFired == false) {
                //FIRE PROJECTILE
                Fireball fireball = new Fireball(game, body.getPosition().x * 100.0f - 5.0f, body.getPosition().y * 100.0f + 60.0f, (float) 0.0f, target.getX(), target.getY());
                projectileFired = true;
            }
            // Held still while attacking or pausing; when the 1.0 s attack animation ends,
            // attacking clears and the next act call may choose a new state.
            if(state == ShooterState.ATTACK || state == ShooterState.STAY) {
                stopMoving(body);
                if(attackAnimation.isAnimationFinished(stateTime)) {
                    //SHOT PROJECTILE. CREATE THE COOLOWN.
                    attacking = false;
                    stateTime = 0.0f;
                    state = ShooterState.STAY;
                }
            }
            // This runs on the first act call in STAY, so the 0.8 s cooldown counts from the end
            // of the attack animation.
            if(state == ShooterState.STAY && projectileFired == true) {
                //RESET
                projectileFired = false;
                cooldown = 0.80f;
            }
            //ANIMATE DEATH
            if(health <= 0.0f) dying = true;
            // removed keeps later frames from calling destroyBody again on the freed body.
            if(dying && removed == false) {
                if(state != ShooterState.DIE) {
                    stateTime = 0.0f;
                    state = ShooterState.DIE;
                }
                body.setActive(false);
                if(dieAnimation.isAnimationFinished(stateTime)) {
                    removed = true;
                    // The marker goes 38 pixels below the body center, at the bottom of the 0.38 m
                    // circle.
                    TileMarker tileMarker = new TileMarker(body.getPosition().x * 100.0f, body.getPosition().y * 100.0f - 38.0f, game);
                    World world = physicsWorld;
                    world.destroyBody(body);
                    remove();
                }
            }
            else {
                // Centers the actor on the body in pixels; skipped while dying, so the actor stays
                // where death began.
                if(!removed) setPosition(body.getPosition().x * 100.0f - getWidth() / 2, body.getPosition().y * 100.0f - getHeight() / 2);
            }
        }
    }

    /**
     * Pushes left at 0.65 m/s, replacing only the horizontal velocity.
     */
    public void walkLeft(Body melee) {
        // Make sure the melee is awake
        if(!melee.isAwake()) {
            melee.setAwake(true);
        }
        Vector2 shooterPosition = melee.getLinearVelocity();
        float walkSpeed = 0.650f;
        shooterPosition.x = -walkSpeed;
        melee.setLinearVelocity(shooterPosition);
    }

    public void stopMoving(Body shooter) {
        Vector2 shooterPosition = shooter.getLinearVelocity();
        shooterPosition.x = 0.0f;
        shooter.setLinearVelocity(shooterPosition);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch,alpha);
        // stateTime advances only here and only in level state 1, so pausing freezes every
        // animation and the fire timing tied to it.
        if(game.getState() == 1) stateTime += Gdx.graphics.getDeltaTime();
        // Nothing is drawn until the chase, back-off or attack branch in act sets activated.
        if(activated) {
            if(state == ShooterState.WALKING) batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 52.0f, getY() - 44);
            // The attack does not loop, so act's finished check matches the last frame shown.
            if(state == ShooterState.ATTACK) batch.draw(attackAnimation.getKeyFrame(stateTime, false), getX() - 52.0f, getY() - 44);
            if(state == ShooterState.STAY) {
                batch.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 52.0f, getY() - 44);
            }
            if(state == ShooterState.DIE) {
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 52.0f, getY() - 44);
            }
            if(state != ShooterState.DIE) {
                batch.draw(healthBarImage, getX() - 15.0f, getY() + 55.0f, healthBarWidth, 4.0f);
            }
        }
    }

    public enum ShooterState {
        WALKING, ATTACK, STAY, DIE
    }

}
