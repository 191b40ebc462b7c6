package com.android.dazhihui.ui.screen;

import android.app.Activity;

public class InitScreen extends Activity {
}
