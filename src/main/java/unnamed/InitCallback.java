package unnamed;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Listener for the ad service's start; the app needs nothing done when it completes.
 */
public class InitCallback implements OnInitializationCompleteListener {

    @Override
    public void onInitializationComplete() {
    }
}
