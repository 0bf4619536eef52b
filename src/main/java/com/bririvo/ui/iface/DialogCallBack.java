package com.bririvo.ui.iface;

/**
 * Results of the dialogs UtilsActivity shows.
 */
public interface DialogCallBack {

    /**
     * One callback for both buttons; ok tells which was pressed.
     */
    interface Confirm {
        /** ok is true for the 确定 button, false for 取消 */
        void buttonClick(boolean ok);
    }

    interface AlertMessage {
        void okButtonClicked();
    }

    /** a prompt with an input field */
    interface Prompt {
    }
}
