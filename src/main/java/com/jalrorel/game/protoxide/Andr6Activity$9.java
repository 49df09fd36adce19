/*
 * Click listener that consumes the selected item in the background. When access$100 yields a
 * selection, a task on AsyncTask's executor passes the fixed package name, that item's title and
 * productId, and the list view to consumePurchase.
 */
package com.jalrorel.game.protoxide;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class Andr6Activity$9
        implements View.OnClickListener {
    final Andr6Activity activity;
    final ListView listView;

    Andr6Activity$9(Andr6Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public void onClick(View v) {
        if (Andr6Activity.access$100(this.activity) != null) {
            AsyncTask.execute(new Runnable() {
                public void run() {
                    // access$100 is read again inside the task, so the item consumed is whichever
                    // one is selected when the task runs.
                    Andr6Activity$9.this.activity.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", Andr6Activity.access$100(Andr6Activity$9.this.activity).title, Andr6Activity.access$100(Andr6Activity$9.this.activity).productId, Andr6Activity$9.this.listView);
                }
            });
        }
    }
}
