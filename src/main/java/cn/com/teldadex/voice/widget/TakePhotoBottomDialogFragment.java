/*
 * A bottom dialog offering photo sources that reports the chosen one through OnOperationListener.
 * initRecyclerView puts the album entry into the list. Tapping row 0 sends ACTION_ALBUM to the
 * listener, if one is set, and dismisses; the bottom button only closes the dialog. newInstance
 * attaches an arguments bundle to a new instance.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class TakePhotoBottomDialogFragment extends BaseDialogFragment {
    /**
     * Codes passed to onOperation to say which source was picked.
     */
    public static final int ACTION_ALBUM  = 1;
    public static final int ACTION_CAMERA = 2;

    private OperationAdapter adapter;

    /**
     * Set through setOperationListener; if it stays null, a pick only closes the dialog.
     */
    private OnOperationListener listener;

    @Override
    public void initRecyclerView() {
        List<String> titles = new ArrayList<>();
        // This entry is the only one in the list, so it is row 0 in the adapter.
        titles.add(getResources().getString(R.string.take_photo_album));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(decoration);

        adapter = new OperationAdapter(getActivity(), titles);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        titleView.setVisibility(View.GONE);
        bottomButton.setText(getResources().getString(R.string.app_close));
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initArguments(Bundle args) {

    }

    public static TakePhotoBottomDialogFragment newInstance(Bundle args) {
        TakePhotoBottomDialogFragment instance = new TakePhotoBottomDialogFragment();
        // Arguments are attached right after construction, before the fragment is added.
        instance.setArguments(args);
        return instance;
    }

    public void setOperationListener (OnOperationListener listener) {
        this.listener = listener;
    }

    public interface OnOperationListener {
        void onOperation (int action);
    }

    private class OperationAdapter extends SuperAdapter<String> {

        public OperationAdapter(final Context context, final List<String> items) {
            super(context, items, R.layout.item_take_photo_oper);
        }

        @Override
        public void onBind(final SuperViewHolder holder, final int viewType, final int layoutPosition, final String item) {
            LinearLayout linearLayout = holder.getView(R.id.ll_take_photo_item);
            TextView textView = holder.getView(R.id.tv_take_photo_oper_name);
            textView.setText(item);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position decides the action, and position 0 is the album entry.
                    if (layoutPosition == 0) {
                        if (listener != null) listener.onOperation(ACTION_ALBUM);
                        dismiss();
                    }
                }
            });
        }
    }
}
