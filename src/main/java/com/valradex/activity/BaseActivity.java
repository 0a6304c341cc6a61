package com.valradex.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of the app's screens. Subclasses use the AppCompat action bar and the support
 * fragment manager that AppCompatActivity provides.
 */
public class BaseActivity extends AppCompatActivity {
}
