/*
 * Shows the profile page. Every value is read from SessionHelper in showUserData, which runs once
 * in onCreate and again on each UserInfoChangedEvent. Each row opens its own editor page, and
 * rebinding the institution ends with FinishActivityEvent, which closes this page. Registration on
 * the EventBus comes after the views are bound, so a handler never sees null views.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.SessionHelper;
import events.FinishActivityEvent;
import events.UserInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料：昵称、性别、邮箱（ResetUserDataActivity）、手机号（个人用户修改 ResetPhoneActivity，
 * 机构用户绑定 BindPhoneActivity）和机构帐号（ResetOrgActivity）。资料改动后刷新，
 * 重新绑定机构（FinishActivityEvent）后关闭。
 */
public class UserDataV2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound once in onCreate; showUserData writes to all five, so it must not run before binding.
     */
    private TextView nicknameView;
    private TextView sexView;
    private TextView emailView;
    private TextView phoneView;
    private TextView orgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_v2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("个人资料");
        }
        nicknameView = findViewById(R.id.tv_userdata_nickname);
        sexView = findViewById(R.id.tv_userdata_sex);
        emailView = findViewById(R.id.tv_userdata_email);
        phoneView = findViewById(R.id.tv_userdata_phone);
        orgView = findViewById(R.id.tv_userdata_org);
        findViewById(R.id.ll_userdata_nickname).setOnClickListener(this);
        findViewById(R.id.ll_userdata_sex).setOnClickListener(this);
        findViewById(R.id.ll_userdata_email).setOnClickListener(this);
        findViewById(R.id.ll_userdata_phone).setOnClickListener(this);
        findViewById(R.id.ll_userdata_org).setOnClickListener(this);
        // The first fill happens before registering, so the screen already has data by the time an
        // event can trigger a refresh.
        showUserData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 没有用户信息的机构用户只显示手机号（去绑定）和机构帐号两项
     */
    private void showUserData() {
        boolean hasUser = SessionHelper.getUserInfo() != null;
        // Without user info, the nickname, sex and email rows are hidden, although their text is
        // still set below.
        int userRows = hasUser ? View.VISIBLE : View.GONE;
        findViewById(R.id.ll_userdata_nickname).setVisibility(userRows);
        findViewById(R.id.ll_userdata_sex).setVisibility(userRows);
        findViewById(R.id.ll_userdata_email).setVisibility(userRows);
        nicknameView.setText(SessionHelper.getUserName());
        // A stored sex of 0 shows 男; every other value, including unknown ones, shows 女.
        sexView.setText(SessionHelper.getSex() == 0 ? "男" : "女");
        emailView.setText(SessionHelper.getEmail());
        // The phone is only shown when user info exists. An institution login with no user info,
        // or an empty number, shows 未绑定.
        String phone = hasUser ? SessionHelper.getPhone() : "";
        phoneView.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);
        // The institution name is shown for every login type.
        orgView.setText(SessionHelper.getInstanceName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_userdata_nickname) {
            // Codes 1, 2 and 3 select the nickname, sex and email titles in ResetUserDataActivity.
            openResetUserData(1);
        } else if (id == R.id.ll_userdata_sex) {
            openResetUserData(2);
        } else if (id == R.id.ll_userdata_email) {
            openResetUserData(3);
        } else if (id == R.id.ll_userdata_phone) {
            // Login type 2 goes through SessionHelper.startBindPhone; every other type opens
            // ResetPhoneActivity to change an existing number.
            if (SessionHelper.loginType == 2) {
                SessionHelper.startBindPhone(this);
            } else {
                openActivity(ResetPhoneActivity.class);
            }
        } else if (id == R.id.ll_userdata_org) {
            // A successful rebind posts FinishActivityEvent, which closes both ResetOrgActivity
            // and this page.
            openActivity(ResetOrgActivity.class);
        }
    }

    private void openResetUserData(int type) {
        Bundle bundle = new Bundle();
        // Uses the key constant of the target page, so sender and reader cannot drift apart.
        bundle.putInt(ResetUserDataActivity.TYPE_VALUE_KEY, type);
        openActivity(ResetUserDataActivity.class, bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoChangedEvent event) {
        // Re-reads every field, so an edit from any editor page shows up without knowing which
        // field changed.
        showUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event) {
        finish();
    }
}
