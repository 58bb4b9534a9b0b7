/*
 * Forwards the token-ready and advertiser-ID-ready events to static native methods, and accepts
 * the file, load, save and conflict events without acting on them.
 */
package com.galreto.awsclient;

import java.io.File;

public class AwsCallbacks implements AwsCallbacksInterface {
    /**
     * The native library must be linked before either event fires, or the call throws
     * UnsatisfiedLinkError.
     */
    public native static void native_onIdfaIsDone();
    public native static void native_onTokensIsDone();

    @Override
    public void onTokensIsDone() {
        native_onTokensIsDone();
    }

    @Override
    public void onIdfaIsDone() {
        native_onIdfaIsDone();
    }

    @Override
    public void onFileDownloaded(File file) {

    }

    @Override
    public void onFileUploaded() {

    }

    @Override
    public void onLoadDOSuccess(AwsSyncDO currentDO) {

    }

    @Override
    public void onSaveDOSuccess(AwsSyncDO deviceDo) {

    }

    @Override
    public void onDeviceConflict(AwsSyncDO deviceDo) {

    }

    @Override
    public void onProgressConflict(AwsSyncDO deviceDo) {

    }
}
