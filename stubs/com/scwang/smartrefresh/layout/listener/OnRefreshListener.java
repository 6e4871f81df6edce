// Stand-in for the SmartRefreshLayout library's OnRefreshListener (not served by any registry here).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** Called when the user pulls the layout down. */
    void onRefresh(RefreshLayout refreshLayout);
}
