/*
 * Gives one access point to two kinds of dialog. Content dialogs are built fresh on every call
 * through ContentDialog.Builder. The loading dialog is a single shared instance. The public
 * methods fix the gravity, bottom or center, and forward to private helpers; the helpers differ
 * only in which builder options they set. Loading state lives in the static currentDialog field.
 * Each create or show call dismisses the previous dialog first, so at most one is tracked at a
 * time, and dismissCurrent clears it.
 */
package cn.com.teldadex.voice.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import cn.com.teldadex.voice.widget.dialog.ContentDialog;
import cn.com.teldadex.voice.widget.dialog.LoadingDialog;

/**
 * 弹窗管理类
 */
public class DialogManager {

    /**
     * Static, so it is shared across all callers. It holds the last loading dialog created or
     * shown, and is null after dismissCurrent.
     */
    private static LoadingDialog currentDialog;

    private static DialogManager instance;

    /**
     * Synchronized, so two threads calling at once still create only one instance.
     */
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private DialogManager() {

    }

    private void showBasicDialog(Context context, String title, String content,
                                 int gravity) {
        // Hides the first menu button, which leaves a message-only dialog with no listener set.
        new ContentDialog.Builder(context, gravity).setContent(content)
                .setTitleText(title).setHideMenu1(true).showDialog();
    }

    private void showDialogWithButton(Context context, String title,
                                      String content, DialogInterface.OnClickListener ml, int gravity) {
        // Sets only the first button's listener. The second button keeps whatever the builder uses
        // by default.
        new ContentDialog.Builder(context, gravity).setContent(content)
                .setTitleText(title).setMenu1Listener(ml)
                .showDialog();
    }

    private void showDialogWithTwoButtons(Context context, String title,
                                          String content, DialogInterface.OnClickListener ml,
                                          DialogInterface.OnClickListener ml2, int gravity) {
        new ContentDialog.Builder(context, gravity).setContent(content)
                .setTitleText(title).setMenu1Listener(ml).setMenu2Listener(ml2)
                .showDialog();
    }

    /**
     * Both button texts are set, but only the first button gets a listener.
     */
    private void showDialogWithCustomButton(Context context, String title,
                                            String content, String buttonTitle1, String buttonTitle2,
                                            DialogInterface.OnClickListener ml, int gravity) {
        new ContentDialog.Builder(context, gravity).setContent(content)
                .setTitleText(title).setMenu1Listener(ml)
                .setMenu1Text(buttonTitle1).setMenu2Text(buttonTitle2).showDialog();
    }

    private void showDialogWithCustomButtons(Context context, String title,
                                             String content, String buttonTitle1, String buttonTitle2,
                                             DialogInterface.OnClickListener ml,
                                             DialogInterface.OnClickListener ml2, int gravity) {
        new ContentDialog.Builder(context, gravity).setContent(content)
                .setTitleText(title).setMenu1Listener(ml).setMenu2Listener(ml2)
                .setMenu1Text(buttonTitle1).setMenu2Text(buttonTitle2).showDialog();
    }

    /**
     * Sets every option. It is the only helper that controls cancelable and whether the first
     * button is hidden.
     */
    private void showFullDialog(Context context, String title, String content,
                                String buttonTitle1, String buttonTitle2, boolean cancelable,
                                boolean hideButton1, DialogInterface.OnClickListener ml,
                                DialogInterface.OnClickListener ml2, int gravity) {
        new ContentDialog.Builder(context, gravity).setContent(content)
                .setTitleText(title).setCancelable(cancelable).setMenu1Listener(ml)
                .setMenu2Listener(ml2).setMenu1Text(buttonTitle1)
                .setMenu2Text(buttonTitle2).setHideMenu1(hideButton1).showDialog();
    }

    public void showBottomDialog(Context context, String title, String content, DialogInterface.OnClickListener ml) {
        showDialogWithButton(context, title, content, ml, Gravity.BOTTOM);
    }

    public void showBottomDialogWithTwoButtons(Context context, String title, String content,
                                               DialogInterface.OnClickListener ml, DialogInterface.OnClickListener ml2) {
        showDialogWithTwoButtons(context, title, content, ml, ml2, Gravity.BOTTOM);
    }

    public void showCenterMessage(Context context, String title, String content) {
        showBasicDialog(context, title, content, Gravity.CENTER);
    }

    public void showCenterDialog(Context context, String title, String content, DialogInterface.OnClickListener ml) {
        showDialogWithButton(context, title, content, ml, Gravity.CENTER);
    }

    public void showCenterDialogWithTwoButtons(Context context, String title, String content,
                                               DialogInterface.OnClickListener ml, DialogInterface.OnClickListener ml2) {
        showDialogWithTwoButtons(context, title, content, ml, ml2, Gravity.CENTER);
    }

    public void showCenterDialogWithCustomButton(Context context, String title, String content, String menu1Text, String menu2Text,
                                                 DialogInterface.OnClickListener ml) {
        showDialogWithCustomButton(context, title, content, menu1Text, menu2Text, ml, Gravity.CENTER);
    }

    public void showCenterDialogWithCustomButtons(Context context, String title, String content, String menu1Text, String menu2Text,
                                                  DialogInterface.OnClickListener ml, DialogInterface.OnClickListener ml2) {
        showDialogWithCustomButtons(context, title, content, menu1Text, menu2Text, ml, ml2, Gravity.CENTER);
    }

    public void showCenterDialogFull(Context context, String title, String content,
                                     String buttonTitle1, String buttonTitle2, boolean cancelable, boolean hideButton1,
                                     DialogInterface.OnClickListener ml, DialogInterface.OnClickListener ml2) {
        showFullDialog(context, title, content, buttonTitle1, buttonTitle2, cancelable, hideButton1, ml, ml2, Gravity.CENTER);
    }




    /* ==========================================================
     * Loading Dialog
     * ========================================================== */

    public LoadingDialog createDialog(String content, Context context) {
        // The old dialog is dismissed before a new one is obtained, so it is not left on screen
        // untracked.
        dismissCurrent();
        currentDialog = LoadingDialog.getInstance(context);
        currentDialog.setMessage(content);
        // A null message skips the visibility call, so the old visibility setting stays. An empty
        // string hides the message line; any other text shows it.
        if (content != null) {
            currentDialog.setMessageVisible(content.length() > 0);
        }
        // The dialog is returned but not shown; the caller must call show.
        return currentDialog;
    }

    public void showMessage(String content, Context context) {
        dismissCurrent();
        currentDialog = LoadingDialog.getInstance(context);
        currentDialog.setMessage(content);
        if (content != null) {
            currentDialog.setMessageVisible(content.length() > 0);
        }
        currentDialog.show();
    }

    public void showCancelableMessage(String content, Context context, boolean cancelable) {
        showMessage(content, context);
        // Runs after showMessage, which has just set currentDialog, so the field is non-null here.
        currentDialog.setCancelable(cancelable);
    }

    public void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            // Cleared after dismissing, so a second call does nothing.
            currentDialog = null;
        }
    }





}
