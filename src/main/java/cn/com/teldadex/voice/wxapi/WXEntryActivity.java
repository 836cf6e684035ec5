/*
 * Subclasses the Umeng WeChat callback activity and adds no behaviour of its own.
 */
package cn.com.teldadex.voice.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
