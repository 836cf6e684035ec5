/*
 * Shows one message passed in as a Parcelable argument: its send time, its HTML body in a WebView,
 * a link row that opens the message URL, and a list of the issues attached to it. parseArguments
 * stores the MessageModel, initViews finds the link row and the list, and initData then calls
 * showMessageDetail, which fills the views from that model. When the message has resources,
 * computeCoverSize fixes the cover dimensions before setupRecyclerView attaches IssueAdapter,
 * whose onBind sizes each cover from them. Tapping an issue checks the network, converts the issue
 * to an album, then opens a magazine or issue page depending on the resource type.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.MagazineInfoActivity;
import cn.com.teldadex.voice.ui.activity.MessageGoAheadActivity;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import cn.com.teldadex.voice.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class MessageDetailFragment extends BookanVoiceBaseFragment {

    /**
     * Bundle key under which callers of newInstance must put the MessageModel; without it
     * messageModel stays null and showMessageDetail shows nothing.
     */
    public static final String MESSAGE_ITEM_KEY = "messageitem";

    private MessageModel messageModel;

    private RecyclerView messageRecyclerView;
    private TextView urlTextView;

    /**
     * Cover size in pixels, set by computeCoverSize and read by IssueAdapter.onBind; both stay 0
     * until computeCoverSize runs, which would lay each cover out at zero size.
     */
    private float coverWidth;
    private float coverHeight;

    public static MessageDetailFragment newInstance(Bundle args) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message_detail;
    }

    private void setupRecyclerView() {
        // The adapter is built over messageModel.resources itself, so the rows are exactly the
        // resources carried by the parcelled message.
        IssueAdapter adapter = new IssueAdapter(getActivity(), messageModel.resources);
        messageRecyclerView.setNestedScrollingEnabled(false);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageRecyclerView.setAdapter(adapter);
        messageRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    // Cover size: screen width minus margins split into four parts, height at a 1.38 ratio.
    private void computeCoverSize() {
        // Worked example: on a 1080 px wide screen, 1080 − 120 = 960, so each cover is 240 px wide
        // and 240 × 1.38 = 331.2 px high, cut to 331 by the int cast in onBind.
        float recyclerViewWidth = DensityUtils.getScreenWidth(this.getActivity()) - 5 * 24;
        coverWidth = recyclerViewWidth / (3 + 1.f);
        coverHeight = coverWidth * 1.38f;
    }

    @Override
    public void initViews() {
        urlTextView = (TextView) findView(R.id.tv_message_url);
        messageRecyclerView = (RecyclerView) findView(R.id.rv_message);
    }

    /**
     * Needs messageModel from parseArguments and the views found by initViews; with a null model
     * the method does nothing.
     */
    public void showMessageDetail() {
        if (messageModel != null) {
            // creatTime is given in seconds
            long timeStamp = Long.parseLong(messageModel.creatTime);
            // Multiplying by 1000 gives the milliseconds Date expects, e.g. 1500000000 becomes
            // 1500000000000; a creatTime that is not a whole number makes Long.parseLong throw
            // NumberFormatException.
            Date date = new Date(timeStamp * 1000);
            // The time is formatted in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String s = format.format(date);
            TextView textView = (TextView) findView(R.id.activity_message_datetime);
            textView.setText(s);

            WebView groupWebView = (WebView) findView(R.id.wv_message_content);
            groupWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            groupWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            groupWebView.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            // The prepended style rule caps each image at the WebView width and keeps its aspect
            // ratio through auto height; with a null base URL, relative links in the content are
            // not resolved against any site.
            groupWebView.loadDataWithBaseURL(null, "<style>img{height: auto;max-width: 100%;}</style>"
                    + messageModel.content, "text/html; charset=UTF-8", null, null);
            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            groupWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);


            // setMixedContentMode exists only from API 21, hence the version check.
            if (SDK_INT >= 21) {
                groupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // The link row is hidden when the message has no URL, so the click listener below can
            // only fire when a URL exists.
            if (TextUtils.isEmpty(messageModel.url)) {
                urlTextView.setVisibility(View.GONE);
            } else {
                urlTextView.setVisibility(View.VISIBLE);
            }

            urlTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The opened page reads the address under the key "url_web".
                    bundle.putString("url_web", messageModel.url);
                    openPageWithBundle(MessageGoAheadActivity.class, bundle);
                }
            });


            final List<IssueInfo> resources = messageModel.resources;
            // An absent or empty resource list hides the list entirely; otherwise the cover size
            // has to be computed before the adapter is attached, because onBind reads it.
            if (resources != null && resources.size() != 0) {
                messageRecyclerView.setVisibility(View.VISIBLE);
                computeCoverSize();
                setupRecyclerView();
            }else{
                messageRecyclerView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void parseArguments(Bundle params) {
        messageModel = params.getParcelable(MESSAGE_ITEM_KEY);
    }

    @Override
    public void initData() {
        showMessageDetail();
    }

    @Override
    public void initAdapters() {
    }


    /**
     * Binds each attached IssueInfo to an item_message_rv row: resource name, issue name, a
     * fixed-size cover loaded through Glide, and a click that opens the issue's page.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {
        IssueAdapter(Context context, List<IssueInfo> dataList) {
            super(context, dataList, R.layout.item_message_rv);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int position, final IssueInfo issue) {
            ImageView coverImageView = (ImageView) holder.getView(R.id.item_shelf_cover);
            TextView nameTextView = (TextView) holder.getView(R.id.item_shelf_name);
            TextView issueTextView = (TextView) holder.getView(R.id.item_shelf_issue);

            nameTextView.setText(issue.getResourceName());
            issueTextView.setText(issue.getIssueName());

            // Fresh FrameLayout params on every bind make each row's image coverWidth ×
            // coverHeight whatever the size of the loaded picture.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight);
            coverImageView.setLayoutParams(layoutParams);

            String url = SessionHelper.getCoverUrl(issue);

            // The bookan_voice drawable shows while loading and also when the load fails.
            GlideHelper.with(getActivity()).load(url)
                    .placeholder(R.drawable.bookan_voice)
                    .error(R.drawable.bookan_voice)
                    .into(coverImageView);

            holder.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection a toast asks the user to turn on the network and
                    // nothing is opened.
                    if (!NetworkUtil.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // resourceType 1 opens MagazineInfoActivity; any other value opens
                    // IssueInfoActivity.
                    final Class idv = (issue.getResourceType() == 1)
                            ? MagazineInfoActivity.class
                            : IssueInfoActivity.class;
                    // on the issue's album, asked for first, so the page lists the issue's units
                    addSubscription(IssueInfoConverter.toAlbum(issue).subscribe(audioInfo -> {
                        Bundle bundle = new Bundle();
                        // Both target pages receive the converted album under this same key.
                        bundle.putParcelable("catalog_detail_issueinfo_moedl", audioInfo);
                        openPageWithBundle(idv, bundle);
                    }));
                }
            });


        }
    }

}
