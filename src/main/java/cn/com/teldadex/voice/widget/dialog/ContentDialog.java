/*
 * Wraps AlertDialog.Builder behind its own builder. The setters only record values, and showDialog
 * builds, positions and shows the dialog in one call, returning it so the caller can dismiss it
 * later. The button texts default to the app's cancel and confirm strings, read from the context
 * when the builder is made.
 */
package cn.com.teldadex.voice.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

import cn.com.teldadex.voice.R;

/**
 * 标题、正文加两个按钮的提示框。
 * 左边（取消位）按钮显示 menu1Text，点击触发 menu2Listener；右边（确定位）按钮显示 menu2Text，
 * 点击触发 menu1Listener。setHideMenu1(true) 时只留右边的按钮。任一按钮点击后对话框关闭。
 */
public final class ContentDialog {

    /**
     * Never instantiated; only the nested Builder is used.
     */
    private ContentDialog() {
    }

    public static class Builder {
        private final Context context;
        private final int gravity;
        private String titleText;
        private String content;
        private String menu1Text;
        private String menu2Text;
        private DialogInterface.OnClickListener menu1Listener;
        private DialogInterface.OnClickListener menu2Listener;
        private boolean hideMenu1;
        /**
         * Cancelable by default. The same flag also decides whether taps outside close the dialog.
         */
        private boolean cancelable = true;

        /**
         * @param gravity 对话框在窗口中的位置，如 Gravity.CENTER、Gravity.BOTTOM
         */
        public Builder(Context context, int gravity) {
            this.context = context;
            this.gravity = gravity;
            this.menu1Text = context.getString(R.string.operate_cancel);
            this.menu2Text = context.getString(R.string.operate_confirm);
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setMenu1Text(String menu1Text) {
            this.menu1Text = menu1Text;
            return this;
        }

        public Builder setMenu2Text(String menu2Text) {
            this.menu2Text = menu2Text;
            return this;
        }

        public Builder setMenu1Listener(DialogInterface.OnClickListener menu1Listener) {
            this.menu1Listener = menu1Listener;
            return this;
        }

        public Builder setMenu2Listener(DialogInterface.OnClickListener menu2Listener) {
            this.menu2Listener = menu2Listener;
            return this;
        }

        public Builder setHideMenu1(boolean hideMenu1) {
            this.hideMenu1 = hideMenu1;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog showDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(titleText)
                    .setMessage(content)
                    .setCancelable(cancelable)
                    .setPositiveButton(menu2Text, menu1Listener);
            // With hideMenu1 the negative button is never added, so menu1Text and menu2Listener go
            // unused.
            if (!hideMenu1) {
                builder.setNegativeButton(menu1Text, menu2Listener);
            }
            AlertDialog dialog = builder.create();
            // Outside taps follow the same flag as the back key.
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // A gravity of 0 falls back to center.
                window.setGravity(gravity == 0 ? Gravity.CENTER : gravity);
            }
            // Shown before returning, so callers always get a dialog that is already on screen.
            dialog.show();
            return dialog;
        }
    }
}
