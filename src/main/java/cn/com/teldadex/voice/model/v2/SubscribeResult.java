/*
 * A plain bean holding a record id and a record token as strings; both stay null until their
 * setters are called.
 */
package cn.com.teldadex.voice.model.v2;

public class SubscribeResult {
    private String record_id;
    private String record_token;

    public String getRecord_id() {
        return record_id;
    }

    public String getRecord_token() {
        return record_token;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public void setRecord_token(String record_token) {
        this.record_token = record_token;
    }
}
