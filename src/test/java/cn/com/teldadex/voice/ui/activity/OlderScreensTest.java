/*
 * Checks that BrowseSecActivity, with loginType 2, lists the recent voices that RecordSyncManager
 * stores on the device, newest first. It also checks that both the per-row delete and the
 * delete-all view remove them from the list and from storage. No server is involved: voices are
 * built from JSON and added straight to the manager. Every step idles the main looper so adapter
 * changes land before the assertions.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.RecordSyncManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoiceModel;
import cn.com.teldadex.voice.util.GsonUtil;

/**
 * The older "recently played" screen (BrowseSecActivity, which nothing in the program opens) for a
 * trial user: it lists the recent voices stored on the device, and deleting one removes it from the
 * screen and from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @After
    public void tearDown() {
        // loginType is a static that other test classes also set, so it is reset here.
        SessionHelper.loginType = 0;
    }

    private static BookanVoiceModel voice(int id, String name) {
        // Only id and name vary between the voices built here, so entries differ only by those two
        // fields.
        return GsonUtil.fromJsonClass("{\"id\":" + id + ",\"resourceType\":5,\"resourceId\":30,\"issueId\":300,\"name\":\""
                + name + "\",\"file\":\"http://files.example/v" + id + ".mp3\",\"duration\":60}", BookanVoiceModel.class);
    }

    @Test
    public void trialUserSeesAndDeletesLocalRecentVoices() {
        SessionHelper.loginType = 2;
        // Voices are added as 1 then 2, so the newer one, 2, must show at row 0.
        RecordSyncManager.getInstance().addRecent(voice(1, "第一条"));
        RecordSyncManager.getInstance().addRecent(voice(2, "第二条"));

        BrowseSecActivity activity = Robolectric.buildActivity(BrowseSecActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_recent_read);
        // Measuring and laying out binds the rows, so getChildAt(0) returns a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        // The header text carries the stored count, 2 here.
        assertEquals("共2集", ((TextView) activity.findViewById(R.id.tv_recent_read_voice_num)).getText().toString());
        // newest first
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_common_title);
        assertEquals("第二条", firstTitle.getText().toString());

        // Deleting row 0 removes voice 2, leaving voice 1 both in the adapter and in the saved
        // list.
        list.getChildAt(0).findViewById(R.id.iv_common_detele).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, RecordSyncManager.getInstance().getSavedRecentList().size());
        assertEquals("第一条", RecordSyncManager.getInstance().getSavedRecentList().get(0).getName());

        ((TextView) activity.findViewById(R.id.tv_recent_read_voice_delete)).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After delete-all, storage is empty and the empty-state container is shown in place of
        // the list.
        assertEquals(0, RecordSyncManager.getInstance().getSavedRecentList().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dataempty_container).getVisibility());
        assertTrue(activity.findViewById(R.id.rv_recent_read).getVisibility() != View.VISIBLE);
    }
}
