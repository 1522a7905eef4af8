/*
 * Base for enemy stage actors: keeps the level screen for subclasses and declares damage, target
 * and player-contact hooks they implement.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public abstract class AbstractEnemy extends Actor {


	protected LevelScreen gameScreen;


	/**
	 * Ignores x and y; each subclass must position itself.
	 */
	public AbstractEnemy(LevelScreen gameScreen, float x, float y) {
		this.gameScreen = gameScreen;
	}


	public abstract void applyDamage(int damage, boolean ignoreDamage);
	public abstract void setTarget(AttackCat e);
	public abstract void setTouchingPlayer(boolean touching);
}
