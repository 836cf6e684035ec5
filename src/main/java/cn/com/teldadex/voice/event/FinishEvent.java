package cn.com.teldadex.voice.event;

/**
 * 关闭当前页面（浏览、订阅页完成后）。
 */
public class FinishEvent {
}
