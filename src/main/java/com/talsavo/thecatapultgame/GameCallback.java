/*
 * Callbacks from the platform layer into the game, for pause, resume and ad events.
 */
package com.talsavo.thecatapultgame;

public interface GameCallback {
    void onPause();

    void onAdEvent(String name, int value);

    void onResume();
}
