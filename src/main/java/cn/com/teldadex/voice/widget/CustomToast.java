/*
 * Shows short messages through one shared Toast whose custom view holds a text line and an
 * optional icon. Every show method gets the shared instance from getOrCreateToast, finds the two
 * views, sets the text and icon visibility, and calls show. Duration, gravity and offset are fixed
 * only when the toast is first built. Because the instance is static and reused, a new message
 * replaces the text of one already on screen rather than queuing a second toast.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;

public class CustomToast extends Toast {

    /**
     * Created lazily and only assigned in getOrCreateToast, so it keeps the context passed on the
     * first call.
     */
    private static Toast currentToast;

    public CustomToast(Context context) {
        super(context);
    }

    private static Toast getOrCreateToast(Context context, int duration) {
        if (null == currentToast) {
            View layout = LayoutInflater.from(context).inflate(R.layout.my_toast, null);

            currentToast = new Toast(context);
            // Only the first caller's duration sticks, because later calls get the cached toast
            // back unchanged.
            currentToast.setDuration(duration);
            currentToast.setView(layout);
            // The offset is in pixels, measured up from the bottom edge.
            currentToast.setGravity(Gravity.BOTTOM, 0, 180);
        }
        return currentToast;
    }

    public static Toast showWithIcon(Context context, @DrawableRes int res, CharSequence str, int duration) {
        Toast toast = getOrCreateToast(context, duration);
        TextView tv = toast.getView().findViewById(R.id.my_toast_textview);
        ImageView iconImageView = toast.getView().findViewById(R.id.iconImageView);
        // When res is 0 the icon keeps whatever visibility an earlier call left it with.
        if (res != 0) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(res);
        }
        tv.setText(str);
        toast.show();
        return toast;
    }

    public static Toast showText(Context context, CharSequence str) {
        Toast toast = getOrCreateToast(context, Toast.LENGTH_SHORT);
        TextView tv = toast.getView().findViewById(R.id.my_toast_textview);
        ImageView iconImageView = toast.getView().findViewById(R.id.iconImageView);
        iconImageView.setVisibility(View.GONE);
        tv.setText(str);
        toast.show();
        return toast;
    }

    public static Toast makeText(Context context, CharSequence str, int duration) {
        Toast toast = getOrCreateToast(context, duration);
        TextView tv = toast.getView().findViewById(R.id.my_toast_textview);
        ImageView iconImageView = toast.getView().findViewById(R.id.iconImageView);
        iconImageView.setVisibility(View.GONE);
        tv.setText(str);
        toast.show();
        return toast;
    }

    public static Toast getCurrentToast() {
        return currentToast;
    }
}
