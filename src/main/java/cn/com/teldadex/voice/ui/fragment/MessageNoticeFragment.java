/*
 * Supplies noticeMessages as this tab's list; the field is public and mutable, so filling it in
 * place and then calling refresh updates the view.
 */
package cn.com.teldadex.voice.ui.fragment;

import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.voice.model.MessageModel;

/**
 * The notices tab of the message centre: messages of type 1.
 */
public class MessageNoticeFragment extends MessageListFragment {

    public List<MessageModel> noticeMessages = new ArrayList<>();

    @Override
    List<MessageModel> getMessages() {
        return noticeMessages;
    }
}
