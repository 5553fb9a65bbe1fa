package com.elrivan.smart.util;

import android.app.Activity;

/**
 * Base class of the login screen.
 */
public class BaseActivity extends Activity {
}
