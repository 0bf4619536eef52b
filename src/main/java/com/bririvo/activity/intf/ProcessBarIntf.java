package com.bririvo.activity.intf;

/**
 * Progress-dialog hooks. HttpKit calls them with its request number when the Context given to
 * get/post implements this interface.
 */
public interface ProcessBarIntf {
    void startLoading(int dialogId);

    void startSubmit(int dialogId);

    void stopLoadAndHide(int dialogId);

    /**
     * The only hook without a request number.
     */
    void closeAll();
}
