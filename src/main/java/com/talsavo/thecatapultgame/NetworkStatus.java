package com.talsavo.thecatapultgame;

/**
 * Tells the store whether a network is there for the video reward.
 */
public interface NetworkStatus {
    boolean isNetworkConnected();
}
