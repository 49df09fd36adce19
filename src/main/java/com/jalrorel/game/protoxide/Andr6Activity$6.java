/*
 * Click listener that, on each click, queues a background task asking the activity to retrieve SKU
 * details for a fixed package name into the captured list view.
 */
package com.jalrorel.game.protoxide;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class Andr6Activity$6
        implements View.OnClickListener {
    final Andr6Activity activity;
    final ListView listView;

    Andr6Activity$6(Andr6Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public void onClick(View v) {
        // retriveSkuDetails runs on AsyncTask's executor, off the UI thread, so any change it
        // makes to listView must itself be posted to the UI thread.
        AsyncTask.execute(new Runnable() {
            public void run() {
                Andr6Activity$6.this.activity.retriveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei", Andr6Activity$6.this.listView);
            }
        });
    }
}
