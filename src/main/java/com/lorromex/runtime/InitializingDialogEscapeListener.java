/*
 * Cancels the InitializingDialog it was built with on every action event it receives.
 */
package com.lorromex.runtime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InitializingDialogEscapeListener implements ActionListener {
    final InitializingDialog dialog;

    InitializingDialogEscapeListener(InitializingDialog dialog) {
        this.dialog=dialog;
    }
    
    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }
}
