/*
 * Replacement for the Android support library's AppCompatActivity, which Maven Central does not serve:
 * the platform's Activity, whose theme gives the action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
