/*
 * A FileProvider subclass that adds no behaviour, inheriting everything unchanged.
 */
package cn.com.teldadex.voice.provider;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
