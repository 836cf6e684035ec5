/*
 * Drives the download feature end to end against a local StubServer. setUp routes the REST client
 * to that server through a system property, logs in a paid account and binds a fresh player to
 * PlayService. Each test starts downloads through AudioDownloadManager and waits by polling with
 * the main looper idled. It then clicks through DownloadActivity, DownloadSecActivity or
 * IssueInfoActivity and checks DownloadRecordManager counts, OkDownload task state, the server's
 * request log and the files on disk. tearDown must remove every OkDownload task, because they
 * outlive the test.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DownloadRecordManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayService;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import net.landevex.ServerOverrideInterceptor;

/**
 * Downloads: an audio downloaded from the stand-in server shows up in "my downloads", its
 * resource's list plays it from the downloaded file and deletes it; a download cut off by a lost
 * connection is resumed from the downloading list; paused downloads go on with a Range request; the
 * catalog's batch download checks login, access and the network first.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private StubServer server;
    /**
     * Filled by the ShadowMediaPlayer create listener and read by playing(); a copy-on-write list
     * lets playing() iterate while new players are being added.
     */
    private final List<ShadowMediaPlayer> mediaPlayers = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // Must be set before the login below so that call, and every later API call, goes to this
        // server's base URL through ServerOverrideInterceptor.
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // Unexpired and paid, so every download flow is allowed; the catalog test flips expiry to
        // reach the renewal notice.
        server.setAccountExpired("13800000001", false);
        server.setAccountPaid("13800000001", true);
        // toBlocking().first() waits for the login response, so the session is saved before any
        // test code runs; loginType 1 marks a logged-in reader.
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
        // the player binds PlayService; Robolectric hands out its binder only when told
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(shadow));
        // setupService creates and starts the service; registering its binder is what lets a later
        // bindService for this component connect at all.
        PlayService service = Robolectric.setupService(PlayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), service.onBind(null));
        // the player is a process singleton: start with a fresh one bound to this application
        resetStatic(BookanVoicePlayer.class, "instance", null);
        resetStatic(BookanVoicePlayer.class, "playService", null);
        resetStatic(BookanVoicePlayer.class, "serviceBound", false);
        BookanVoicePlayer.init(RuntimeEnvironment.getApplication());
        // bound from the start, as after a first play, whichever test runs last (test classes that
        // run later find the player bound)
        java.lang.reflect.Method bind = BookanVoicePlayer.class.getDeclaredMethod("bindPlayService");
        bind.setAccessible(true);
        bind.invoke(BookanVoicePlayer.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a static field, so the receiver passed to set is null; false is autoboxed and unboxed
     * into a boolean field.
     */
    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void tearDown() {
        // OkDownload keeps its tasks in a static map: forget this test's tasks.
        for (Progress progress : DownloadManager.getInstance().getAll()) {
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            if (task != null) {
                task.remove(true);
            }
        }
        // Cleared so test classes that run later don't reach this stopped server.
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    /**
     * Polls at most 500 times, 20 ms apart, so about ten seconds, idling the main looper each
     * round so callbacks posted by download threads can run. It never fails on timeout; the
     * assertion after each call reports a missed condition. The last idle flushes work posted
     * after the final check.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<AudioInfo> albumAudios() {
        // Album 101, first page of up to 20 audios, as the server lists them; tests index into it,
        // so it needs at least three entries.
        return RetrofitManager.getService().getCollectionAudioList("voice/album/units", 101, 1, 20)
                .toBlocking().first().data.getList();
    }

    /**
     * A fixed 1080 by 1920 measure and layout makes the RecyclerView bind holders for its visible
     * rows; without a layout pass, findViewHolderForAdapterPosition finds nothing.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Only rows that fit in the 1920-pixel layout get a holder; a position beyond that fails the
     * assertion.
     */
    private static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * True if any player created so far was given this source, which shows a play was attempted
     * from it, not that playback is still going on.
     */
    private boolean playing(DataSource source) {
        for (ShadowMediaPlayer player : mediaPlayers) {
            if (source.equals(player.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts by the audio's resource type and id, so it counts every downloaded audio of that
     * resource; three audios of album 101 give 3 for any one of them.
     */
    private static int finishedCount(AudioInfo audio) {
        return DownloadRecordManager.getInstance().countDownloaded(
                audio.getRefer().getResource_type(), audio.getRefer().getResource_id(), false);
    }

    @Test
    public void downloadedAudioIsListedPlayedFromItsFileAndDeleted() throws Exception {
        final AudioInfo audio = albumAudios().get(0);
        AudioDownloadManager.getInstance().startDownload(audio);
        // Returns once the finished record exists; the assertion after it fails if ten seconds
        // passed first.
        waitFor(() -> finishedCount(audio) == 1);
        assertEquals(1, finishedCount(audio));

        // my downloads, "downloaded" tab: one row for the resource, with its count
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView resources = downloads.findViewById(R.id.rv_downloaded);
        assertEquals(1, resources.getAdapter().getItemCount());
        View resourceRow = row(resources, 0);
        assertEquals(audio.getExtra().getResource_name(),
                ((TextView) resourceRow.findViewById(R.id.tv_common_title)).getText().toString());
        // The tip carries the resource's downloaded count, here 1.
        assertEquals("已下载1集", ((TextView) resourceRow.findViewById(R.id.tv_common_tip)).getText().toString());

        // the row opens the resource's downloads
        resourceRow.findViewById(R.id.ll_bookan_voice_item).performClick();
        // Robolectric records the started intent instead of launching it, so the next activity is
        // built by hand from that intent to keep its extras.
        Intent opened = shadowOf(downloads).getNextStartedActivity();
        assertEquals(DownloadSecActivity.class.getName(), opened.getComponent().getClassName());
        DownloadSecActivity sec = Robolectric.buildActivity(DownloadSecActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView audios = sec.findViewById(R.id.rv_downloaded);
        assertEquals(1, audios.getAdapter().getItemCount());
        DownloadTask task = OkDownload.getInstance().getTask(
                SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audio)));
        // Looked up by the same key the download manager registered the task under; filePath and
        // totalSize come from the finished transfer.
        File file = new File(task.progress.filePath);
        assertTrue(file.exists());
        // Equal length shows the whole body was written, not a partial file.
        assertEquals(task.progress.totalSize, file.length());

        // tapping the audio plays the downloaded list from it, reading the downloaded file
        final DataSource fromFile = DataSource.toDataSource(file.getPath());
        // Registers media info for the file's path, a 3000 ms duration with no preparation delay,
        // before the click; without it the shadow player has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(fromFile, new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(audios, 0).findViewById(R.id.ll_download_sec).performClick();
        // The player prepares asynchronously, so this waits until some shadow player was given the
        // file's path.
        waitFor(() -> playing(fromFile));
        assertEquals(1, BookanVoicePlayer.getInstance().getPlaylist().size());
        assertEquals(audio.getId(), BookanVoicePlayer.getInstance().getCurrentAudio().getId());
        assertTrue(playing(fromFile));

        // delete it: confirm dialog, then the record, the task and the file are gone
        row(audios, 0).findViewById(R.id.iv_download_sec_delete).performClick();
        // Deletion only happens after the confirm dialog's positive button, so the dialog must be
        // confirmed before waiting.
        confirmLatestDialog();
        waitFor(() -> audios.getAdapter().getItemCount() == 0);
        assertEquals(0, finishedCount(audio));
        assertEquals(0, audios.getAdapter().getItemCount());
        // Deleting from the list also unregisters the OkDownload task, not just the record.
        assertEquals(null, OkDownload.getInstance().getTask(task.progress.tag));
        assertTrue(!file.exists());
    }

    @Test
    public void interruptedDownloadIsResumedFromTheDownloadingList() throws Exception {
        final AudioInfo audio = albumAudios().get(1);
        // The port is kept because audio URLs carry it; the server must come back on the same port
        // for a retry to reach the same URL.
        int port = server.port();
        server.stop();
        AudioDownloadManager.getInstance().startDownload(audio);
        final String tag = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audio));
        // With the server down the transfer fails with a connection error, which OkDownload
        // reports as ERROR status.
        waitFor(() -> OkDownload.getInstance().getTask(tag).progress.status == Progress.ERROR);
        assertEquals(Progress.ERROR, OkDownload.getInstance().getTask(tag).progress.status);

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView downloading = downloads.findViewById(R.id.rv_downloading);
        assertEquals(1, downloading.getAdapter().getItemCount());
        View row = row(downloading, 0);
        // No byte arrived before the failure, so the row shows zero progress.
        assertEquals("0%", ((TextView) row.findViewById(R.id.tv_downloading_precent)).getText().toString());

        // back online: the row's button downloads it again, and the finished row leaves the list
        server.start(port);
        // On an errored row this button starts the task again rather than pausing it.
        row.findViewById(R.id.iv_downloading_resume_pause).performClick();
        waitFor(() -> finishedCount(audio) == 1 && downloading.getAdapter().getItemCount() == 0);
        assertEquals(1, finishedCount(audio));
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertEquals(Progress.FINISH, OkDownload.getInstance().getTask(tag).progress.status);
        // A single record in total shows resuming reused the existing record instead of adding a
        // second one.
        List<DownloadBookanVoiceModel> all = DownloadRecordManager.getInstance().getAllDownloads();
        assertEquals(1, all.size());
    }

    @Test
    public void startAllAndDeleteAllFromTheListsOfDownloads() throws Exception {
        final List<AudioInfo> audios = albumAudios();
        int port = server.port();
        server.stop();
        for (int i = 0; i < 3; i++) {
            AudioDownloadManager.getInstance().startDownload(audios.get(i));
        }
        // allMatch is also true on an empty list, so this wait ends at once unless the progress
        // rows exist when startDownload returns.
        waitFor(() -> DownloadManager.getInstance().getAll().stream().allMatch(p -> p.status == Progress.ERROR));

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView downloading = downloads.findViewById(R.id.rv_downloading);
        assertEquals(3, downloading.getAdapter().getItemCount());

        // "start all" once the connection is back: every download finishes and leaves the list
        server.start(port);
        downloads.findViewById(R.id.tv_download_start).performClick();
        // All three audios belong to album 101, so the resource's finished count reaches 3 when
        // each one is done.
        waitFor(() -> finishedCount(audios.get(0)) == 3 && downloading.getAdapter().getItemCount() == 0);
        assertEquals(3, finishedCount(audios.get(0)));
        assertEquals(0, downloading.getAdapter().getItemCount());

        // the resource's list deletes all three
        Bundle extras = new Bundle();
        // DownloadSecActivity picks its resource from the audio under this key; any of the three
        // would do, since they share one resource.
        extras.putParcelable("download_issueInfo", audios.get(0));
        DownloadSecActivity sec = Robolectric.buildActivity(DownloadSecActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadSecActivity.class).putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView finished = sec.findViewById(R.id.rv_downloaded);
        assertEquals(3, finished.getAdapter().getItemCount());
        // The header shows the resource's total episode count, here 3.
        assertEquals("共3集", ((TextView) sec.findViewById(R.id.tv_download_sec_num)).getText().toString());
        sec.findViewById(R.id.tv_download_sec_delete).performClick();
        confirmLatestDialog();
        waitFor(() -> finishedCount(audios.get(0)) == 0 && finished.getAdapter().getItemCount() == 0);
        assertEquals(0, finishedCount(audios.get(0)));
        assertEquals(0, finished.getAdapter().getItemCount());
        // Delete-all removes the OkDownload progress rows too, leaving nothing for tearDown.
        assertEquals(0, DownloadManager.getInstance().getAll().size());
    }

    @Test
    public void deleteAllInTheDownloadingList() throws Exception {
        final AudioInfo audio = albumAudios().get(2);
        // The port isn't kept: this download is only meant to fail and be deleted, never retried.
        server.stop();
        AudioDownloadManager.getInstance().startDownload(audio);
        waitFor(() -> DownloadManager.getInstance().getAll().stream().allMatch(p -> p.status == Progress.ERROR));

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView downloading = downloads.findViewById(R.id.rv_downloading);
        assertEquals(1, downloading.getAdapter().getItemCount());
        downloads.findViewById(R.id.tv_download_delete).performClick();
        confirmLatestDialog();
        // Waits for both the records and the adapter, since the list refreshes after the records
        // are gone.
        waitFor(() -> DownloadRecordManager.getInstance().getAllDownloads().isEmpty() && downloading.getAdapter().getItemCount() == 0);
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertEquals(0, DownloadRecordManager.getInstance().getAllDownloads().size());
        assertEquals(0, DownloadManager.getInstance().getAll().size());
        // Restarted on any free port so tearDown has a running server to stop.
        server.start();
    }

    /**
     * The downloading list's order isn't set by the test, so rows are matched by title; a missing
     * title fails with an AssertionError.
     */
    private static View rowOf(RecyclerView list, AudioInfo audio) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (audio.getTitle().equals(((TextView) row.findViewById(R.id.tv_downloading_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + audio.getTitle());
    }

    /**
     * Recomputes the task key from the audio each time; the result is null if no task is
     * registered under that key.
     */
    private static DownloadTask taskOf(AudioInfo audio) {
        return OkDownload.getInstance().getTask(SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audio)));
    }

    /**
     * Fetches the same URL with a plain OkHttp client to get the full reference bytes;
     * try-with-resources closes the response and its body.
     */
    private static byte[] served(AudioInfo audio) throws java.io.IOException {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(audio.getFile()).build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void pausedMidTransferThenStartedAgainResumesWithARange() throws Exception {
        final List<AudioInfo> audios = albumAudios();
        final AudioInfo a = audios.get(0), b = audios.get(1);
        server.throttleAudio(512, 100); // a slow link: each file takes seconds
        AudioDownloadManager.getInstance().startDownload(a);
        AudioDownloadManager.getInstance().startDownload(b);
        // Both transfers must have written bytes before any pause, so the paused sizes checked
        // below are above zero.
        waitFor(() -> taskOf(a).progress.currentSize > 0 && taskOf(b).progress.currentSize > 0);
        assertEquals(Progress.LOADING, taskOf(a).progress.status);

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView downloading = downloads.findViewById(R.id.rv_downloading);
        assertEquals(2, downloading.getAdapter().getItemCount());
        // the row's button pauses one, "pause all" the other
        rowOf(downloading, a).findViewById(R.id.iv_downloading_resume_pause).performClick();
        waitFor(() -> taskOf(a).progress.status == Progress.PAUSE);
        downloads.findViewById(R.id.tv_download_pause).performClick();
        waitFor(() -> taskOf(b).progress.status == Progress.PAUSE);
        assertEquals(Progress.PAUSE, taskOf(a).progress.status);
        assertEquals(Progress.PAUSE, taskOf(b).progress.status);
        long pausedA = taskOf(a).progress.currentSize, pausedB = taskOf(b).progress.currentSize;
        assertTrue(pausedA > 0 && pausedA < taskOf(a).progress.totalSize);
        // The partial file's length equals currentSize, so a resume from currentSize continues
        // exactly where the file ends.
        assertEquals(pausedA, new File(taskOf(a).progress.filePath).length());

        // "start all" goes on from where each stopped
        server.throttleAudio(0, 0);
        downloads.findViewById(R.id.tv_download_start).performClick();
        // a and b belong to the same resource, so its count is 2 once both are done.
        waitFor(() -> finishedCount(a) == 2 && downloading.getAdapter().getItemCount() == 0);
        assertEquals(2, finishedCount(a));
        assertEquals(0, downloading.getAdapter().getItemCount());
        String requests = server.requests().toString();
        // Each request is logged as path then header, so a pause at 2048 bytes must appear as the
        // path from "audio/" followed by " Range: bytes=2048-"; this proves the resume asked only
        // for the missing tail, not the whole file.
        assertTrue(requests, requests.contains(a.getFile().substring(a.getFile().indexOf("audio/")) + " Range: bytes=" + pausedA + "-"));
        assertTrue(requests, requests.contains(b.getFile().substring(b.getFile().indexOf("audio/")) + " Range: bytes=" + pausedB + "-"));
        // Byte equality with a full download shows the resumed part was appended at the right
        // offset.
        assertArrayEquals(served(a), java.nio.file.Files.readAllBytes(new File(taskOf(a).progress.filePath).toPath()));
        assertArrayEquals(served(b), java.nio.file.Files.readAllBytes(new File(taskOf(b).progress.filePath).toPath()));
    }

    @Test
    public void catalogDownloadAsksAGuestToLoginAnExpiredReaderToRenewAndConfirmsOffWifi() throws Exception {
        // album 201's page, as the web page's "open detail" command opens it
        AudioInfo album = new AudioInfo();
        // Album type 2 with album id 201 in its extra is passed under the key IssueInfoActivity
        // reads for the album it opens.
        album.setAlbum_type(2);
        BaseExtraInfo extra = new BaseExtraInfo();
        extra.setAlbum_id(201);
        album.setExtra(extra);
        IssueInfoActivity page = Robolectric.buildActivity(IssueInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IssueInfoActivity.class)
                        .putExtra("catalog_detail_issueinfo_moedl", album)).setup().get();
        final RecyclerView catalog = page.findViewById(R.id.rv_catalog);
        // The catalog loads asynchronously, so this waits for the adapter and album 201's two
        // audios.
        waitFor(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() == 2);
        View batch = page.findViewById(R.id.tv_catalog_download_list);
        View start = page.findViewById(R.id.tv_catalog_download_start);

        // a guest: the login prompt, and no download mode
        SessionHelper.loginType = 0;
        batch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.right_login), latestMessage());
        assertTrue(start.getVisibility() != View.VISIBLE);

        // a reader whose account has expired: the expiry notice
        server.setAccountExpired("13800000001", true);
        SessionHelper.loginType = 1;
        // Logging in again saves a session that carries the account's new expired state.
        SessionHelper.saveInstance(RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first().data);
        // Cleared so the latest dialog after this click is a new one, not the login prompt from
        // before.
        org.robolectric.shadows.ShadowDialog.reset();
        batch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(start.getVisibility() != View.VISIBLE);

        // in force, on a mobile network: select all, start, confirm the Wi-Fi prompt
        server.setAccountExpired("13800000001", false);
        // A fresh login saves the unexpired state again.
        SessionHelper.saveInstance(RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first().data);
        batch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());
        // Select-all checks every catalog entry so start queues both audios.
        page.findViewById(R.id.cb_select_all).performClick();
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.download_no_wifi_tip), latestMessage());
        // The downloads begin only after the network prompt is confirmed.
        confirmLatestDialog();
        final AudioInfo first = RetrofitManager.getService().getCollectionAudioList("voice/album/units", 201, 1, 20)
                .toBlocking().first().data.getList().get(0);
        // Album 201's two audios share one resource, so its count reaches 2 once both finish.
        waitFor(() -> finishedCount(first) == 2);
        assertEquals(2, finishedCount(first));
    }

    /**
     * Reads only framework AlertDialogs through ShadowAlertDialog; it fails when none was shown.
     */
    private static String latestMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks the positive button of a support-library or framework AlertDialog, whichever is
     * latest; idling then runs the click's handler and whatever it posts.
     */
    private static void confirmLatestDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
