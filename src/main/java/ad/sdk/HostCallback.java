package ad.sdk;

import android.view.View;

/**
 * A tap on the ad's host view is a click on the ad.
 */
public class HostCallback implements View.OnClickListener {
    public final AdController controller;

    public HostCallback(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.click();
    }
}
