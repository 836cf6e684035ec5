/*
 * Public-field holder for an int id, a from string and an AudioInfo list.
 */
package cn.com.teldadex.voice.model;

import cn.com.teldadex.voice.model.v2.AudioInfo;

import java.util.List;

public class WebPlayModel {
    public int id;
    public String from;
    public List<AudioInfo> list;
}
