/*
 * Holds two public string constants, a version and a channel label, with no behavior.
 */
package com.tencent.imsdk.zalvovan;

public class ZalvovanInfo
{
    /**
     * As compile-time constants, these get copied into classes that use them, so those classes
     * need recompiling after a change.
     */
    public static final String VERSION = "1.12.6";
    public static final String CHANNEL = "Zalvovan";
}
