// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry):
// only the members this app calls.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** The refresh indicator: a spinner tinted with the first scheme colour. */
public class MaterialHeader extends ProgressBar implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MaterialHeader setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            // Only colors[0] tints the spinner here; the library's header cycles through all
            // scheme colours.
            setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
        return this;
    }
}
