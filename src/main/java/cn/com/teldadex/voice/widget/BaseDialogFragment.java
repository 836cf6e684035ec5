/*
 * Gives bottom list dialogs one layout and one setup order. onCreateView inflates the shared
 * layout. onViewCreated binds the protected views, wires the close icon to dismiss, then runs the
 * subclass hooks. onStart stretches the window along the bottom of the screen. The fields are null
 * until onViewCreated, so the hooks are the first place where subclasses may touch them.
 */
package cn.com.teldadex.voice.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.teldadex.voice.R;

/**
 * 底部弹出的列表对话框基类：标题栏（标题、关闭）、可选的页码列表、主列表和底部按钮。
 * 视图建好后依次调用 initArguments(getArguments())（有参数时）、initViews()、initRecyclerView()。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected TextView titleView;
    protected View closeView;
    /** 页码列表，默认隐藏 */
    protected RecyclerView pageRecyclerView;
    protected RecyclerView recyclerView;
    protected View bottomLayout;
    protected TextView bottomButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, which is why it sits in onCreate. Theme 0 keeps the
        // default theme for this style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_bottom_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_dialog_title);
        closeView = view.findViewById(R.id.iv_dialog_close);
        pageRecyclerView = view.findViewById(R.id.rv_dialog_page);
        recyclerView = view.findViewById(R.id.rv_dialog_list);
        bottomLayout = view.findViewById(R.id.ll_dialog_bottom);
        bottomButton = view.findViewById(R.id.tv_dialog_bottom);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The hook runs only when arguments were set, so overrides never receive null.
        if (getArguments() != null) {
            initArguments(getArguments());
        }
        // initViews runs before initRecyclerView, so the list setup can rely on anything initViews
        // prepared.
        initViews();
        initRecyclerView();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the settings below act on a window that already
        // exists.
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // The transparent background leaves only the layout's own drawing visible. Full width
            // with wrap height then pins the sheet to the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showToast(String message) {
        // No toast once the fragment has lost its activity, e.g. after the dialog was dismissed.
        if (getActivity() != null) {
            android.widget.Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void openActivity(Class<?> activityClass, Bundle extras) {
        // The extras are copied into the intent only when given. With null the activity starts
        // with no extras.
        android.content.Intent intent = new android.content.Intent(getActivity(), activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void initArguments(Bundle arguments) {
    }

    public void initViews() {
    }

    public void initRecyclerView() {
    }
}
