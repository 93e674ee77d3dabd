/*
 * Declares an activity that only inherits the platform Activity defaults.
 */
package com.evdarex.camera.ui.setting;

import android.app.Activity;

public class SettingActivity extends Activity {
}
