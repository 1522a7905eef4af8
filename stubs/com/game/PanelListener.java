package com.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Stand-in for the outside helper library's PanelListener: answers only GameEvents, handing on
 * their id and target.
 */
public abstract class PanelListener implements EventListener {

    @Override
    public boolean handle(Event event) {
        if (!(event instanceof GameEvent)) {
            return false;
        }
        onEvent(((GameEvent) event).getId(), event.getTarget());
        return true;
    }

    public abstract void onEvent(int eventType, Actor actor);
}
