/*
 * Immutable event carrying one int, which is set once in the constructor and never changed.
 */
package cn.com.teldadex.voice.model.event;

/**
 * 首页切换到 type 对应的栏目（网页或播放页要求跳转时发出）。
 */
public class ShiftUiModel {
    private int type;

    public ShiftUiModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
