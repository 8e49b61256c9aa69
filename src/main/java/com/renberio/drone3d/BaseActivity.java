package com.renberio.drone3d;

import android.app.Activity;

/**
 * Base of every screen. A plain Activity, so that the live screens can still call
 * requestWindowFeature before setContentView.
 */
public class BaseActivity extends Activity
{
}
