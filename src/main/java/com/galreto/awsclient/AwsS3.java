package com.galreto.awsclient;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

/**
 * Wraps S3 transfers. The client, transfer utility, instance and callbacks are static, so every
 * AwsS3 object shares whatever was built first.
 */
public class AwsS3 {
    private static AmazonS3 _S3Client;
    private static AwsS3 _instance;
    private static TransferUtility _transferUtility;
    private static AwsCallbacksInterface _callbacks;
    private final String LOG_TAG = "AwsS3";
    private Context _context;
    private CognitoCachingCredentialsProvider _credentialsProvider;

    public AwsS3(final Context context, CognitoCachingCredentialsProvider credentialsProvider) {
        _context = context;
        _credentialsProvider = credentialsProvider;
    }

    /**
     * Built lazily from the credentials provider of whichever instance calls first. Later
     * instances reuse it with those credentials and AwsConfig's region.
     */
    private AmazonS3 getAmazonS3Client() {
        if (_S3Client == null) {
            _S3Client = new AmazonS3Client(_credentialsProvider);
            _S3Client.setRegion(Region.getRegion(AwsConfig.AMAZON_S3_REGION));
        }
        return _S3Client;
    }

    /**
     * Lazily created from AwsClient's application context and credentials provider. There is no
     * synchronization, so concurrent first calls can each build an instance.
     */
    public static AwsS3 getInstance() {
        if (_instance == null) {
            _instance = new AwsS3(AwsClient.getApplicationContext(), AwsClient.getCredentialsProvider());
        }
        return _instance;
    }

    /**
     * Depends on the S3 client, so it goes through getAmazonS3Client to share that single client.
     */
    private TransferUtility getTransferUtility() {
        if (_transferUtility == null) {
            _transferUtility = new TransferUtility(getAmazonS3Client(), _context);
        }
        return _transferUtility;
    }

    /**
     * Static, so it also changes the target of listeners for transfers already running.
     */
    public static void setCallbacks(AwsCallbacksInterface callbacks) {
        _callbacks = callbacks;
    }

    /**
     * Starts an asynchronous download and returns before the file is written. On COMPLETED the
     * state returns to WAITE and the callbacks receive the target file; on FAILED it returns to
     * WAITE alone.
     */
    public void DownloadFile(String key, final File file) {
        TransferObserver downloadObserver = getTransferUtility().download("YOUR_S3_BUCKET/public", key, file);

        // Attach a listener to the observer to get state update and progress notifications
        downloadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.i(LOG_TAG, state.toString());
                if (state == TransferState.COMPLETED) {
                    // Handle a completed download.
                    AwsClient.setAwsState(AwsStates.WAITE);
                    _callbacks.onFileDownloaded(file);
                } else if (state == TransferState.FAILED) {
                    // A failed transfer ends too; no progress tick follows it.
                    AwsClient.setAwsState(AwsStates.WAITE);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Every progress tick marks the client busy. Only the COMPLETED and FAILED branches
                // set WAITE again.
                AwsClient.setAwsState(AwsStates.IN_PROGRESS);
            }

            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                Log.i(LOG_TAG, ex.getMessage());
            }
        });
    }

    /**
     * Asynchronous upload. On COMPLETED the state returns to WAITE and onFileUploaded fires.
     */
    public void UploadFile(String key, final File file) {
        TransferObserver uploadObserver = getTransferUtility().upload("YOUR_S3_BUCKET/public", key, file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.i(LOG_TAG, state.toString());
                if (state == TransferState.COMPLETED) {
                    // Handle a completed upload.
                    AwsClient.setAwsState(AwsStates.WAITE);
                    _callbacks.onFileUploaded();
                } else if (state == TransferState.FAILED) {
                    AwsClient.setAwsState(AwsStates.WAITE);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                AwsClient.setAwsState(AwsStates.IN_PROGRESS);
            }

            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                ex.printStackTrace();
            }
        });
    }
}
