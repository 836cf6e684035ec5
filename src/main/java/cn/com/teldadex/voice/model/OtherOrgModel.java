/*
 * Exposes instanceId and instanceName through getters only, with no setters, so this class itself
 * never changes them after construction.
 */
package cn.com.teldadex.voice.model;

import java.io.Serializable;

/**
 * An institution offered by the "other institution" login; passed in a Bundle as Serializable.
 */
public class OtherOrgModel implements Serializable {
    private int instanceId;
    private String instanceName;

    public OtherOrgModel() {
    }

    public int getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }
}
