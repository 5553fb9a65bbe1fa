/*
 * Opens SmallTicketAcitivity for a tapped daybook row, passing the string form of the button's tag
 * (set by DaybookAdapter to the row's LOGNO) under the extra key "logoNo".
 */
package com.elrivan.smart.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.activity.SmallTicketAcitivity;

final class DaybookClickListener implements View.OnClickListener {

    final DaybookAdapter adapter;

    DaybookClickListener(DaybookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        String logNo = view.getTag().toString();

        Intent intent = new Intent();
        intent.setClass(this.adapter.activity, SmallTicketAcitivity.class);

        Bundle bundle = new Bundle();
        // The key is spelled "logoNo", and the started activity finds the value only under that
        // exact string.
        bundle.putString("logoNo", logNo);

        intent.putExtras(bundle);

        this.adapter.activity.startActivity(intent);

    }

}
