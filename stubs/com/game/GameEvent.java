package com.game;

import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * Stand-in for the outside helper library's GameEvent: a scene2d event that carries the id of the
 * panel button that fired it.
 */
public class GameEvent extends Event {

    private final int id;

    public GameEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
