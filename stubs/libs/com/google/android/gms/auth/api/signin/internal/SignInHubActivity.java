/*
 * Stand-in for play-services-auth's SignInHubActivity (Play services not available here): the app
 * only uses what Activity provides.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;

public class SignInHubActivity extends Activity {
}
