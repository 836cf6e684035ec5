/*
 * Player event payload whose constructor stamps the moment of creation and signs it. One clock
 * reading yields both a seconds count and a minute-precision time string. FileHashUtils then
 * hashes the device id, user id, a key, the seconds and the duration into sign.
 */
package com.aliyun.v5.model.remark;

import cn.com.teldadex.voice.util.FileHashUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 播放器相关日志 上报对象
 *
 */
public class PlayerRemark extends Remark {
    private int type; //播放事件类型
    private long now_time; //当前时间戳（second）
    private String dtime; //当前时间（精确到分钟）
    private int duration; //播放时长
    private String speed; //播放语速

    private String sign; //校验码 -- 设备id＋用户id＋密钥＋当前时间戳＋播放时长

    private int resource_type; //资源类型
    private int resource_id;   //专辑或电台id
    private int issue_id;      //期id
    private int article_id;    //文章 id
    private int announcer_type; //发声人类型
    private int is_radio;       // 是否是电台  0自有   1 电台
    private int album_type;   //资源状态

    public PlayerRemark(int deviceId, int userId, int type, int duration, String speed,
                        int resource_type, int resource_id, int issue_id, int article_id,
                        int announcer_type, int is_radio, int album_type) {

        // A single clock read feeds both time fields so they agree; for example, 12345678 ms
        // stores now_time 12345.
        long now_time = System.currentTimeMillis();
        String dtime = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(now_time));

        this.type = type;
        this.now_time = now_time / 1000;
        this.dtime = dtime;
        this.duration = duration;
        this.speed = speed;

        // The leading "" forces string joining, so deviceId 12 and userId 34 give "1234" rather
        // than 46. The seconds value is signed, not the milliseconds, so it matches now_time.
        String unH = "" + deviceId + userId + "YOUR_SIGN_KEY" + this.now_time + this.duration;
        String hash = FileHashUtils.hash(unH);
        this.sign = hash;

        this.resource_type = resource_type;
        this.resource_id = resource_id;
        this.issue_id = issue_id;
        this.article_id = article_id;
        this.announcer_type = announcer_type;
        this.is_radio = is_radio;
        this.album_type = album_type;
    }

}
