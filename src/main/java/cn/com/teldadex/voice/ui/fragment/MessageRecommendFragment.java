/*
 * Supplies recommendMessages as this tab's list; the field is public and is filled in place, and
 * refresh must be called afterwards for the view to show it.
 */
package cn.com.teldadex.voice.ui.fragment;

import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.voice.model.MessageModel;

/**
 * The recommendations tab of the message centre: messages of type 2.
 */
public class MessageRecommendFragment extends MessageListFragment {

    public List<MessageModel> recommendMessages = new ArrayList<>();

    @Override
    List<MessageModel> getMessages() {
        return recommendMessages;
    }
}
