// Stand-in for the Flutter engine's activity binding: the host hands the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Flutter's binding also adds result and permission listeners; this stub gives only the activity.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
