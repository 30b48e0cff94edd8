// Stand-in for the ad SDK's full-screen ad (see AdZone).
package com.fractionalmedia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialActivity extends Activity {
    public static final int REWARD_SECONDS = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdRequest ad = AdRequest.showing;
    private final Runnable reward = () -> ((RewardedAdRequestListener) ad.listener).shouldRewardUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setOnClickListener(v -> ad.listener.OnClicked(ad));
        setContentView(view);
        ad.listener.OnExpanded(ad);
        if (ad.listener instanceof RewardedAdRequestListener) {
            handler.postDelayed(reward, REWARD_SECONDS * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reward);
        ad.listener.OnCollapsed(ad);
        super.onDestroy();
    }
}
