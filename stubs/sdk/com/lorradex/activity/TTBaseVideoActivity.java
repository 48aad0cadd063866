// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: the screen that plays a video ad. No ad is ever shown here.
package com.lorradex.activity;

import android.app.Activity;

public class TTBaseVideoActivity extends Activity {
}
