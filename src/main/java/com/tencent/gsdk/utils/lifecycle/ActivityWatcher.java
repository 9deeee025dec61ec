package com.tencent.gsdk.utils.lifecycle;

import android.app.Application;

/**
 * The application (named in the manifest), so that listeners get the lifecycle events of every
 * activity of the app.
 */
public class ActivityWatcher extends Application {
  private static Application application;

  @Override
  public void onCreate() {
    super.onCreate();
    application = this;
  }

  public static void register(ActivityListener listener) {
    application.registerActivityLifecycleCallbacks(listener);
  }
}
