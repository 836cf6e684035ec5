/*
 * Supplies EventBus with a prebuilt table of which UI classes handle which event types, so
 * registration can read handler metadata from this table instead of scanning each class. The
 * static initializer fills one shared map, keyed by subscriber class, through putIndex, and
 * getSubscriberInfo serves lookups from it afterwards. Each entry gives a handler method name, the
 * event class it takes, the delivery thread mode and, where set, priority and sticky flags. The
 * map is written only during class initialization and only read after that.
 */
package voice.index;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Subscriber index that maps each subscriber class to its event handler methods.
 */
public class VoiceEventIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the subscriber's own class object, so a lookup matches only that exact class; a
     * subclass of a listed activity or fragment finds nothing here under its own key.
     */
    private static final Map<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // This assignment must come before every putIndex call below, because putIndex writes
        // straight into this field and would hit null otherwise.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo>();

        // Each SimpleSubscriberInfo pairs a subscriber class with its handlers; the true argument
        // is the superclass-check flag, set the same way for every entry here. A
        // SubscriberMethodInfo built with three arguments gets priority 0 and is not sticky, and
        // MAIN delivers on the Android main thread, so those handlers may touch views. Several
        // entries named onMessageEvent on one class are overloads told apart only by the event
        // parameter type, so each name and event class pair must match a real method on the
        // subscriber.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.DownloadedFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.AudioChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.DownloadedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.VoiceListActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.AudioChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.DownloadedSecFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.AudioChangedEvent.class, ThreadMode.MAIN),
        }));

        // Several login and registration screens below subscribe to the same success events, so
        // one posted LoginSuccessEvent reaches every one of them that is registered at that
        // moment.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.LoginActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.RegisterSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.MagTextActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.SubscribeActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.BrowseDownloadsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.BindPhoneActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.FavoriteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        // This entry and the BookanVoiceMainFragment one use their own handler names with event
        // types from the model.event package; renaming such a method means changing the string
        // here too, since the lookup goes by name.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.BookanVoiceNewsNativeFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("PlayEvent", cn.com.teldadex.voice.model.event.PlayEventModel.class, ThreadMode.MAIN),
        }));

        // FinishActivityEvent is also handled by UserDataV2Activity and MainActivity, so one post
        // reaches each of these that is currently registered.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.ResetOrgActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.FinishActivityEvent.class, ThreadMode.MAIN),
        }));

        // Four overloads on one fragment, each keyed by a distinct event class. When EventBus
        // finds an entry for a class in this index it uses the listed handlers for it, so adding a
        // handler to the fragment needs a matching line here or it will not be called.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.MagazineCatalogFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.AudioChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.MagazineCatalogEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CatalogLoadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CatalogEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.DownloadActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.BrowseDownloadsEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.FollowAnchorActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.BrowseDownloadsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.BookanVoiceMainFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("changeUi", cn.com.teldadex.voice.model.event.ChangeUiModel.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("shiftUi", cn.com.teldadex.voice.model.event.ShiftUiModel.class, ThreadMode.MAIN),
        }));

        // The five-argument form sets priority 0 and sticky true: when this activity registers,
        // EventBus hands it the latest CatalogEvent2 and IssueSwitchEvent that were sent with
        // postSticky, even if they were posted before the activity existed. The non-sticky types
        // here reach it only if posted while it is registered.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.CourseIssueInfoActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.CatalogLoadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CatalogEvent2.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMessageEvent", events.IssueSwitchEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        // Same handlers as the CourseIssueInfoActivity entry plus CategoryEvent, which here is not
        // sticky, unlike the CategoryEvent handlers of the two detail fragments.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.IssueInfoActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.CatalogLoadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CategoryEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CatalogEvent2.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMessageEvent", events.IssueSwitchEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.DownloadSecActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.BrowseDownloadsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.RegistActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.RegisterSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.BrowseActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.BrowseDownloadsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.ComplainFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.ComplainEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.OtherOrgLoginOneActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.ResetUserDataActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.UserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.UserDataV2Activity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.UserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.FinishActivityEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.OtherOrgLoginSecActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.AccountFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.UserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.AvatarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.AccountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.AccountStateEvent.class, ThreadMode.MAIN),
        }));

        // The only handler in the table off the main thread: BACKGROUND runs it on the posting
        // thread when that is not the main thread, and otherwise on an EventBus background thread,
        // so it must not touch views directly. It is also sticky, so the last sticky
        // AudioChangedEvent arrives right after registration, while DownloadDeletedEvent still
        // comes on the main thread.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.DownloadingFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.AudioChangedEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onMessageEvent", events.DownloadDeletedEvent.class, ThreadMode.MAIN),
        }));

        // Sticky with the handler name onCategateEvent, so a CategoryEvent sent with postSticky
        // before this fragment registers is still delivered once it registers.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.IssueDetailFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onCategateEvent", events.CategoryEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.IatSearchActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.CollectionChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.widget.VoiceListBottomDialogFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.AudioChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.VoiceListEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.ForgetPwdActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        // The largest entry, with seven overloads; UnreadCountEvent comes from the
        // cn.com.teldadex.voice.event package rather than the events package used by the others.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.MainActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.BrowseDownloadsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.DownloadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.RegisterSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.CloseActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", events.FinishActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", cn.com.teldadex.voice.event.UnreadCountEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.fragment.CourseIssueDetailFragment.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onCategateEvent", events.CategoryEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.RegistSecActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.RegisterSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(cn.com.teldadex.voice.ui.activity.ResetPhoneActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onMessageEvent", events.UserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Takes the key from the info itself, so key and value always agree. Because HashMap.put
     * replaces, a second entry for the same class would drop the first one's handlers rather than
     * merge them, so all handlers of a class belong in one SimpleSubscriberInfo.
     */
    private static void putIndex(org.greenrobot.eventbus.meta.SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this with a subscriber class when it looks up that class's handlers during
     * registration.
     */
    @Override
    public org.greenrobot.eventbus.meta.SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A plain hash lookup with no hierarchy walk of its own; for example, a subclass of
        // MainActivity gets no entry from this call.
        org.greenrobot.eventbus.meta.SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // A null means this index has no entry for that exact class, and EventBus then finds
            // that class's handlers by reflection instead.
            return null;
        }
    }
}
