package com.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Stand-in for the outside helper library's SelectListener: answers only GameEvents, handing on
 * their id and target.
 */
public abstract class SelectListener implements EventListener {

    @Override
    public boolean handle(Event event) {
        if (!(event instanceof GameEvent)) {
            return false;
        }
        onSelect(((GameEvent) event).getId(), event.getTarget());
        return true;
    }

    public abstract void onSelect(int id, Actor actor);
}
