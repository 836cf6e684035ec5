/*
 * Base for screens that hold Rx subscriptions: addSubscription gathers them in one
 * CompositeSubscription, and onDestroy unsubscribes it and drops it. It also wraps starting
 * another activity with optional extras, a short toast shown only while the activity is alive, and
 * hiding the soft keyboard.
 */
package cn.com.teldadex.voice.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity基类：统一管理Rx订阅（销毁时取消），以及打开页面、提示和收起键盘等常用操作
 */
public abstract class BaseActivity extends AppCompatActivity {

    private CompositeSubscription subscriptions;

    /**
     * 加入的订阅在页面销毁时一起取消，回调不会落到已销毁的页面上
     */
    public void addSubscription(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        // A missing or already unsubscribed composite is replaced, because an unsubscribed one
        // would cancel anything added to it at once.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void startActivityWithExtras(Class<?> clazz, Bundle extras) {
        openActivity(clazz, extras);
    }

    public void showToast(String message) {
        if (isActivityAlive(this)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideInputKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 页面存在且没有在结束或已销毁时返回true
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so on older devices any activity that is not
        // finishing counts as alive.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    @Override
    protected void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            // Nulling it lets a later addSubscription start a new composite rather than add to a
            // dead one.
            subscriptions = null;
        }
        super.onDestroy();
    }
}
