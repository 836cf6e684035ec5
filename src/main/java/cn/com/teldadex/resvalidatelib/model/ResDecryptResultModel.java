/*
 * Holds the data that ResourceApi.decrypt returns for a share token, filled by Gson from the
 * response's data object with field names used as JSON keys. Without annotations, album_id,
 * album_type and audio_id match snake_case keys, and the other fields match camelCase keys. The
 * getters and setters only read and write fields, with no checks.
 */
package cn.com.teldadex.resvalidatelib.model;

public class ResDecryptResultModel {

    /**
     * String fields stay null when the JSON lacks their key.
     */
    private String appInstanceId;
    private String wkInstanceId;
    private String deviceId;
    private String resourceType;
    private String resourceId;
    private String issueId;
    private String readerType;
    private String type;
    private String pageInfo;

    /**
     * Int fields stay 0 when their key is absent, so a sent 0 cannot be told apart from a missing
     * value.
     */
    private int expiredAt;
    private int needLogin;
    private int album_id;
    private int album_type;
    private int audio_id;
    /**
     * instanceId is separate from appInstanceId and wkInstanceId, and each of them comes from its
     * own key.
     */
    private String instanceId;
    private String productId;

    public int getAlbum_id() {
        return album_id;
    }

    public int getAlbum_type() {
        return album_type;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public int getAudio_id() {
        return audio_id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getExpiredAt() {
        return expiredAt;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getIssueId() {
        return issueId;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getReaderType() {
        return readerType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getType() {
        return type;
    }

    public String getWkInstanceId() {
        return wkInstanceId;
    }

    /**
     * Setters let code build or change a model by hand. Gson writes the fields directly rather
     * than through them.
     */
    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setAlbum_type(int album_type) {
        this.album_type = album_type;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpiredAt(int expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReaderType(String readerType) {
        this.readerType = readerType;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWkInstanceId(String wkInstanceId) {
        this.wkInstanceId = wkInstanceId;
    }
}
