package com.lorriria.video.sdk;

/**
 * 视频帧处理回调. Nothing in this build processes frames, so it has no members yet.
 */
public interface IGmeVideoPlayControlVideoProcessCallback
{
}
