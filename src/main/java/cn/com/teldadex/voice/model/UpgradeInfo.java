/*
 * Read-only holder with no setters, so all four fields are filled reflectively and stay 0 or null
 * when absent. Comparing version against the installed app and acting on upgradeFlag happen
 * outside this class.
 */
package cn.com.teldadex.voice.model;

/**
 * Upgrade information from the server: the newest version code, whether upgrading is forced, the
 * download url and the release notes.
 */
public class UpgradeInfo {
    private int version;
    private int upgradeFlag;
    private String url;
    private String notes;

    public UpgradeInfo() {
    }

    public int getVersion() {
        return version;
    }

    public int getUpgradeFlag() {
        return upgradeFlag;
    }

    public String getUrl() {
        return url;
    }

    public String getNotes() {
        return notes;
    }
}
