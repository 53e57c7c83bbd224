package org.aurona.lib.activity;

import android.app.Activity;

/**
 * Stand-in for the library's base screen: every screen of the app extends it.
 */
public class BaseActivity extends Activity {
}
