package com.ixvora.ixvora.IRInterfaces;

/**
 * Receives the stored referrer code, on the main thread.
 */
public interface IRTrackReferrerCode {
    /**
     * An empty string, not null, is given when no referrer code is stored.
     */
    void getReferrerCode(String referrerCode);
}
