/*
 * Unit-tests CollisionListener with Mockito. Each contact is built from two mocked fixtures whose
 * user data is a game object and whose filter holds one category bit, and the tests verify the
 * calls the listener makes on those objects. Categories used are 1 land, 2 player, 4 enemy, 8
 * enemy shot, 16 player shot, 32 coin, 64 health, 128 a pickup no longer collectable, 256 blast
 * particle, 1024 finish and 2048 a tile marker. Pairs are passed in both orders, so the listener
 * must match either fixture.
 */
package com.talsavo.thecatapultgame.physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.talsavo.thecatapultgame.enemies.AbstractEnemy;
import com.talsavo.thecatapultgame.enemies.AbstractProjectile;
import com.talsavo.thecatapultgame.enemies.TileMarker;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.entities.NamedActor;
import com.talsavo.thecatapultgame.entities.Projectile;
import com.talsavo.thecatapultgame.level.LevelScreen;
import com.talsavo.thecatapultgame.objects.Coin;
import com.talsavo.thecatapultgame.objects.HealthPickup;
import org.junit.jupiter.api.Test;

import static org.mockito.Mockito.*;

/** Each rule of contact, with the fixtures a Box2D step hands the listener. */
class CollisionListenerTest {

    /**
     * JUnit builds a new test instance per method, so the listener and its per-contact state start
     * fresh in each test.
     */
    private final CollisionListener listener = new CollisionListener();
    private final AttackCat player = mock(AttackCat.class);
    private final AbstractEnemy enemy = mock(AbstractEnemy.class);

    /**
     * The Filter is a real object because the listener reads categoryBits from it.
     */
    private static Fixture fixture(Object userData, int category) {
        Fixture fixture = mock(Fixture.class);
        Filter filter = new Filter();
        filter.categoryBits = (short) category;
        when(fixture.getUserData()).thenReturn(userData);
        when(fixture.getFilterData()).thenReturn(filter);
        return fixture;
    }

    private static Contact contact(Fixture a, Fixture b) {
        Contact contact = mock(Contact.class);
        when(contact.getFixtureA()).thenReturn(a);
        when(contact.getFixtureB()).thenReturn(b);
        return contact;
    }

    private void begin(Object a, int categoryA, Object b, int categoryB) {
        listener.beginContact(contact(fixture(a, categoryA), fixture(b, categoryB)));
    }

    @Test
    void playerShotHurtsAnEnemyUnlessExpiredAndAlwaysExplodes() {
        Projectile shot = mock(Projectile.class);
        when(shot.getDamage()).thenReturn(11);
        // Damage is taken from getDamage (11) and passed with false; the shot is then hidden,
        // marked detonated and exploded.
        begin(enemy, 4, shot, 16);
        verify(enemy).applyDamage(11, false);
        verify(shot).setHidden(true);
        verify(shot).setDetonated(true);
        verify(shot).explode();

        Projectile spent = mock(Projectile.class);
        when(spent.isExpired()).thenReturn(true);
        // An expired shot still explodes but deals nothing: applyDamage stays at the single call
        // from the first shot.
        begin(spent, 16, enemy, 4);
        verify(enemy, times(1)).applyDamage(anyInt(), anyBoolean());
        verify(spent).explode();

        Projectile onLand = mock(Projectile.class);
        // Touching land alone is enough to detonate and explode a player shot.
        begin(onLand, 16, new NamedActor(null, "land"), 1);
        verify(onLand).setDetonated(true);
        verify(onLand).explode();
    }

    @Test
    void enemyShotHurtsThePlayerOnceAndStopsOnGround() {
        AbstractProjectile arrow = mock(AbstractProjectile.class);
        when(arrow.getDamage()).thenReturn(9);
        // The second contact, with isHit now true, adds neither damage nor a second onHit, so one
        // shot hurts the player once.
        begin(player, 2, arrow, 8);
        when(arrow.isHit()).thenReturn(true);
        begin(arrow, 8, player, 2);
        verify(player, times(1)).takeDamage(9, false);
        verify(arrow, times(1)).onHit();

        AbstractProjectile stone = mock(AbstractProjectile.class);
        // Land with null user data stops an enemy shot, while meeting an enemy adds no further
        // onHit.
        begin(stone, 8, null, 1);
        verify(stone).onHit();
        begin(stone, 8, enemy, 4);
        verify(stone, times(1)).onHit();
    }

    @Test
    void blastParticleHurtsEnemiesByItsLifetime() {
        com.talsavo.thecatapultgame.projectiles.Projectile particle =
                mock(com.talsavo.thecatapultgame.projectiles.Projectile.class);
        when(particle.getLifetime()).thenReturn(31);
        // A blast particle's damage is its getLifetime value, 31 here.
        begin(particle, 256, enemy, 4);
        verify(enemy).applyDamage(31, false);
    }

    @Test
    void pickupsAreCollectedOnlyWhileTheyKeepTheirCategory() {
        Coin coin = mock(Coin.class);
        HealthPickup heart = mock(HealthPickup.class);
        TileMarker dropped = mock(TileMarker.class);
        // Each pickup is collected on its first contact in its own category, in either fixture
        // order. Repeating the contacts with category 128 collects nothing, leaving exactly one
        // call each.
        begin(player, 2, coin, 32);
        begin(heart, 64, player, 2);
        begin(player, 2, dropped, 2048);
        begin(player, 2, coin, 128);
        begin(player, 2, heart, 128);
        begin(player, 2, dropped, 128);
        verify(coin, times(1)).onCollect(player);
        verify(heart, times(1)).onCollect(player);
        verify(dropped, times(1)).collect();

        Contact touch = contact(fixture(player, 2), fixture(coin, 32));
        // preSolve disables a player-coin contact so Box2D does not resolve it as a collision, and
        // leaves a player-on-land contact untouched.
        listener.preSolve(touch, null);
        verify(touch).setEnabled(false);
        Contact land = contact(fixture(player, 2), fixture(null, 1));
        listener.preSolve(land, null);
        verify(land, never()).setEnabled(anyBoolean());
    }

    @Test
    void finishShowsTheLevelCompletePanel() {
        LevelScreen level = mock(LevelScreen.class);
        when(player.getLevel()).thenReturn(level);
        // Category 1 does not finish the level, while 1024 makes the player's level, found through
        // getLevel, show its complete panel.
        begin(null, 1, player, 2);
        verify(level, never()).showLevelComplete();
        begin(null, 1024, player, 2);
        verify(level).showLevelComplete();
    }

    @Test
    void enemyIsReleasedWhenTheLastPlayerContactEnds() {
        // Two player fixtures touch one enemy body, and each begin sets the target.
        // setTouchingPlayer(false) comes only when the second contact ends, so the enemy is
        // released on its last player contact, not its first.
        Fixture chassis = fixture(player, 2);
        Fixture wheel = fixture(player, 2);
        Fixture body = fixture(enemy, 4);
        listener.beginContact(contact(chassis, body));
        listener.beginContact(contact(body, wheel));
        verify(enemy, times(2)).setTarget(player);
        listener.endContact(contact(chassis, body));
        verify(enemy, never()).setTouchingPlayer(false);
        listener.endContact(contact(body, wheel));
        verify(enemy).setTouchingPlayer(false);
    }
}
