// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry):
// only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
