// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry):
// only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** A view shown below the content while loading more. */
public interface RefreshFooter {
}
