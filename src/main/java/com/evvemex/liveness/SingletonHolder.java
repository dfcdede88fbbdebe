package com.evvemex.liveness;

public class SingletonHolder {
    /**
     * Volatile, so a write to instance is visible to other threads.
     */
    public static volatile SingletonHolder instance;
}
