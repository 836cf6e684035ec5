/*
 * Holds the answer parsed for validateResource and validateAlbum.
 */
package cn.com.teldadex.resvalidatelib.model;

public class ValidModel {

    private int valid;

    public boolean isValid() {
        // Only exactly 1 counts as valid, and an absent key leaves 0.
        return valid == 1;
    }
}
