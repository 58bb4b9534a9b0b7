/*
 * Loads and saves the sync record in DynamoDB through a lazily created mapper. Each call runs on
 * its own background task, and its result goes to one static listener on the main thread. The
 * listener and Init's credentials provider must exist before the first call; a failure cancels the
 * task, so the listener hears nothing.
 */
package com.galreto.awsclient;

import android.os.AsyncTask;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

public class AwsDynamoDB {

    private static AwsDynamoDB _instance;

    public GetDynamoDbObject _GetDdbObj;
    public SaveDynamoDbObject _SaveDdbObj;
    private static AwsDynamoDBListener _listener;
    private static AmazonDynamoDBClient _ddbClient;
    private static DynamoDBMapper _mapper;

    /**
     * Assigns the static client and mapper, so all instances share the last one built.
     */
    public AwsDynamoDB(CognitoCachingCredentialsProvider credentialsProvider) {
        _ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        _mapper = new DynamoDBMapper(_ddbClient);
    }

    public static void setListener(AwsDynamoDBListener listener){
        _listener = listener;
    }

    /**
     * Uses whatever provider AwsClient holds on first call, so it must follow AwsClient.Init.
     */
    public static AwsDynamoDB getInstance(){

        if (_instance == null) {
            _instance = new AwsDynamoDB(AwsClient.getCredentialsProvider());
        }

        return _instance;
    }

    /**
     * A new task per call, since an AsyncTask runs only once; the field keeps only the latest.
     */
    public void GetSyncItem(String hash)
    {
        _GetDdbObj = new GetDynamoDbObject();
        _GetDdbObj.execute(hash);
    }

    public void SaveSyncItem(AwsSyncDO deviceDO)
    {
        _SaveDdbObj = new SaveDynamoDbObject();
        _SaveDdbObj.execute(deviceDO);
    }

    class GetDynamoDbObject extends AsyncTask<String, Void, AwsSyncDO> {

        @Override
        protected AwsSyncDO doInBackground(String... params) {

            try {
                // The mapper returns null when no item has this hash key, which the listener
                // treats as a new record to save.
                return _mapper.load(AwsSyncDO.class, params[0]);
            }
            catch (Exception ex){
                // A failed load is not a missing item: no result is given and the state returns to WAITE.
                ex.printStackTrace();
                AwsClient.setAwsState(AwsStates.WAITE);
                // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute.
                cancel(false);
                return null;
            }
        }

        @Override
        protected void onPostExecute(AwsSyncDO deviceDO) {
            super.onPostExecute(deviceDO);
            try {
                // Exceptions from the listener, or from it being unset, are printed here instead
                // of reaching the main thread.
                _listener.OnEndLoad(deviceDO);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class SaveDynamoDbObject extends AsyncTask<AwsSyncDO, Void, AwsSyncDO> {

        @Override
        protected AwsSyncDO doInBackground(AwsSyncDO... params) {

            try {
                _mapper.save(params[0]);
                // Returns the saved object itself, so OnEndSave receives the caller's record.
                return  params[0];
            }
            catch (Exception ex){
                // A failed save is not reported as a success; the state returns to WAITE.
                ex.printStackTrace();
                AwsClient.setAwsState(AwsStates.WAITE);
                cancel(false);
                return null;
            }
        }

        @Override
        protected void onPostExecute(AwsSyncDO obj) {
            super.onPostExecute(obj);
            try {
                _listener.OnEndSave(obj);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
