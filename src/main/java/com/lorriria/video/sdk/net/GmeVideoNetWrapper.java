package com.lorriria.video.sdk.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the running transfers of GmeVideoHttpClient by task id: whether each should stop, and who
 * gets its progress and result.
 */
public class GmeVideoNetWrapper
{
    public interface TaskListener
    {
        void onProcess(long current, long total);

        void onResponse(int err, String url, String msg);
    }

    private static final GmeVideoNetWrapper sInstance = new GmeVideoNetWrapper();
    private final AtomicLong mNextTaskId = new AtomicLong();
    private final Map<Long, Boolean> mCancelMap = new ConcurrentHashMap<>();
    private final Map<Long, TaskListener> mListeners = new ConcurrentHashMap<>();

    public static GmeVideoNetWrapper GetInstance()
    {
        return sInstance;
    }

    /**
     * Returns the id to start the transfer with.
     */
    public long addTask(TaskListener listener)
    {
        long taskId = mNextTaskId.incrementAndGet();
        mCancelMap.put(taskId, false);
        mListeners.put(taskId, listener);
        return taskId;
    }

    public void cancel(long taskId)
    {
        mCancelMap.replace(taskId, true);
    }

    public boolean checkNeedCancel(long taskId)
    {
        return Boolean.TRUE.equals(mCancelMap.get(taskId));
    }

    /**
     * The transfer has ended; its result follows through onResponse.
     */
    public void removeMapValue(long taskId)
    {
        mCancelMap.remove(taskId);
    }

    public void onProcess(long current, long total, long taskId)
    {
        TaskListener listener = mListeners.get(taskId);
        if (listener != null)
            listener.onProcess(current, total);
    }

    public void onResponse(int err, String url, String msg, long taskId)
    {
        TaskListener listener = mListeners.remove(taskId);
        if (listener != null)
            listener.onResponse(err, url, msg);
    }
}
