/*
 * Splash screen whose behavior comes entirely from its base class.
 */
package com.android.music;

import common.base.SplashActivityBase;

public class ActivitySplash extends SplashActivityBase {

}
