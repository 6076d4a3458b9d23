// Stand-in for the maker's basectx library (not served by any registry): the base Activity, a plain android.app.Activity here.
package com.lantalio.core.basectx.activity;

import android.app.Activity;

public class QActivity extends Activity {
}
