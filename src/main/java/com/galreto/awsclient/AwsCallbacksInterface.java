/*
 * Each load, save and conflict event carries the item involved; in the tests a conflict carries
 * the cloud's copy, not the local one.
 */
package com.galreto.awsclient;

import java.io.File;

/**
 * Events of AwsClient and AwsS3, handed to the game through AwsClient.setCallbacks.
 */
public interface AwsCallbacksInterface {
    void onTokensIsDone();

    void onIdfaIsDone();

    void onFileDownloaded(File file);

    void onFileUploaded();

    void onLoadDOSuccess(AwsSyncDO currentDO);

    void onSaveDOSuccess(AwsSyncDO deviceDo);

    void onDeviceConflict(AwsSyncDO deviceDo);

    void onProgressConflict(AwsSyncDO deviceDo);
}
