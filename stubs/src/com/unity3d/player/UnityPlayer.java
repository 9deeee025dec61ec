/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The real class
 * ships with the engine and renders the game; this one is a plain FrameLayout that records the
 * messages the Java layer sends to the game's scripts and prints each as a line.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every message sent to the engine, as "object method message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void quit() {
        currentActivity = null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(android.content.res.Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return event != null;
    }
}
