/*
 * Modal agreement prompt whose only exits are its two buttons. onCreate turns off cancelling and
 * outside touches, and each button tells the listener before dismissing. setupAgreementText makes
 * two fixed character ranges of the agree_detail_des string into blue, underlined links. These
 * links open the user agreement and privacy policy pages in AboutUsActivity. The context must be a
 * BookanVoiceBaseActivity for the links to open.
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
public class AgreementAgainDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept for the link handlers, which cast it to start the agreement pages.
     */
    private final Context context;

    private final AgreementListener listener;

    public AgreementAgainDialog(@NonNull Context context, @NonNull AgreementListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void setupAgreementText() {
        final TextView contentTipTextView = this.findViewById(R.id.tv_content_tip);
        String description = getContext().getString(R.string.agree_detail_des);

        SpannableStringBuilder builder = new SpannableStringBuilder(description);

        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLUE);

        UnderlineSpan underlineSpan = new UnderlineSpan();

        // Range 8 to 12 marks the user agreement link and 13 to 17 the privacy policy link. These
        // offsets hold only for the current wording of agree_detail_des, and a string shorter than
        // 17 characters makes setSpan throw.
        builder.setSpan(blackSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting the same span object twice would move it, so the second range gets its own span.
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(underlineSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // As with the colour span, the second range gets its own underline span.
        builder.setSpan(new UnderlineSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle b = new Bundle();
                // url_web carries the page address to AboutUsActivity, and each tap builds a fresh
                // bundle.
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
        // The clickable spans reuse the styling ranges so the tap area matches the highlighted
        // text.
        builder.setSpan(userAgreementSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicySpan, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTipTextView.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps on to the clickable spans.
        contentTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_disagree: {
                // The listener's onCancel is called only from this button, because the dialog
                // itself cannot be cancelled.
                if (null != listener) {
                    listener.onCancel();
                }
                // Dismiss comes after the listener in both branches, so the dialog closes whatever
                // the listener does.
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
        setContentView(R.layout.dialog_agreement_again);

        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 80 percent of the screen width, for example 864 pixels on a screen 1080 pixels wide.
            int width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.8);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btn_disagree).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);

        // Together these make back presses and outside taps do nothing, so the user must choose
        // with a button.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // Must come after setContentView, since it looks up tv_content_tip in the inflated layout.
        setupAgreementText();
    }

    public interface AgreementListener {
        void onCancel();

        void onAgree();
    }
}
