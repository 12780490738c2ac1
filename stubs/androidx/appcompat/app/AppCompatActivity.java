// Stand-in for androidx.appcompat's AppCompatActivity (an AAR): the platform Activity, which has
// every member the project's activities call.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
