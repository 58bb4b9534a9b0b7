package com.galreto.awsclient;

/**
 * A SNS Topic.
 */
public class AwsSnsTopic {

    private final String topicArn;
    private final String displayName;

    private String subscriptionArn;

    /**
     * Constructs an SNS Topic.
     *
     * @param topicArn the topic ARN.
     */
    AwsSnsTopic(String topicArn, String subscriptionArn) {
        this.topicArn = topicArn;
        this.subscriptionArn = subscriptionArn;
        // Text after the last ':', e.g. "arn:aws:sns:us-east-1:123456789012:news" gives "news".
        // With no ':' the index is -1 and the whole ARN is kept.
        displayName = topicArn.substring(topicArn.lastIndexOf(':') + 1);
    }

    /**
     * @return the topic name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the ARN that represents the user's subscription to this topic.
     */
    String getSubscriptionArn() {
        return subscriptionArn;
    }

    /**
     * @return the topic ARN.
     */
    public String getTopicArn() {
        return topicArn;
    }

    /**
     * @return whether the user is subscribed to this topic.
     */
    public boolean isSubscribed() {
        // Null and empty both count as not subscribed.
        return subscriptionArn != null && !subscriptionArn.isEmpty();
    }

    /**
     * Sets the subscription ARN.
     *
     * @param subscriptionArn the new subscription ARN.
     */
    void setSubscriptionArn(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
