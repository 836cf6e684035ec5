/*
 * First step of a third-party organisation login. `initData` loads the full organisation list once
 * into `allOrgs`. Each edit to the name field filters that list into `filteredOrgs` and shows it
 * in a drop-down `PopupWindow`, whose rows write the picked name back into the field. On Next, the
 * typed name must exactly match an organisation, ignoring case. Its web config is then requested,
 * and the second step opens with the organisation, plus the config when one came back.
 * `textChangedByPick` links the row click to the text watcher, so a picked name does not refilter.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.model.OtherOrgModel;
import cn.com.teldadex.voice.model.ThirdConfigModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.activity.OtherOrgLoginSecActivity;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.config.BundleKeys;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OtherOrgLoginOneFragment extends BookanVoiceBaseFragment {

    private LinearLayout nameLayout;
    private MyEditText orgNameInput;
    private ActionProcessButton nextButton;

    /**
     * Empty until the load succeeds, and stays empty on failure. Both filtering and `goNext`
     * search only this list.
     */
    private List<OtherOrgModel> allOrgs = new ArrayList<>();
    /**
     * Cleared and refilled in place rather than replaced, so it stays the same list object that
     * was handed to `OrgAdapter`.
     */
    private List<OtherOrgModel> filteredOrgs = new ArrayList<>();

    private String orgName;

    private OtherOrgModel selectedOrg;

    /**
     * Set by a row click just before it sets the text. The watcher consumes it.
     */
    private boolean textChangedByPick = false;

    private PopupWindow popupWindow;
    private RecyclerView popupRecycler;
    private LinearLayoutManager popupLayoutManager;
    private OrgAdapter popupAdapter;

    @Override
    public void initViews() {
        nameLayout = (LinearLayout) findView(R.id.ll_otherorg_name);
        orgNameInput = (MyEditText) findView(R.id.met_otherorg_name);
        nextButton = (ActionProcessButton) findView(R.id.btn_otherorg_next);
    }

    @Override
    public void initData() {
        // The loading dialog is shown before the request; both callbacks call `logout()` first.
        showMessageDialog("加载数据中...");

        addSubscription(RetrofitManager.getService()
                .getAllOtherOrg("org/thirdPartyList", "12")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<OtherOrgModel>>>() {
                    @Override
                    protected void showMessage(String message, int returnCode) {
                        logout();
                        // `returnCode` 1 shows the server message; anything else shows the
                        // load-failure dialog.
                        if (returnCode == 1) {
                            showToast(message);
                        } else {
                            showLoadFailure();
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<List<OtherOrgModel>> response) {
                        logout();
                        // Null data leaves the list empty, which makes `filterOrgs` return early
                        // without showing the popup.
                        allOrgs.clear();
                        if (response.data != null) {
                            allOrgs.addAll(response.data);
                        }
                    }
                }));
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });

        orgNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text set by picking a suggestion should not reopen the list
                if (textChangedByPick) {
                    // Flips the flag back to false, so exactly one text change is skipped per
                    // pick.
                    textChangedByPick = !textChangedByPick;
                    return;
                }
                filterOrgs();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initAdapters() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_other_org_login_one;
    }


    /**
     * Matching is a case-sensitive substring test, while `goNext` needs a whole-name match
     * ignoring case. For example, the key "lib" lists "City lib" but not "City Lib", yet typing
     * "city lib" still passes Next for either. An empty result still shows the popup, with no
     * rows.
     */
    private void filterOrgs() {
        String key = orgNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            // The popup is null until the first non-empty search, hence the check.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return;
        }

        if (allOrgs.size() == 0) {
            return;
        }

        filteredOrgs.clear();
        for (OtherOrgModel model : allOrgs) {
            if (model.getInstanceName().contains(key)) {
                filteredOrgs.add(model);
            }
        }

        showPopup();
    }

    /**
     * Its rows are built from `filteredOrgs`. Each name's click handler closes over the row's
     * model.
     */
    private class OrgAdapter extends SuperAdapter<OtherOrgModel> {

        public OrgAdapter(Context context, List<OtherOrgModel> items) {
            super(context, items, R.layout.item_otherorg);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final OtherOrgModel model) {
            TextView nameView = (TextView) holder.getView(R.id.tv_item_otherorg_name);
            nameView.setText(model.getInstanceName());
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag must be set before `setText`, because the watcher runs during that
                    // call.
                    textChangedByPick = true;
                    orgNameInput.setText(model.getInstanceName());
                    orgNameInput.setSelection(model.getInstanceName().length());
                    // A row can only exist after `showPopup` created `popupWindow`, so it is
                    // non-null here.
                    popupWindow.dismiss();
                }
            });
        }
    }

    private void showLoadFailure() {
        DialogManager.getInstance().showCenterMessage(
                getActivity(),
                getResources().getString(R.string.dialog_title_sorry),
                getResources().getString(R.string.regist_other_fail));
    }

    /**
     * The popup, layout manager, adapter and divider are created once on first use. Later calls
     * only refresh and, if hidden, show it.
     */
    private void showPopup() {
        if (popupWindow == null) {
            View view = View.inflate(getActivity(), R.layout.popupwindow_otherorg, null);
            // Measures with both specs 0 (unspecified). The window's size comes from the explicit
            // width and height below.
            view.measure(0, 0);

            popupRecycler = (RecyclerView) view.findViewById(R.id.ry_otherorgs);

            // Screen width less 56dp, 150dp tall. For example, if `dpToPx` gives 168 for 56dp on a
            // 1080-pixel-wide screen, the width is 912 pixels.
            int width = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dpToPx(getActivity(), 56.0F);
            int height = DensityUtils.dpToPx(getActivity(), 150.0F);
            popupWindow = new PopupWindow(view, width, height);
            popupWindow.setTouchable(true);
            // Touches outside the popup are not delivered to it; a row click or emptying the field
            // is what dismisses it.
            popupWindow.setOutsideTouchable(false);

            popupLayoutManager = new LinearLayoutManager(getActivity());
            popupRecycler.setLayoutManager(popupLayoutManager);
            popupAdapter = new OrgAdapter(getActivity(), filteredOrgs);
            popupRecycler.setAdapter(popupAdapter);

            popupRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        // The list is refreshed in both cases. `showAsDropDown` is called only when hidden,
        // anchored under `nameLayout`.
        if (popupWindow.isShowing()) {
            popupAdapter.notifyDataSetChanged();
        } else {
            popupAdapter.notifyDataSetChanged();
            popupWindow.showAsDropDown(nameLayout);
        }
    }


    /**
     * The popup is optional: Next works from the text alone, provided it names a loaded
     * organisation.
     */
    private void goNext() {
        orgName = orgNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(orgName)) {
            showToast("请输入正确的机构名");
            return;
        }

        // Reset first so an earlier match cannot survive a changed name. The first
        // case-insensitive match wins if names repeat.
        selectedOrg = null;
        for (OtherOrgModel model : allOrgs) {
            if (model.getInstanceName().equalsIgnoreCase(orgName)) {
                selectedOrg = model;
                break;
            }
        }

        if (selectedOrg != null) {
            // Step two opens whichever way this request ends. The config only changes what step
            // two shows.
            addSubscription(RetrofitManager.getService()
                    .getConfig("org/webConfigs", selectedOrg.getInstanceId(), "1", 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse<ThirdConfigModel>>() {
                        @Override
                        public void onCompleted() {
                        }

                        // On any error the second step opens with the organisation only, without
                        // config.
                        @Override
                        public void onError(Throwable e) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BundleKeys.SELECT_OTHER_ORG_KEY, selectedOrg);
                            openPageWithBundle(OtherOrgLoginSecActivity.class, bundle);
                        }

                        @Override
                        public void onNext(BaseResponse<ThirdConfigModel> response) {

                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BundleKeys.SELECT_OTHER_ORG_KEY, selectedOrg);

                            // The config is attached only when the response reports success and
                            // has data. Otherwise the key is absent and the second step sees null.
                            if (response.isSuccess() && response.data != null) {
                                bundle.putSerializable(BundleKeys.SELECT_OTHER_ORG_CONFIG_KEY, (Serializable) response.data);
                            }

                            openPageWithBundle(OtherOrgLoginSecActivity.class, bundle);
                        }
                    }));
        } else {
            showToast("请输入正确的机构名");
        }

    }
}
