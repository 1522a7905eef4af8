/*
 * Receives the integer screen codes that the game's screen listeners send.
 */
package com.talsavo.thecatapultgame;

public interface ScreenNavigator {
    void navigate(int code);

}
