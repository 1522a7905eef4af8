/*
 * Pairs a scene2d Actor with a name string; the no-argument form leaves the actor null and the
 * name empty.
 */
package com.talsavo.thecatapultgame.entities;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class NamedActor {
    public Actor actor;
    public String name;

    public NamedActor(){ name = "";}

    public NamedActor(Actor _actor, String _name){
        actor = _actor;
        name = _name;
    }
}
