/*
 * Blocking agreement prompt that closes only through its disagree or agree button. Each button
 * reports to the listener and then dismisses, while onCreate disables cancelling and outside
 * touches. setupAgreementText styles two fixed ranges of agree_detail_des as blue, underlined
 * links. Tapping the links opens the user agreement or privacy policy URL in AboutUsActivity.
 * Those taps cast the constructor's context to BookanVoiceBaseActivity, so the dialog must be
 * built from one.
 */
package cn.com.teldadex.voice.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.ui.activity.AboutUsActivity;
import cn.com.teldadex.voice.ui.activity.BookanVoiceBaseActivity;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;

/**
 * 用户协议
 */
public class AgreementDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Held for the clickable spans, which need it as an activity to start the agreement pages.
     */
    private final Context context;

    private final AgreementListener listener;

    public AgreementDialog(@NonNull Context context, @NonNull AgreementListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void setupAgreementText() {
        final TextView contentTipTextView = this.findViewById(R.id.tv_content_tip);
        String description = getContext().getString(R.string.agree_detail_des);

        SpannableStringBuilder builder = new SpannableStringBuilder(description);

        // Colours characters 8 to 12 blue, and a second colour span covers the privacy range.
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLUE);

        UnderlineSpan underlineSpan = new UnderlineSpan();

        // The fixed ranges 8 to 12 and 13 to 17 depend on the exact wording of agree_detail_des;
        // editing or localising that string shifts the links. Each range needs its own span object.
        builder.setSpan(blackSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Underline the same ranges that are coloured, so both links look alike.
        builder.setSpan(underlineSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second underline span, so both ranges stay underlined.
        builder.setSpan(new UnderlineSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each link sends its page address under url_web in a fresh bundle to
                // AboutUsActivity.
                Bundle b = new Bundle();
                b.putString("url_web", ApiUrls.userAgreementUrl);
                ((BookanVoiceBaseActivity) context).startActivityWithExtras(AboutUsActivity.class, b);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle b = new Bundle();
                b.putString("url_web", ApiUrls.privacyPolicyUrl);
                ((BookanVoiceBaseActivity) context).startActivityWithExtras(AboutUsActivity.class, b);
            }
        };
        // The clickable spans use the styled ranges, so a tap counts only on the highlighted
        // words.
        builder.setSpan(userAgreementSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicySpan, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTipTextView.setText(builder);
        // LinkMovementMethod sends taps in the TextView to the ClickableSpan under the finger, and
        // without it the links stay inert.
        contentTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_disagree: {
                // Button ids decide the branch, and other views sharing this listener fall through
                // and do nothing.
                if (null != listener) {
                    listener.onCancel();
                }
                // The dialog is dismissed after the listener returns, so the listener may show the
                // next screen first.
                dismiss();
            }
            break;
            case R.id.btn_agree: {
                if (null != listener) {
                    listener.onAgree();
                }
                dismiss();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);

        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window takes 80 percent of the screen width, such as 576 pixels on a screen 720
            // pixels wide.
            int width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.8);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btn_disagree).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);

        // Back presses and outside taps are both turned off, so the buttons are the only way to
        // leave.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // Runs last, once the layout holding tv_content_tip has been set.
        setupAgreementText();
    }

    public interface AgreementListener {
        void onCancel();

        void onAgree();
    }
}
