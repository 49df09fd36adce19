/*
 * Runnable that captures an activity, a list view and a list, then forwards them to
 * Andr6Activity.access$200 when it is run.
 */
package com.jalrorel.game.protoxide;

import android.widget.ListView;

import java.util.ArrayList;

class Andr6Activity$13
        implements Runnable {
    final Andr6Activity activity;
    final ListView listView;
    final ArrayList list;

    Andr6Activity$13(Andr6Activity activity, ListView listView, ArrayList list) {
        this.activity = activity;
        this.listView = listView;
        this.list = list;
    }

    /**
     * Each run repeats the same call with the same captured objects, since all three fields are
     * final.
     */
    public void run() {
        Andr6Activity.access$200(this.activity, this.listView, this.list);
    }
}
