package net.kk.finddoctor.doctor.base;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: holds the shared image loader.
 */
public class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
