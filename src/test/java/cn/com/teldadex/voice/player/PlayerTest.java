/*
 * Runs the app's playback stack end to end under Robolectric. BookanVoicePlayer is bound to a real
 * PlayService, screens are built with Robolectric, and a StubServer serves albums, courses,
 * position records and the log host. setUp resets the player singletons and signs in a paid,
 * unexpired phone user through the real login call. It also wires the service binder and gives
 * every media file a ten-minute length. Tests then tap rows and buttons and poll with waitFor
 * until the player reports the expected audio and state. tearDown undoes scheduler hooks, closes
 * course pages and stops the server, so no test sees another's state.
 */
package cn.com.teldadex.voice.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.notification.PlayerNotificationManager;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.MagazineInfoActivity;
import cn.com.teldadex.voice.ui.activity.VoicePlayerActivity;
import cn.com.teldadex.voice.util.PrefsCache;
import net.landevex.ServerOverrideInterceptor;

/**
 * The player, driven the way a user drives it: a unit row of an album page starts playback of the
 * stand-in server's audio; the player screen pauses, seeks, skips 15 s, goes to the next and the
 * previous unit, changes speed and sets the sleep timer; the playlist sheet plays a tapped row; the
 * notification's buttons reach the player; a unit resumes where it was left; a track that ends
 * plays the next; a guest may only play the first trialCount units; a course of 22 units pages by
 * 20, so the position saved on the server resumes on page 2 and next and previous cross pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Album 101 has three units, with ids 100101 to 100103 on the stub server.
     */
    private static final int ALBUM = 101;
    private StubServer server;
    /**
     * Course screens opened by openCourse; the list is static so the static helper can add to it,
     * and tearDown destroys and clears them.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> courses = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // BookanVoicePlayer and the notification manager are process singletons: start each test
        // with fresh ones bound to this test's application.
        resetStatic(BookanVoicePlayer.class, "instance", null);
        resetStatic(BookanVoicePlayer.class, "playService", null);
        resetStatic(BookanVoicePlayer.class, "serviceBound", false);
        resetStatic(PlayerNotificationManager.class, "instance", null);
        // init must follow the resets; after it, getInstance returns the new player.
        BookanVoicePlayer.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // The stub account is marked unexpired and paid before login.
        server.setAccountExpired("13800000001", false);
        server.setAccountPaid("13800000001", true);
        // A real login call to the stub; toBlocking waits for it, so the token is in place before
        // any screen opens.
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        // loginType is set first, matching a phone login, and then the returned instance is saved.
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
        // the player binds PlayService; Robolectric hands out its binder only when told
        PlayService service = Robolectric.setupService(PlayService.class);
        // The binder comes from the service created just above, so the player talks to that
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), service.onBind(null));
        // every audio file of the server plays for ten minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @After
    public void tearDown() {
        // Undoes the computation-scheduler hook a test may set, so later tests run on the normal
        // schedulers.
        rx.plugins.RxJavaHooks.reset();
        // the course pages listen on the process-wide EventBus: close them
        for (org.robolectric.android.controller.ActivityController<?> course : courses) {
            course.pause().stop().destroy();
        }
        courses.clear();
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    /**
     * Writes a static field by reflection, private or not; null or false puts a singleton back to
     * its unset state.
     */
    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Up to 500 rounds of idling and a 20 ms sleep, about 10 s in all. It never fails by itself,
     * and it idles once more after the condition holds, so work posted meanwhile has run before
     * the caller asserts.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A detached RecyclerView has no size and binds no rows; measuring and laying it out at 1080
     * by 1920 creates view holders for the visible rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static BookanVoicePlayer player() {
        return BookanVoicePlayer.getInstance();
    }

    /**
     * Returns -1 when the player has no current audio and throws.
     */
    private static int currentId() {
        try {
            return player().getCurrentAudio().getId();
        } catch (PlayerException e) {
            return -1;
        }
    }

    /**
     * True only when that audio is current and the player is in its playing state.
     */
    private static boolean playing(int audioId) {
        return currentId() == audioId && player().isPlayingState();
    }

    /** The album page of the given album, its unit list loaded. */
    private static RecyclerView openAlbum(int albumId, int albumType, int units) throws InterruptedException {
        // Only the album type and album id are filled in; the page loads everything else from the
        // server.
        AudioInfo album = new AudioInfo();
        album.setAlbum_type(albumType);
        BaseExtraInfo extra = new BaseExtraInfo();
        extra.setAlbum_id(albumId);
        album.setExtra(extra);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineInfoActivity.class)
                .putExtra("catalog_detail_issueinfo_moedl", album);
        MagazineInfoActivity page = Robolectric.buildActivity(MagazineInfoActivity.class, intent).setup().get();
        final RecyclerView list = page.findViewById(R.id.rlv_news);
        // Done when the adapter exists and holds the expected number of units.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == units);
        assertEquals(units, list.getAdapter().getItemCount());
        layout(list);
        return list;
    }

    /**
     * A viewId of 0 taps the whole row, otherwise the child view with that id; the list is laid
     * out again because its adapter may have changed since.
     */
    private static void tapRow(RecyclerView list, int position, int viewId) {
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        View target = viewId == 0 ? row.itemView : row.itemView.findViewById(viewId);
        target.performClick();
    }

    /** Taps the first unit of album 101 and waits until it plays. */
    private static void playFirstUnit() throws InterruptedException {
        // Album type 1 with three units; the first row starts unit 100101.
        RecyclerView units = openAlbum(ALBUM, 1, 3);
        tapRow(units, 0, 0);
        waitFor(() -> playing(100101));
        assertTrue(playing(100101));
    }

    private static VoicePlayerActivity openPlayer() {
        return Robolectric.buildActivity(VoicePlayerActivity.class).setup().get();
    }

    /**
     * Idles first so that the pending fragment transaction that shows the sheet has run.
     */
    private static RecyclerView sheetList(VoicePlayerActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        RecyclerView list = sheet.getDialog().findViewById(R.id.rv_dialog_list);
        layout(list);
        return list;
    }

    @Test
    public void playerScreenPausesSeeksSkipsAndChangesSpeed() throws Exception {
        playFirstUnit();
        VoicePlayerActivity screen = openPlayer();

        // The same button toggles, so tapping it while playing pauses.
        screen.findViewById(R.id.tv_oper_play).performClick();
        waitFor(() -> !player().isPlayingState());
        assertFalse(player().isPlayingState());

        // while paused: the seek bar (in seconds) seeks to 30 s and reports the position to the
        // server; the 15 s buttons skip forward and back; play resumes from there
        SeekBar bar = screen.findViewById(R.id.sb_player);
        bar.setProgress(30);
        // setProgress alone does not seek; the seek happens when a drag ends, so that callback is
        // invoked by hand. Progress is in seconds: 30 gives 30,000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30_000, player().getCurrentPosition());
        // 15 s forward takes 30,000 ms to 45,000 ms.
        screen.findViewById(R.id.tv_oper_next_15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45_000, player().getCurrentPosition());
        // And back again to 30,000 ms.
        screen.findViewById(R.id.tv_oper_pre_15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30_000, player().getCurrentPosition());
        // Forward again to 45,000 ms, then play.
        screen.findViewById(R.id.tv_oper_next_15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_oper_play).performClick();
        // play goes on from the last jump, not from where the progress ticker was before the pause
        long at = player().getCurrentPosition();
        // Allows up to 5 s of playback between the resume and this reading.
        assertTrue("resumed at " + at, at >= 45_000 && at < 50_000);
        waitFor(() -> player().isPlayingState());
        assertTrue(player().isPlayingState());
        // Polled because the report is sent in the background.
        waitFor(() -> server.requests().toString().contains("updatePositionRecord"));
        assertTrue(server.requests().toString().contains("updatePositionRecord"));

        // Next and previous move through the album's playlist, from 100101 to 100102 and back.
        screen.findViewById(R.id.tv_oper_next).performClick();
        waitFor(() -> playing(100102));
        assertTrue(playing(100102));
        screen.findViewById(R.id.tv_oper_pre).performClick();
        waitFor(() -> playing(100101));
        assertTrue(playing(100101));

        // speed sheet: 1.5x is saved and used
        screen.findViewById(R.id.tv_player_voice_speed).performClick();
        RecyclerView speeds = sheetList(screen, "playerspeedsetting");
        // Seven speed choices, of which row 3 is 1.5x.
        assertEquals(7, speeds.getAdapter().getItemCount());
        tapRow(speeds, 3, R.id.tv_player_setting_name);
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is saved under player_speed and applied to the player at once.
        assertEquals(1.5f, PrefsCache.getFloat("player_speed", 1f), 0.001f);
        assertEquals(1.5f, player().getSpeed(), 0.001f);
    }

    @Test
    public void sleepTimerPausesAfterTheChosenMinutes() throws Exception {
        // A one-hour file, so playback cannot end by itself before the timer fires.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        playFirstUnit();
        VoicePlayerActivity screen = openPlayer();
        screen.findViewById(R.id.tv_player_clock).performClick();
        RecyclerView choices = sheetList(screen, "playerclocksetting");
        tapRow(choices, 1, R.id.tv_player_setting_name); // 10 minutes
        // idleFor moves the looper's clock and runs the timer's tasks without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue("still playing after 9 minutes", player().isPlayingState());
        // One more minute and a second passes the ten-minute mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse("paused after 10 minutes", player().isPlayingState());
    }

    @Test
    public void playlistSheetPlaysTheTappedRow() throws Exception {
        playFirstUnit();
        VoicePlayerActivity screen = openPlayer();
        screen.findViewById(R.id.tv_player_catalog).performClick();
        RecyclerView rows = sheetList(screen, "voicelist");
        // The sheet lists the three units of the current album.
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 2 is unit 100103.
        tapRow(rows, 2, R.id.ll_bookan_voice_item);
        waitFor(() -> playing(100103));
        assertTrue(playing(100103));
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        playFirstUnit();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playback posts the player notification under its fixed id.
        assertNotNull(shadowOf(notifications).getNotification(PlayerNotificationManager.MUSIC_NOTIFICATION_ID));

        // The broadcasts are limited to the app's package; play_pause toggles, so this one pauses.
        app.sendBroadcast(new Intent("music_play_pause").setPackage(app.getPackageName()));
        waitFor(() -> !player().isPlayingState());
        assertFalse(player().isPlayingState());
        // next and pre also leave the player playing, since playing() requires the playing state.
        app.sendBroadcast(new Intent("music_next").setPackage(app.getPackageName()));
        waitFor(() -> playing(100102));
        assertTrue(playing(100102));
        app.sendBroadcast(new Intent("music_pre").setPackage(app.getPackageName()));
        waitFor(() -> playing(100101));
        assertTrue(playing(100101));
        // close leaves the player not playing.
        app.sendBroadcast(new Intent("music_close").setPackage(app.getPackageName()));
        waitFor(() -> !player().isPlayingState());
        assertFalse(player().isPlayingState());
    }

    @Test
    public void aUnitResumesWhereItWasLeft() throws Exception {
        playFirstUnit();
        VoicePlayerActivity screen = openPlayer();
        SeekBar bar = screen.findViewById(R.id.sb_player);
        // 40 s into unit 100101.
        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // the progress ticker keeps the position of the unit
        waitFor(() -> SessionHelper.getLongPref("1_" + ALBUM + "_100101") >= 40_000);
        // The saved position sits under a key such as 1_101_100101, and coming back to the unit
        // must read it.
        screen.findViewById(R.id.tv_oper_next).performClick();
        waitFor(() -> playing(100102));
        screen.findViewById(R.id.tv_oper_pre).performClick();
        waitFor(() -> playing(100101));
        assertTrue(playing(100101));
        // Playback picks up at 40,000 ms or later, not from the start.
        assertTrue("resumed at " + player().getCurrentPosition(), player().getCurrentPosition() >= 40_000);
    }

    @Test
    public void aFinishedUnitIsFollowedByTheNext() throws Exception {
        // each audio file lasts 2 s: the first unit ends and the second starts by itself
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2_000, 0));
        // CopyOnWriteArrayList lets the callbacks append while the test reads the list.
        final java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Added before the tap, so the first unit's events are caught.
        player().addListener(new Recorder(events));
        RecyclerView units = openAlbum(ALBUM, 1, 3);
        tapRow(units, 0, 0);
        // Each round moves the looper clock by 500 ms, up to 100 s in all, until the 2 s track
        // reports completion.
        for (int i = 0; i < 200 && !events.contains("completed"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        waitFor(() -> events.contains("audio 100102"));
        // The first unit is set, starts and completes, and only then does 100102 follow.
        int completed = events.indexOf("completed");
        assertTrue(events.toString(), completed > events.indexOf("audio 100101"));
        assertTrue(events.toString(), events.indexOf("audio 100102") > events.indexOf("audio 100101"));
        assertTrue(events.toString(), events.indexOf("started") < completed);
    }

    /** Writes down what the player reports, in order. */
    private static class Recorder implements PlayerCallback {
        private final java.util.List<String> events;

        Recorder(java.util.List<String> events) {
            this.events = events;
        }

        @Override public void onCompletion() { events.add("completed"); }
        @Override public void onBufferingUpdate(int percent) { }
        @Override public void onAudioChanged(AudioInfo audioInfo) { if (audioInfo != null) events.add("audio " + audioInfo.getId()); }
        @Override public void onStateChanged(int playbackState) { }
        @Override public void onPlayerStop() { events.add("stopped"); }
        @Override public boolean onError(int errorCode, String message) { events.add("error " + errorCode); return false; }
        @Override public void onPlayerStart() { events.add("started"); }
        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onPlayerPause() { events.add("paused"); }
        @Override public void onProgress(long position) { }
        @Override public void onLoading() { events.add("loading"); }
    }

    /** The course page of album 401 (22 units, 20 a page), the first page of its catalog loaded. */
    private static IssueInfoActivity openCourse() throws InterruptedException {
        // Album type 4 with id 401, whose 22 units are served 20 to a page.
        AudioInfo album = new AudioInfo();
        album.setAlbum_type(4);
        BaseExtraInfo extra = new BaseExtraInfo();
        extra.setAlbum_id(401);
        album.setExtra(extra);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueInfoActivity.class)
                .putExtra("catalog_detail_issueinfo_moedl", album);
        org.robolectric.android.controller.ActivityController<IssueInfoActivity> controller =
                Robolectric.buildActivity(IssueInfoActivity.class, intent).setup();
        // Registered so that tearDown destroys the page.
        courses.add(controller);
        IssueInfoActivity page = controller.get();
        final RecyclerView catalog = page.findViewById(R.id.rv_catalog);
        // Only the first page is loaded at start.
        waitFor(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() == 20);
        assertEquals(20, catalog.getAdapter().getItemCount());
        return page;
    }

    @Test
    public void theServerPositionResumesOnPageTwoAndNextAndPreviousCrossPages() throws Exception {
        // another device listened to unit 3, then left unit 21 of the course, on page 2, at 300 s
        for (int[] record : new int[][]{{400103, 100}, {400121, 300}}) {
            RetrofitManager.getService().updateResRecord("uc/updatePositionRecord2", SessionHelper.getToken(),
                    SessionHelper.getInstanceId(), 12, 4, SessionHelper.mapSourceType(4), 401, 401, record[0], record[1])
                    .toBlocking().first();
        }
        IssueInfoActivity course = openCourse();
        // The page's play button resumes from the server's latest record.
        course.findViewById(R.id.tv_detail_play).performClick();
        waitFor(() -> playing(400121));
        assertTrue(playing(400121));
        // Unit 21 is on page 2, so the playlist holds that page: units 21 and 22.
        assertEquals(2, player().getPlaylist().size());
        // At least 295,000 ms, which is the 300 s record less a small margin.
        assertTrue("resumed at " + player().getCurrentPosition(), player().getCurrentPosition() >= 295_000);

        VoicePlayerActivity screen = openPlayer();
        // Previous from the first unit of page 2 crosses to unit 20, and the playlist becomes page
        // 1's twenty units.
        screen.findViewById(R.id.tv_oper_pre).performClick();
        waitFor(() -> playing(400120));
        assertTrue(playing(400120));
        assertEquals(20, player().getPlaylist().size());
        // Next from unit 20 goes back to page 2 and its two units.
        screen.findViewById(R.id.tv_oper_next).performClick();
        waitFor(() -> playing(400121));
        assertTrue(playing(400121));
        assertEquals(2, player().getPlaylist().size());
    }

    @Test
    public void playerScreenSubscribesUnsubscribesAndOpensTheAlbumPage() throws Exception {
        AudioInfo album = new AudioInfo();
        album.setAlbum_type(1);
        BaseExtraInfo extra = new BaseExtraInfo();
        extra.setAlbum_id(ALBUM);
        album.setExtra(extra);
        // Kept in a controller so the page can be destroyed later in the test.
        org.robolectric.android.controller.ActivityController<MagazineInfoActivity> albumPage = Robolectric.buildActivity(
                MagazineInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineInfoActivity.class)
                        .putExtra("catalog_detail_issueinfo_moedl", album)).setup();
        final RecyclerView units = albumPage.get().findViewById(R.id.rlv_news);
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 3);
        layout(units);
        tapRow(units, 0, 0);
        waitFor(() -> playing(100101));

        VoicePlayerActivity screen = openPlayer();
        final TextView subscribe = screen.findViewById(R.id.tv_player_subscribe);
        // The button shows the album's subscription state and flips on each tap once the server
        // has answered.
        assertEquals("订阅", subscribe.getText().toString());
        subscribe.performClick();
        waitFor(() -> "已订阅".equals(subscribe.getText().toString()));
        assertEquals("已订阅", subscribe.getText().toString());
        subscribe.performClick();
        waitFor(() -> "订阅".equals(subscribe.getText().toString()));
        assertEquals("订阅", subscribe.getText().toString());
        // Unsubscribing calls uc/browseDel.
        assertTrue(server.requests().toString().contains("uc/browseDel"));

        // with the album page still below, "detail" goes back to it; without, it opens the page
        screen.findViewById(R.id.iv_player_detail).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Once the album page is gone, a new player screen must open the page itself.
        albumPage.pause().stop().destroy();
        screen = openPlayer();
        screen.findViewById(R.id.iv_player_detail).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(MagazineInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The started page gets an AudioInfo extra for album 101.
        AudioInfo shown = detail.getParcelableExtra("catalog_detail_issueinfo_moedl");
        assertEquals(ALBUM, shown.getExtra().getAlbum_id());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageSheetLoadsPageTwoAndTheOperationsSheetDownloads() throws Exception {
        IssueInfoActivity course = openCourse();
        // The first catalog row is unit 400101.
        tapRow(course.findViewById(R.id.rv_catalog), 0, R.id.ll_bookan_voice_item);
        waitFor(() -> playing(400101));
        VoicePlayerActivity screen = openPlayer();
        screen.findViewById(R.id.tv_player_catalog).performClick();
        final RecyclerView rows = sheetList(screen, "voicelist");
        // The playlist sheet shows page 1, with twenty rows.
        assertEquals(20, rows.getAdapter().getItemCount());
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("voicelist");
        RecyclerView pages = sheet.getDialog().findViewById(R.id.rv_dialog_page);
        layout(pages);
        // 22 units at 20 a page give 2 pages.
        assertEquals(2, pages.getAdapter().getItemCount());
        // Tapping page 2 reloads the rows.
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 of page 2 is unit 400122.
        tapRow(rows, 1, R.id.ll_bookan_voice_item);
        waitFor(() -> playing(400122));
        assertTrue(playing(400122));

        // the operations sheet of a row builds only its download entry, which asks first on a mobile network
        RecyclerView opers = operations(sheet, rows);
        assertEquals(1, opers.getAdapter().getItemCount());
        tapRow(opers, 0, R.id.ll_bookan_voice_item);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the question, and it is showing.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
    }

    /** Opens the operations sheet of the first row of the playlist sheet and returns its list. */
    private static RecyclerView operations(DialogFragment sheet, RecyclerView rows) {
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_bookan_voice_oper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment oper = (DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("VoiceListOperBottomDialog");
        assertNotNull(oper);
        RecyclerView list = oper.getDialog().findViewById(R.id.rv_dialog_list);
        layout(list);
        return list;
    }

    @Test
    public void mediaKeysFocusLossAndUnpluggedHeadphonesPauseAndListeningIsReported() throws Exception {
        // a one-minute clock that the test moves by hand, for the listening reports
        final rx.schedulers.TestScheduler clock = new rx.schedulers.TestScheduler();
        rx.plugins.RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        playFirstUnit();
        Context app = RuntimeEnvironment.getApplication();

        // pressMediaKey goes through the media session callback, as a hardware key would.
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitFor(() -> !player().isPlayingState());
        assertFalse(player().isPlayingState());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitFor(() -> player().isPlayingState());
        assertTrue(player().isPlayingState());

        // a call takes the audio focus for a while, then gives it back
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener the player passed with its last focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses and a regain resumes, both at once, with no waiting.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlayingState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlayingState());

        // a minute of listening is reported, then the headphones are unplugged
        clock.advanceTimeBy(60, java.util.concurrent.TimeUnit.SECONDS);
        // The broadcast the system sends when audio output leaves the headphones; the player
        // pauses on it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> !player().isPlayingState());
        assertFalse(player().isPlayingState());

        // the play reports (aId 1006) of unit 100101 reach the log host: start, pause, the minute
        waitFor(() -> plays(server).size() >= 6);
        java.util.List<String> plays = plays(server);
        // One report carries vId=0 with a 60 s duration; two others carry vId=6006, with types 4
        // and 1.
        assertTrue(plays.toString(), plays.stream().anyMatch(l -> l.contains("vId=0") && l.contains("\"duration\":60")));
        assertTrue(plays.toString(), plays.stream().anyMatch(l -> l.contains("vId=6006") && l.contains("\"type\":4")));
        assertTrue(plays.toString(), plays.stream().anyMatch(l -> l.contains("vId=6006") && l.contains("\"type\":1")));
    }

    /** What the system does with a media key: hands it to the callback of the active media session. */
    private static void pressMediaKey(int keyCode) throws Exception {
        // Walks from the player's MediaSessionCompat to the framework MediaSession, then to its
        // callback holder's mCallback, the MediaSession.Callback that gets media buttons. It then
        // calls onMediaButtonEvent on it with a key-down event.
        Field sessionField = BookanVoicePlayer.class.getDeclaredField("mediaSession");
        sessionField.setAccessible(true);
        Object session = ((android.support.v4.media.session.MediaSessionCompat) sessionField.get(player())).getMediaSession();
        Field handlerField = android.media.session.MediaSession.class.getDeclaredField("mCallback");
        handlerField.setAccessible(true);
        Object handler = handlerField.get(session);
        Field callbackField = handler.getClass().getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ((android.media.session.MediaSession.Callback) callbackField.get(handler)).onMediaButtonEvent(
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    /**
     * Keeps only the play reports, aId=1006, for unit 100101.
     */
    private static java.util.List<String> plays(StubServer server) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String line : server.logLines()) {
            if (line.contains("aId=1006") && line.contains("issueId=100101")) out.add(line);
        }
        return out;
    }

    @Test
    public void aGuestMayPlayOnlyTheTrialUnits() throws Exception {
        // A guest, with loginType 0.
        SessionHelper.loginType = 0;
        RecyclerView units = openAlbum(401, 4, 22);
        // The row at index trialCount is the first one past the trial, so it is refused with a
        // toast and nothing plays.
        tapRow(units, SessionHelper.trialCount, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您暂未登录，只能试听前" + SessionHelper.trialCount + "集！", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, currentId());

        // The first row is within the trial and plays.
        tapRow(units, 0, 0);
        waitFor(() -> playing(400101));
        assertTrue(playing(400101));
    }
}
