/*
 * Holds the process-wide state for cloud sync and push, exposed through static methods. Init must
 * run first: it builds the default sync record, Cognito credentials, the GCM and SNS helpers and a
 * DynamoDB listener. It then starts two background tasks that fetch the advertiser ID and wait for
 * push registration, each reporting through the callbacks. Login hashes an email into the record's
 * user ID and loads that item; the listener turns the outcome into a success or conflict callback
 * and moves _state between START_LOGIN, IS_LOGIN and WAITE.
 */
package com.galreto.awsclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.galreto.awsclient.util.LocalDBHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;

public class AwsClient {

    public static final String LOG_TAG = "AwsTest";

    private static AwsCallbacksInterface _callbacks;
    private static String _advertiserID;
    private static String _SnsEndPoint;
    private static String _PlatformToken;
    private static Context _context;
    private static Long _progress;
    private static AwsSyncDO _CurrentDataObject;
    private static AwsStates _state;
    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static AwsPushManager _pushManager;
    private static GCMHelper _gcmTokenHelper;

    public static void setAwsState(AwsStates state){
        _state = state;
    }

    public static AwsStates getAwsState(){
        return _state;
    }

    public static void AwsClientLogin(String sign){
        AwsClientLogin(sign, false);
    }

    public static void AwsClientLogin(String sign, Boolean withoutPlatformID){
        try {
            Log.i(LOG_TAG, "Try authorisation with DynamoDB");
            AwsClient.setAwsState(AwsStates.START_LOGIN);
            sign = sign.toLowerCase();
            _CurrentDataObject.setEmail(sign);

            if(!withoutPlatformID)
                sign += _CurrentDataObject.getPlatformId();

            String hash = AwsUtility.md5(sign);
            _CurrentDataObject.setUserId(hash);
            AwsDynamoDB.getInstance().GetSyncItem(hash);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the last seen message ID in the first row of the notifications table and reports
     * whether the given ID differs from it. An empty table counts as new. With "a" stored, "b"
     * returns true and is stored, and "b" again returns false; a database error leaves the result
     * false.
     */
    public static Boolean CheckMessageID(String gcmMessageID){

        Boolean isNewMessage = false;

        LocalDBHelper helper = new LocalDBHelper(_context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("message_id", gcmMessageID);

            if(db != null){
                Cursor c = db.query("notifications", null, null, null, null, null, null);
                if (c.moveToFirst()) {
                    int idIndex = c.getColumnIndex("id");
                    int msgIdIndex = c.getColumnIndex("message_id");

                    int id = c.getInt(idIndex);
                    String messageID = c.getString(msgIdIndex);

                    Log.i(LOG_TAG, "PrevMessageID = " + messageID);

                    if(gcmMessageID.equals(messageID)){
                        isNewMessage = false;
                    }
                    else{
                        isNewMessage = true;
                    }

                    // Updating by the first row's id means this method never adds a second row.
                    db.update("notifications", values, "id"
                            + " = " + String.valueOf(id), null);
                } else {
                    isNewMessage = true;
                    db.insert("notifications", null, values);
                }

                c.close();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally {
            helper.close();
        }

        return isNewMessage;
    }

    public static void DownloadFileToS3Bucket(String key, File file){
        AwsS3.getInstance().DownloadFile(key, file);
    }

    public static void UploadFileToS3Bucket(String key, File file){
        AwsS3.getInstance().UploadFile(key, file);
    }

    public static void SaveDataObject(){
        AwsDynamoDB.getInstance().SaveSyncItem(_CurrentDataObject);
    }

    public static AwsSyncDO getCurrentDataObject(){
        return _CurrentDataObject;
    }

    public static CognitoCachingCredentialsProvider getCredentialsProvider(){
        return credentialsProvider;
    }

    /**
     * True only once both Init tasks have posted: the advertiser ID comes from the first, the SNS
     * endpoint and GCM token from the second.
     */
    public static Boolean isInit(){
        return !TextUtils.isEmpty(_SnsEndPoint) && !TextUtils.isEmpty(_advertiserID) && !TextUtils.isEmpty(_PlatformToken);
    }

    public static Context getApplicationContext(){
        return _context;
    }

    public static String getSnsEndPoint(){
        return _SnsEndPoint;
    }

    public static String getIDFA(){
        return _advertiserID;
    }

    public static String getPlatformToken(){
        return _PlatformToken;
    }

    /**
     * Must be set before Init's tasks finish, because their completion handlers and the listener
     * call _callbacks without a null check; S3 events go to the same object.
     */
    public static void setCallbacks(AwsCallbacksInterface callbacks){
        _callbacks = callbacks;
        AwsS3.setCallbacks(callbacks);
    }

    private static void onSaveSuccess(AwsSyncDO deviceDo){
        _callbacks.onSaveDOSuccess(deviceDo);
    }

    private static void onLoadDOSuccess(AwsSyncDO deviceDo){
        _callbacks.onLoadDOSuccess(deviceDo);
    }

    private static void onDeviceConflict(AwsSyncDO deviceDo){
        _callbacks.onDeviceConflict(deviceDo);
    }

    private static void onProgressConflict(AwsSyncDO deviceDo){
        _callbacks.onProgressConflict(deviceDo);
    }

    public static void Init(final Context context, String gameId, String platformId, String deviceId){
        _context = context;
        _progress = 0L;
        _state = AwsStates.WAITE;
        // Starts with an empty user ID, zero progress and the current timestamp; Login later fills
        // in the email and user ID.
        _CurrentDataObject = new AwsSyncDO();
        _CurrentDataObject.setUserId("");
        _CurrentDataObject.setDeviceName(Build.MODEL);
        _CurrentDataObject.setGameId(gameId);
        _CurrentDataObject.setPlatformId(platformId);
        _CurrentDataObject.setProgress(_progress.doubleValue());
        _CurrentDataObject.setDeviceID(deviceId);
        _CurrentDataObject.setTimestamp(AwsUtility.getTimestamp().doubleValue());

        credentialsProvider = new CognitoCachingCredentialsProvider(
                _context,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                AwsConfig.AMAZON_COGNITO_REGION);

        _gcmTokenHelper = new GCMHelper(context, "YOUR_GCM_SENDER_ID");
        _pushManager = new AwsPushManager(context, _gcmTokenHelper, credentialsProvider,
                "YOUR_SNS_PLATFORM_APPLICATION_ARN", "YOUR_SNS_ALL_DEVICES_TOPIC_ARN", AwsConfig.AMAZON_SNS_TOPIC_ARNS);

        _gcmTokenHelper.init();

        // Runs on the main thread after each DynamoDB task. A null load result means no item has
        // that key, so the local record is saved instead and OnEndSave reports it. Failed tasks
        // are cancelled and never reach this listener.
        AwsDynamoDB.setListener(new AwsDynamoDBListener()
        {
            @Override
            public void OnEndLoad(AwsSyncDO result)
            {
                super.OnEndLoad(result);
                if(result != null){

                    // A login load leaves the state at IS_LOGIN; any other completion returns it
                    // to WAITE.
                    if(_state == AwsStates.START_LOGIN)
                        _state = AwsStates.IS_LOGIN;
                    else
                        _state = AwsStates.WAITE;

                    // A record from another device is a device conflict whatever its progress:
                    // stored device "A" against local "B" never reaches the progress check.
                    if(!result.getDeviceID().equals(_CurrentDataObject.getDeviceID())){
                        onDeviceConflict(result);
                    }
                    else{
                        // Progress is compared as truncated longs, so stored 5.9 against local 5.0
                        // is no conflict, while stored 6 against local 5 is. Equal or lower stored
                        // progress counts as a plain load.
                        if(result.getProgress().longValue() > _CurrentDataObject.getProgress().longValue()){
                            onProgressConflict(result);
                        }
                        else {
                            onLoadDOSuccess(result);
                        }
                    }
                }
                else{
                    AwsDynamoDB.getInstance().SaveSyncItem(_CurrentDataObject);
                }
            }

            @Override
            public void OnEndSave(AwsSyncDO deviceDO)
            {
                super.OnEndSave(deviceDO);

                if(_state == AwsStates.START_LOGIN)
                    _state = AwsStates.IS_LOGIN;
                else
                    _state = AwsStates.WAITE;

                onSaveSuccess(deviceDO);
            }
        });

        // Fetches the advertising ID off the main thread, since the Play services call blocks.
        // Each of its three checked failures leaves idInfo null.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String id = null;
                AdvertisingIdClient.Info idInfo = null;

                try {
                    Log.i(LOG_TAG, "Getting idInfo object");
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.i(LOG_TAG, "GPS not available!");
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i(LOG_TAG, "Fail!");
                    e.printStackTrace();
                }

                // A null idInfo is detected by the resulting null pointer, which switches to the
                // device's ANDROID_ID.
                try {
                    id = idInfo.getId();
                } catch (NullPointerException ex) {
                    Log.i(LOG_TAG, "idInfo is NULL");
                    id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    ex.printStackTrace();
                }
                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                Log.i(LOG_TAG, "AdvertiserID = " + id);
                _advertiserID = id;
                _callbacks.onIdfaIsDone();
            }

        }.execute();

        // execute() uses one shared serial executor on current Android versions. This task
        // therefore starts after the advertiser-ID task, and while it loops, later execute() calls
        // such as the DynamoDB tasks stay queued.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Busy-wait until the push manager has registered with SNS
                while (!_pushManager.isRegistered()) { }

                return null;
            }

            @Override
            protected void onPostExecute(Void v){
                // Read on the main thread after registration, so the endpoint and token are set
                // when onTokensIsDone fires.
                _SnsEndPoint = _pushManager.getEndpointArn();
                _PlatformToken = _gcmTokenHelper.getGCMToken();
                _callbacks.onTokensIsDone();
            }

        }.execute();
    }

}
