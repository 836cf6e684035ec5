/*
 * Lets a caller handle a newly found version instead of the built-in upgrade dialog.
 */
package cn.com.teldadex.voice.manager;

public interface UpgradeCallback
{
	public void onUpgradeAvailable();
}
