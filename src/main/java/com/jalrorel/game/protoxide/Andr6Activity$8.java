/*
 * Click listener that starts a purchase flow for the item last selected in the activity. When
 * access$100 yields an item, it passes the number 3, the fixed package name, the item's productId
 * and type, and a fixed string to dvwaa_2.setInfo. It then launches BillingActivity_ for a result
 * with request code 0.
 */
package com.jalrorel.game.protoxide;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

class Andr6Activity$8
        implements View.OnClickListener {
    final Andr6Activity activity;

    Andr6Activity$8(Andr6Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // With no item selected the click does nothing, so the selection has to be made first.
        if (Andr6Activity.access$100(this.activity) != null) {
            Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
            dvwaa_2.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei", Andr6Activity.access$100(this.activity).productId, Andr6Activity.access$100(this.activity).type, "d3v3l0p3r");
            StartActivity.startActivityForResult(this.activity, intent, 0);
        }
    }
}
