/*
 * Read-only int holder; without a setter, result stays 0 unless filled reflectively.
 */
package cn.com.teldadex.voice.model;

/**
 * A bare result flag; 1 means success.
 */
public class Result {
    private int result;

    public Result() {
    }

    public int getResult() {
        return result;
    }
}
