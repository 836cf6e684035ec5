/*
 * Immutable play request holding an id, an index and an auto-play flag; the constructor takes id
 * first, unlike the field order.
 */
package cn.com.teldadex.voice.model.event;

public class PlayEventModel {

    private int play_index;
    private boolean play_auto;
    private int id;

    public PlayEventModel(int id, int play_index, boolean play_auto) {
        this.play_index = play_index;
        this.play_auto = play_auto;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getPlay_index() {
        return play_index;
    }



    public boolean isPlay_auto() {
        return play_auto;
    }
}
