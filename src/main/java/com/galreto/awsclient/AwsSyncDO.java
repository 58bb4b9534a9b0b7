/*
 * Plain bean that the DynamoDB mapper converts to and from one item of the configured table. Each
 * annotated getter names the stored attribute, and the matching setter lets the mapper fill a new
 * instance when it loads an item. The item key is userId, which also heads the userId_email
 * secondary index with email as its range key, so items can be looked up by user and narrowed by
 * email.
 */
package com.galreto.awsclient;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "YOUR_DYNAMODB_TABLE")
public class AwsSyncDO {
    private String _idfa;
    private String _devicename;
    private String _userId;
    private String _email;
    private String _gameId;
    private String _platformId;
    private Double _progress;
    private Double _timestamp;
    /**
     * The mapper stores this array as a binary attribute; the getter returns the same array object
     * the setter received, with no copy.
     */
    private byte[] _save;

    /**
     * Java property and stored attribute names differ here: DeviceID in code is written as idfa in
     * the table, so queries built from attribute names must use idfa.
     */
    @DynamoDBAttribute(attributeName = "idfa")
    public String getDeviceID() {
        return _idfa;
    }

    public void setDeviceID(final String _idfa) {
        this._idfa = _idfa;
    }

    @DynamoDBAttribute(attributeName = "devicename")
    public String getDeviceName() {
        return _devicename;
    }

    public void setDeviceName(final String _devicename) {
        this._devicename = _devicename;
    }

    /**
     * Hash key of both the table and the index, so saving with an existing userId writes to that
     * same item rather than adding a new one.
     */
    @DynamoDBHashKey(attributeName = "userId")
    @DynamoDBIndexHashKey(attributeName = "userId", globalSecondaryIndexName = "userId_email")
    public String getUserId() {
        return _userId;
    }

    public void setUserId(final String _userId) {
        this._userId = _userId;
    }

    @DynamoDBIndexRangeKey(attributeName = "email", globalSecondaryIndexName = "userId_email")
    public String getEmail() {
        return _email;
    }

    public void setEmail(final String _email) {
        this._email = _email;
    }

    @DynamoDBAttribute(attributeName = "gameId")
    public String getGameId() {
        return _gameId;
    }

    public void setGameId(final String _gameId) {
        this._gameId = _gameId;
    }

    @DynamoDBAttribute(attributeName = "platformId")
    public String getPlatformId() {
        return _platformId;
    }

    public void setPlatformId(final String _platformId) {
        this._platformId = _platformId;
    }

    @DynamoDBAttribute(attributeName = "progress")
    public Double getProgress() {
        return _progress;
    }

    public void setProgress(final Double _progress) {
        this._progress = _progress;
    }

    @DynamoDBAttribute(attributeName = "save")
    public byte[] getSave() {
        return _save;
    }

    public void setSave(final byte[] _save) {
        this._save = _save;
    }

    @DynamoDBAttribute(attributeName = "timestamp")
    public Double getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(final Double _timestamp) {
        this._timestamp = _timestamp;
    }
}
