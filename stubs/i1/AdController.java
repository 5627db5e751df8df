package i1;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service: it shows no ad and logs each call.
 */
public class AdController {
	public AdController(Activity activity) {
	}

	public void loadAd() {
		Log.i("AdController", "loadAd");
	}

	public void pause() {
		Log.i("AdController", "pause");
	}

	public void resume() {
		Log.i("AdController", "resume");
	}

	public void destroy() {
		Log.i("AdController", "destroy");
	}
}
