package cn.com.teldadex.voice.ui.activity;

/**
 * The page a message links to (extra "url_web"): the app's common web page, titled by the page.
 */
public class MessageGoAheadActivity extends IssueInfoCommonActivity {
}
