/*
 * Turns a GCM token into an SNS endpoint with its topic subscriptions. The constructor only wires
 * itself to GCMHelper; the real work happens later in register, on the thread that delivers the
 * token, and every call there blocks on the network. Subscribing needs the endpoint ARN, so the
 * endpoint is always created first, and the registered flag is set last.
 */
package com.galreto.awsclient;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this device with SNS once GCMHelper has the token: creates its platform endpoint and
 * subscribes it to the all-devices topic and to the given topics. AwsClient polls isRegistered()
 * from another thread, so what it reads is volatile.
 */
public class AwsPushManager {
    private static final String LOG_TAG = "AwsTest";

    private final AmazonSNSClient _snsClient;
    private final String _platformApplicationArn;
    private final String _allDevicesTopicArn;
    private final String[] _topicArns;
    private final List<AwsSnsTopic> _topics = new ArrayList<AwsSnsTopic>();
    /**
     * Written on the token thread and read from others; volatile makes the written value visible
     * without locking.
     */
    private volatile String _endpointArn;
    private volatile boolean _registered;

    public AwsPushManager(Context context, GCMHelper gcmHelper, CognitoCachingCredentialsProvider credentialsProvider,
                          String platformApplicationArn, String allDevicesTopicArn, String[] topicArns) {
        _snsClient = new AmazonSNSClient(credentialsProvider);
        // The SNS client uses the Cognito region, which AwsConfig sets to the same value as the S3
        // region.
        _snsClient.setRegion(Region.getRegion(AwsConfig.AMAZON_COGNITO_REGION));
        _platformApplicationArn = platformApplicationArn;
        _allDevicesTopicArn = allDevicesTopicArn;
        _topicArns = topicArns;

        // This listener must be in place before GCMHelper.init fetches the token, because a token
        // that arrives with no listener is only stored, not registered.
        gcmHelper.setTokenListener(new GCMHelper.TokenListener() {
            @Override
            public void onTokenReady(String token) {
                register(token);
            }
        });
    }

    private void register(String token) {
        try {
            _endpointArn = _snsClient.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(_platformApplicationArn)
                    .withToken(token)).getEndpointArn();
            Log.i(LOG_TAG, "SNS endpoint = " + _endpointArn);

            subscribe(_allDevicesTopicArn);
            for (String topicArn : _topicArns)
                subscribe(topicArn);

            // Reached only when the endpoint and every subscription succeeded. A failure partway
            // leaves the flag false, with the subscriptions made so far still listed in _topics.
            _registered = true;
        } catch (AmazonClientException ex) {
            Log.i(LOG_TAG, "SNS registration failed!");
            ex.printStackTrace();
        }
    }

    private void subscribe(String topicArn) {
        // Protocol "application" subscribes a platform endpoint, so topic messages reach the
        // device as pushes.
        String subscriptionArn = _snsClient.subscribe(topicArn, "application", _endpointArn).getSubscriptionArn();
        _topics.add(new AwsSnsTopic(topicArn, subscriptionArn));
        Log.i(LOG_TAG, "Subscribed to " + topicArn);
    }

    public boolean isRegistered() {
        return _registered;
    }

    public String getEndpointArn() {
        return _endpointArn;
    }
}
