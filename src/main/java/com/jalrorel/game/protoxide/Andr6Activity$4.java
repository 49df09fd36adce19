/*
 * Click listener that moves auth work off the UI thread: each click queues a task that calls
 * dvwaa_2.doAuthActions with the value access$000 returns for the owning activity.
 */
package com.jalrorel.game.protoxide;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

class Andr6Activity$4
        implements View.OnClickListener {
    final Andr6Activity activity;

    Andr6Activity$4(Andr6Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The static AsyncTask.execute queues the task on the shared serial executor, so the click
        // returns at once. Any exception from the call is swallowed and nothing is reported back.
        AsyncTask.execute(new Runnable() {
            public void run() {
                try {
                    dvwaa_2.doAuthActions(Andr6Activity.access$000(Andr6Activity$4.this.activity));
                    return;
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }
}
