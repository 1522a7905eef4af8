/*
 * Platform hooks for ads and connectivity, plus registering the game's callback.
 */
package com.talsavo.thecatapultgame;

public interface PlatformServices {
    void setCallback(GameCallback gameCallback);

    boolean isAdReady();

    void showAd();

    void hideAd();

    boolean isConnected();
}
