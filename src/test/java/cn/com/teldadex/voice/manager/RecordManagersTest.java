/*
 * Exercises DownloadRecordManager and PlayerRecordManager on Robolectric's database, using
 * AudioInfo values built from JSON. Download records are kept per audio, so saving progress again
 * replaces the row instead of adding one. Counts and queries filter by album type, resource id and
 * finished state. The playlist is written in the background, so the test polls until its rows
 * appear. Saved rows belong to whichever user SessionHelper holds, which is why setUp clears the
 * session.
 */
package cn.com.teldadex.voice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.PlayerBookanVoiceModel;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class RecordManagersTest {
    /**
     * Every audio shares album type 1, resource 30, issue 300 and album 5, so all of them fall in
     * one group; only id, title and file differ.
     */
    private static AudioInfo audio(int id) {
        return GsonUtil.fromJsonClass("{\"id\":" + id + ",\"title\":\"第" + id + "集\",\"file\":\"http://files.example/a" + id
                + ".mp3\",\"album_type\":1,\"refer\":{\"resource_id\":30,\"issue_id\":300,\"resource_type\":1},"
                + "\"extra\":{\"album_id\":5,\"issue_name\":\"第3期\",\"resource_name\":\"读者\"}}", AudioInfo.class);
    }

    @Before
    public void setUp() {
        SessionHelper.clearSession();
    }

    @Test
    public void downloadRecordsAreReplacedPerFileAndCountedWhenDone() {
        DownloadRecordManager records = DownloadRecordManager.getInstance();
        // Progress 0 stores two unfinished records.
        records.saveDownloadProgress(audio(1), 0);
        records.saveDownloadProgress(audio(2), 0);
        // With true the count takes unfinished records, with false finished ones: 2 and 0 here.
        assertEquals(2, records.countDownloaded(1, 30, true));
        assertEquals(0, records.countDownloaded(1, 30, false));

        // Saving audio 1 at 100 replaces its row, so the total stays 2 and exactly one record is
        // now finished.
        records.saveDownloadProgress(audio(1), 100);
        List<DownloadBookanVoiceModel> done = records.queryDownloads(1, 30, false);
        assertEquals(1, done.size());
        assertEquals("第1集", done.get(0).getTitle());
        assertEquals("第3期", done.get(0).getIssue_name());
        assertEquals(2, records.getAllDownloads().size());

        // Deleting the finished record leaves only audio 2.
        records.deleteDownload(done.get(0));
        assertEquals(1, records.getAllDownloads().size());

        // issue 21 with audio 5 and issue 2 with audio 15 download into folders of their own
        AudioInfo a = audio(5), b = audio(15);
        a.getRefer().setIssue_id(21);
        b.getRefer().setIssue_id(2);
        // Joined without a separator, 21 with 5 and 2 with 15 both read 215, yet the two paths
        // must still differ.
        assertNotEquals(SessionHelper.buildAudioFilePath(a), SessionHelper.buildAudioFilePath(b));
    }

    /**
     * Polls up to 500 times, 20 ms apart, running main-looper tasks each round. It returns without
     * failing when time runs out, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void playlistIsStoredForTheUserAndReadBack() throws Exception {
        final PlayerRecordManager players = PlayerRecordManager.getInstance();
        // Saved with no user signed in, so these three rows form the anonymous list.
        players.savePlayerList(Arrays.asList(audio(1), audio(2), audio(3)), new BookanVoicePageInfoModel());
        waitFor(() -> players.queryLocalPlayerList().size() == 3);
        List<PlayerBookanVoiceModel> list = players.queryLocalPlayerList();
        assertEquals(3, list.size());
        assertEquals("第2集", list.get(1).getTitle());

        // a signed-in reader's own list replaces only that reader's rows
        SessionHelper.saveInstance(GsonUtil.fromJsonClass("{\"token\":\"tok-1\",\"userInfo\":{\"userId\":7}}", InstanceModel.class));
        // With user 7 signed in, the single audio is stored under that user, and the three
        // anonymous rows stay in place.
        players.savePlayerList(Arrays.asList(audio(4)), new BookanVoicePageInfoModel());
        waitFor(() -> players.getUserCount() == 1);
        assertEquals(1, players.getUserCount());
        // Once the session is cleared, the query returns the anonymous list again.
        SessionHelper.clearSession();
        assertEquals(3, players.queryLocalPlayerList().size());
    }
}
