package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for the ad network: each ad a colour with the word Ad; the video's close counts as watched. */
public class Ads {
    private final Activity activity;
    private final TextView banner;
    private Dialog video;

    public Ads(Activity activity) {
        this.activity = activity;
        banner = placeholder(Color.BLUE);
        hideBanner();
        activity.addContentView(banner, new FrameLayout.LayoutParams(-1, 150, Gravity.BOTTOM));
    }

    private TextView placeholder(int color) {
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void showBanner() {
        banner.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        banner.setVisibility(View.GONE);
    }

    private Dialog show(int color) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder(color));
        dialog.show();
        return dialog;
    }

    public void showInterstitial() {
        show(Color.MAGENTA);
    }

    public boolean isVideoReady() {
        return video == null || !video.isShowing();
    }

    public void showVideo(Runnable onWatched) {
        video = show(Color.DKGRAY);
        video.setOnDismissListener(dialog -> onWatched.run());
    }
}
