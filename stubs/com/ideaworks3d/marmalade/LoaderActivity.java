// Stand-in for the Marmalade engine's loader activity (a host program, not served here): a plain
// Activity, so that the project's activities start as Android starts them.
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderActivity extends Activity {
}
