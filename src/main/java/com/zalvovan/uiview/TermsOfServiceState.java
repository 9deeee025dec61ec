package com.zalvovan.uiview;

/**
 * What a terms screen reports to its {@link TermsOfServiceEventListener}: shown, closed with the
 * agreement (or nothing to ask), or failed.
 */
public enum TermsOfServiceState {
    OPENED,
    CLOSED,
    FAILED
}
