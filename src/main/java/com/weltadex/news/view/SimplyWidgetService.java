/*
 * Serves collection widgets by handing each adapter request a SimplyRemoteViewsFactory built from
 * the application context and the request intent.
 */
package com.weltadex.news.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SimplyWidgetService extends RemoteViewsService {

    /**
     * Extra key a provider puts into the adapter intent to name its collection view, as the stack
     * widget does with stack_view.
     */
    public final static String EXTRA_ADAPTER_VIEW_ID = "com.weltadex.news.view.ADAPTER_VIEW_ID";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new SimplyRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
