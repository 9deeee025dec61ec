package com.zalvovan.core;

/**
 * The session's progress, in order: nothing yet, fetching the server constants, constants held,
 * signed in as a player.
 */
public enum SessionStatus {
    NONE,
    INITIALIZING,
    INITIALIZED,
    SIGNED;

    /**
     * Negative when this status comes before the other one, 0 when equal, positive after.
     */
    public int compare(SessionStatus other) {
        return ordinal() - other.ordinal();
    }
}
