/*
 * Item click listener that marks the tapped row as selected and stores the adapter item at that
 * position in the activity through Andr6Activity.access$102.
 */
package com.jalrorel.game.protoxide;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class Andr6Activity$5
        implements AdapterView.OnItemClickListener {
    final Andr6Activity activity;

    Andr6Activity$5(Andr6Activity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The cast requires the adapter to hold SkuDetail items. Any other item type throws
        // ClassCastException here.
        Andr6Activity.access$102(this.activity, (SkuDetail) parent.getItemAtPosition(position));
    }
}
