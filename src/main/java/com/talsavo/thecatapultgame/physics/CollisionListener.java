package com.talsavo.thecatapultgame.physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.talsavo.thecatapultgame.enemies.AbstractEnemy;
import com.talsavo.thecatapultgame.enemies.AbstractProjectile;
import com.talsavo.thecatapultgame.enemies.TileMarker;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.entities.Projectile;
import com.talsavo.thecatapultgame.objects.Coin;
import com.talsavo.thecatapultgame.objects.HealthPickup;

/**
 * The level's rules of contact: shots hurt, enemies attack, pickups are collected and the finish
 * ends the level. The world is locked inside these callbacks, so only flags are set here; the
 * actors create and destroy bodies in their own act.
 */
public class CollisionListener implements ContactListener {

    private static final short COIN = 32;
    private static final short HEALTH = 64;
    private static final short FINISH = 1024;
    private static final short DROPPED_COIN = 2048;

    /** How many fixtures of the player touch each enemy; chassis and wheels touch separately. */
    private final ObjectIntMap<AbstractEnemy> playerContacts = new ObjectIntMap<AbstractEnemy>();

    @Override
    public void beginContact(Contact contact) {
        begin(contact.getFixtureA(), contact.getFixtureB());
        begin(contact.getFixtureB(), contact.getFixtureA());
    }

    /**
     * Applies the rules where the first fixture is the acting one; called for both orders.
     */
    private void begin(Fixture fixture, Fixture other) {
        Object self = fixture.getUserData();
        Object that = other.getUserData();

        if (self instanceof AttackCat) {
            AttackCat player = (AttackCat) self;
            short category = other.getFilterData().categoryBits;
            if (that instanceof AbstractEnemy) {
                AbstractEnemy enemy = (AbstractEnemy) that;
                playerContacts.getAndIncrement(enemy, 0, 1);
                enemy.setTarget(player);
            } else if (that instanceof AbstractProjectile) {
                AbstractProjectile shot = (AbstractProjectile) that;
                if (!shot.isHit()) {
                    player.takeDamage(shot.getDamage(), false);
                    shot.onHit();
                }
            } else if (that instanceof Coin && category == COIN) {
                ((Coin) that).onCollect(player);
            } else if (that instanceof HealthPickup && category == HEALTH) {
                ((HealthPickup) that).onCollect(player);
            } else if (that instanceof TileMarker && category == DROPPED_COIN) {
                ((TileMarker) that).collect();
            } else if (that == null && category == FINISH) {
                player.getLevel().showLevelComplete();
            }
        } else if (self instanceof AbstractProjectile) {
            AbstractProjectile shot = (AbstractProjectile) self;
            if (isGround(that) && !shot.isHit()) {
                shot.onHit();
            }
        } else if (self instanceof Projectile) {
            Projectile shot = (Projectile) self;
            if (that instanceof AbstractEnemy) {
                if (!shot.isExpired()) {
                    ((AbstractEnemy) that).applyDamage(shot.getDamage(), false);
                    shot.setHidden(true);
                }
                shot.setDetonated(true);
                shot.explode();
            } else if (isGround(that)) {
                shot.setDetonated(true);
                shot.explode();
            }
        } else if (self instanceof com.talsavo.thecatapultgame.projectiles.Projectile) {
            if (that instanceof AbstractEnemy) {
                int lifetime = ((com.talsavo.thecatapultgame.projectiles.Projectile) self).getLifetime();
                ((AbstractEnemy) that).applyDamage(lifetime, false);
            }
        }
    }

    /**
     * Land, and anything else that is no actor of the rules above, counts as ground.
     */
    private boolean isGround(Object userData) {
        return !(userData instanceof AttackCat || userData instanceof AbstractEnemy
                || userData instanceof AbstractProjectile || userData instanceof Projectile
                || userData instanceof com.talsavo.thecatapultgame.projectiles.Projectile
                || userData instanceof Coin || userData instanceof HealthPickup
                || userData instanceof TileMarker);
    }

    @Override
    public void endContact(Contact contact) {
        end(contact.getFixtureA(), contact.getFixtureB());
        end(contact.getFixtureB(), contact.getFixtureA());
    }

    /**
     * When the player's last fixture leaves an enemy, the enemy stops holding its attack.
     */
    private void end(Fixture fixture, Fixture other) {
        if (fixture.getUserData() instanceof AttackCat && other.getUserData() instanceof AbstractEnemy) {
            AbstractEnemy enemy = (AbstractEnemy) other.getUserData();
            if (playerContacts.getAndIncrement(enemy, 0, -1) <= 1) {
                playerContacts.remove(enemy, 0);
                enemy.setTouchingPlayer(false);
            }
        }
    }

    /**
     * The cat drives through coins and health pickups instead of resting on them.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        Object a = contact.getFixtureA().getUserData();
        Object b = contact.getFixtureB().getUserData();
        if ((a instanceof AttackCat && isPickup(b)) || (b instanceof AttackCat && isPickup(a))) {
            contact.setEnabled(false);
        }
    }

    private boolean isPickup(Object userData) {
        return userData instanceof Coin || userData instanceof HealthPickup;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
