/*
 * Read-only holder: key has no setter, so only reflective field access fills it.
 */
package cn.com.teldadex.voice.model;

/**
 * The key the server returns for a registration.
 */
public class RegisterKey {
    private String key;

    public RegisterKey() {
    }

    public String getKey() {
        return key;
    }
}
