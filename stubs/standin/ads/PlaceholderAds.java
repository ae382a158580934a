// Shared by the ad-service stand-ins (Google Mobile Ads, Audience Network, AppLovin): network check, placeholder view, full-screen dialog.
package standin.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlaceholderAds {
    public static final int COLOR = Color.rgb(0x3A, 0x5E, 0xC9);

    private PlaceholderAds() {
    }

    /** Posts onLoaded to the main looper, or onFailed when there is no active network connection. */
    public static void load(Context context, Runnable onLoaded, Runnable onFailed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(info != null && info.isConnected() ? onLoaded : onFailed);
    }

    /** A solid-colour view whose text names the ad. */
    public static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(COLOR);
        return view;
    }

    /** Shows a full-screen dialog with the placeholder and a Close button; onClosed runs when it closes. */
    public static Dialog showFullScreen(Context context, String text, Runnable onClosed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view(context, text), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return dialog;
    }
}
