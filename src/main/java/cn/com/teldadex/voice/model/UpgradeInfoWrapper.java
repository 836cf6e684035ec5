/*
 * Holds an UpgradeInfo together with an int isTest flag, both exposed through plain getters and
 * setters.
 */
package cn.com.teldadex.voice.model;

public class UpgradeInfoWrapper {

    private int isTest;
    private UpgradeInfo upgradeInfo;

    public int getIsTest() {
        return isTest;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
