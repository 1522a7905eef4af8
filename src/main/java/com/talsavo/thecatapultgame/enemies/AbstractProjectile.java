/*
 * Base for projectile actors: keeps the level screen and declares methods for reporting hits and
 * damage.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talsavo.thecatapultgame.level.LevelScreen;

public abstract class AbstractProjectile extends Actor {

	protected LevelScreen gameScreen;


	/**
	 * x, y and angle go unused here; subclasses place and launch themselves.
	 */
	public AbstractProjectile(LevelScreen gameScreen, float x, float y, float angle) {
		this.gameScreen = gameScreen;
	}


	public abstract void onHit();
	public abstract boolean isHit();
	public abstract int getDamage();
}
