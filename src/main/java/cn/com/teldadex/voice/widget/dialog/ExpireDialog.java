/*
 * A fixed-layout notice that shows the text passed to the constructor and closes on its single
 * button.
 */
package cn.com.teldadex.voice.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.teldadex.voice.R;

/**
 * 账号或机构授权到期的提示框：显示服务端给的提示文字，点“我知道了”关闭
 */
public class ExpireDialog extends BaseDialog {

    private final String tips;

    public ExpireDialog(Context context, String tips) {
        super(context);
        this.tips = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_expire);
        Window window = getWindow();
        if (window != null) {
            // Transparent so that only the layout's own shape shows around the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 80 percent of the screen width; at 1080 px, for example, the width is 864 px after
            // the cast truncates.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView tipsView = findViewById(R.id.tv_expire_tips);
        // The text is applied in onCreate, so it is fixed for the life of this dialog.
        tipsView.setText(tips);
        findViewById(R.id.btn_expire_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
