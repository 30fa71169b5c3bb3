// Stand-in for the AdMob SDK's banner view (ad service; not rebuilt): every load answers "no fill"
// and the view shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        InterstitialAd.answerNoFill(listener);
    }
}
