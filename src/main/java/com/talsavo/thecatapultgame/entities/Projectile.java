/*
 * An abstract scene2d actor base that lets game code hide, detonate, check expiry of, read damage
 * from and explode any projectile.
 */
package com.talsavo.thecatapultgame.entities;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class Projectile extends Actor {
    public abstract void setHidden(Boolean hidden);

    public abstract void setDetonated(boolean detonated);

    public abstract boolean isExpired();

    public abstract int getDamage();

    public abstract void explode();
}
