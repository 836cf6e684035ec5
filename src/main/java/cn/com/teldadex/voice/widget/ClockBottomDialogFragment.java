/*
 * Builds a fixed list of six timer choices in the base dialog's list. A tap stores the choice,
 * hands it to the player, confirms with a toast and closes the dialog. The static field carries
 * the last choice over to the next dialog instance, so reopening marks the same row; it resets
 * only when the process restarts.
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

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 定时关闭：底部列表选择若干分钟后暂停播放（BookanVoicePlayer.setClockMinutes），0 为不开启。
 */
public class ClockBottomDialogFragment extends BaseDialogFragment {
    /** 本次运行中最近一次选择的分钟数，用于标出选中项 */
    private static int selectedMinutes;

    @Override
    public void initRecyclerView() {
        // 0 means off. Each value is also stored as the item's type, so the click handler can read
        // it back.
        int[] minutes = {0, 10, 20, 30, 60, 90};
        List<SettingModel> list = new ArrayList<>();
        for (int minute : minutes) {
            SettingModel model = new SettingModel();
            // Only 0 gets the off label. 10, for example, becomes "10分钟".
            model.setName(minute == 0 ? "不开启" : minute + "分钟");
            model.setType(minute);
            list.add(model);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        // The divider drawable replaces the decoration's default line between rows.
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(new ClockAdapter(getActivity(), list));
    }

    @Override
    public void initViews() {
        titleView.setText("定时关闭");
        // The bottom button only closes the dialog and leaves the timer as it was.
        bottomButton.setText(getResources().getString(R.string.app_close));
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class ClockAdapter extends SuperAdapter<SettingModel> {

        ClockAdapter(Context context, List<SettingModel> items) {
            super(context, items, R.layout.item_player_setting);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final SettingModel item) {
            TextView textView = holder.getView(R.id.tv_player_setting_name);
            textView.setText(item.getName());
            // The selection comes from the static value. It starts at 0, so the off row is marked
            // on first open, and after choosing 30 the 30 row is marked next time.
            textView.setSelected(selectedMinutes == (int) item.getType());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the player call, so the next dialog marks exactly what the
                    // player was given.
                    selectedMinutes = (int) item.getType();
                    BookanVoicePlayer.getInstance().setClockMinutes(selectedMinutes);
                    showToast(selectedMinutes == 0 ? "已关闭定时" : "将在" + selectedMinutes + "分钟后暂停播放");
                    dismiss();
                }
            });
        }
    }
}
