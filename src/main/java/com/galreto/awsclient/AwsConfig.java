/*
 * Fixed settings: the regions for Cognito and S3, and the extra push topics.
 */
package com.galreto.awsclient;

import com.amazonaws.regions.Regions;

public class AwsConfig {
    /**
     * AwsPushManager also builds its SNS client in this region.
     */
    public static final Regions AMAZON_COGNITO_REGION = Regions.US_EAST_1;
    public static final Regions AMAZON_S3_REGION = Regions.US_EAST_1;
    /**
     * Topics every device subscribes to besides the all-devices topic.
     */
    public static final String[] AMAZON_SNS_TOPIC_ARNS = { "YOUR_SNS_TOPIC_ARN" };
}
