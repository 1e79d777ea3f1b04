/*
 * Whichever button is clicked in the dialog, calls the service's redirectToDeviceAdmin. The button
 * index is ignored.
 */
package cn.torlevia.lovinggesture;

import android.content.DialogInterface;

class ServiceDialogListener implements DialogInterface.OnClickListener {
    final FloatingBallService service;

    ServiceDialogListener(FloatingBallService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.redirectToDeviceAdmin();
    }
}
