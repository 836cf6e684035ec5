/*
 * Keeps the message and its visibility in fields and copies them to the view whenever either one
 * changes or the view is created. This lets callers use the setters before or after the dialog is
 * shown.
 */
package cn.com.teldadex.voice.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.teldadex.voice.R;

/**
 * 加载中对话框：一个转圈和一行可隐藏的提示文字
 */
public class LoadingDialog extends BaseDialog {

    private CharSequence message;
    private boolean messageVisible = true;
    private TextView messageView;

    /**
     * Private, so instances come only from getInstance.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    /**
     * 每次返回一个新的对话框，由调用方（DialogManager）持有当前的那个
     */
    public static LoadingDialog getInstance(Context context) {
        return new LoadingDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps outside don't close it. The back key still follows the dialog's default cancelable
        // setting.
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_loading_message);
        applyMessage();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        applyMessage();
    }

    public void setMessageVisible(boolean visible) {
        this.messageVisible = visible;
        applyMessage();
    }

    private void applyMessage() {
        // Before onCreate the view does not exist yet. The stored values are applied when onCreate
        // calls this.
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
    }
}
