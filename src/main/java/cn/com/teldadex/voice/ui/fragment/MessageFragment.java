package cn.com.teldadex.voice.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.util.MessageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits cached messages into two type groups for the tabbed message view.
 */
public class MessageFragment extends BookanVoiceBaseFragment {

    private ViewPager viewPager;
    public TabLayout tabLayout;

    private ArrayList<MessageModel> allMessages = new ArrayList<>();
    private ArrayList<MessageModel> typeOneMessages = new ArrayList<>();
    private ArrayList<MessageModel> typeTwoMessages = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initViews() {

    }


    private void setupListeners() {

    }


    public void loadMessages() {
        List<MessageModel> models = MessageCache.loadMessages();
        // If the cache is null or empty, the old type lists are kept, so allMessages is rebuilt
        // from the previous load.
        if (models != null && models.size() > 0) {
            typeOneMessages.clear();
            typeTwoMessages.clear();
            for (MessageModel model : models) {
                // Messages marked deleted and those of any type other than 1 or 2 are dropped.
                if (model.isDelete == 0 && model.type == 1) {
                    typeOneMessages.add(model);
                } else if (model.isDelete == 0 && model.type == 2) {
                    typeTwoMessages.add(model);
                }
            }
        }
        allMessages.clear();
        // Type 2 messages come before type 1, each keeping its cache order.
        allMessages.addAll(typeTwoMessages);
        allMessages.addAll(typeOneMessages);
    }


    @Override
    public void initData() {


    }

    @Override
    public void initAdapters() {

    }
}
