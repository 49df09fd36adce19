/*
 * Click listener tied to one activity that calls that activity's manageSubs method on every click
 * of its view.
 */
package com.jalrorel.game.protoxide;

import android.view.View;

class Andr6Activity$10
        implements View.OnClickListener {
    final Andr6Activity activity;

    Andr6Activity$10(Andr6Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.manageSubs();
    }
}
