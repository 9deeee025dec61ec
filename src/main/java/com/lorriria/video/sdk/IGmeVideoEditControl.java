package com.lorriria.video.sdk;

/**
 * <p>编辑类. The edit engine is not part of this build, so nothing calls any member.
 */
public abstract class IGmeVideoEditControl
{
}
