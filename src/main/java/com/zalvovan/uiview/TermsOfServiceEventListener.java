package com.zalvovan.uiview;

/**
 * Receives the states of a screen shown by {@link TermsOfService#show(int, TermsOfServiceEventListener)};
 * one show can report several (OPENED, then CLOSED or FAILED).
 */
public interface TermsOfServiceEventListener {
    void onEvent(TermsOfServiceState state);
}
