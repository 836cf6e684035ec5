/*
 * Declares an empty public final class with no fields or methods.
 */
package cn.com.teldadex.voice.ui.fragment;

public final class FragmentPlaceholder {
}
