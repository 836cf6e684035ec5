/*
 * A bottom dialog that lists playback speeds, marks the one saved under the "player_speed"
 * preference and applies a tapped choice. initRecyclerView builds seven SettingModel rows from
 * 0.75x to 3x, with type holding the multiplier, and hands them to SpeedAdapter. initViews hides
 * the inherited title view and makes the bottom button close the dialog. A tap saves the speed,
 * refreshes the rows, sets the speed on the shared BookanVoicePlayer instance and dismisses.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.SettingModel;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.util.PrefsCache;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class PlayerSpeedBottomDialogFragment extends BaseDialogFragment {
    private SpeedAdapter adapter;

    @Override
    public void initRecyclerView() {
        // List order is the on-screen order, slowest first.
        List<SettingModel> list = new ArrayList<>();
        SettingModel model1 = new SettingModel();
        model1.setName("0.75倍速");
        model1.setType(0.75f);
        SettingModel model2 = new SettingModel();
        model2.setName("1倍速");
        model2.setType(1.0f);
        SettingModel model3 = new SettingModel();
        model3.setName("1.25倍速");
        model3.setType(1.25f);
        SettingModel model4 = new SettingModel();
        model4.setName("1.5倍速");
        model4.setType(1.5f);
        SettingModel model5 = new SettingModel();
        model5.setName("1.75倍速");
        model5.setType(1.75f);
        SettingModel model6 = new SettingModel();
        model6.setName("2倍速");
        model6.setType(2.0f);
        SettingModel model7 = new SettingModel();
        model7.setName("3倍速");
        model7.setType(3.0f);

        list.add(model1);
        list.add(model2);
        list.add(model3);
        list.add(model4);
        list.add(model5);
        list.add(model6);
        list.add(model7);

        // A vertical list with the divider drawable between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(decoration);
        adapter = new SpeedAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        titleView.setVisibility(View.GONE);

        bottomButton.setText(getResources().getString(R.string.app_close));
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerSpeedBottomDialogFragment.this.dismiss();
            }
        });
    }

    private class SpeedAdapter extends SuperAdapter<SettingModel> {

        public SpeedAdapter(final Context context, final List<SettingModel> items) {
            super(context, items, R.layout.item_player_setting);
        }

        @Override
        public void onBind(final SuperViewHolder holder, final int viewType, final int layoutPosition, final SettingModel item) {
            TextView textView = holder.getView(R.id.tv_player_setting_name);
            textView.setText(item.getName());

            // With nothing saved, the default 1.0 selects the 1x row; every listed value is exact
            // in binary, so a speed saved from this list compares equal to its row.
            if (PrefsCache.getFloat("player_speed", 1.0f) == item.getType()) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is written before notifyDataSetChanged so the rebound rows
                    // highlight the new choice.
                    PrefsCache.putFloat("player_speed", item.getType());
                    notifyDataSetChanged();
                    BookanVoicePlayer.getInstance().setSpeed(item.getType());
                    dismiss();
                }
            });
        }
    }
}
