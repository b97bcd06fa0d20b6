package com.renvolia.framework.analytics;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;

/**
 * Builds the SQS client for AimAnalytics. The SDK sends each request to the host of its queue URL
 * (config analytics.aimAnalyticsQueueUrl, the queue service on this machine, which takes any
 * credentials); the endpoint set here is that service's too.
 */
public class AmazonClientManager {

    private static final String SQS_ENDPOINT = "http://127.0.0.1:8765/sqs/";
    private static final String SQS_REGION = "us-east-1";

    private AmazonSQS sqsClient = null;

    public synchronized AmazonSQS sqs() {
        if (sqsClient == null) {
            // The queue is plain http. The SDK's default TLS socket factory is not built, because
            // on the Android host the platform's older org.apache.http classes stand in for the
            // ones it needs and it fails to load.
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.getApacheHttpClientConfig().setSslSocketFactory(PlainConnectionSocketFactory.getSocketFactory());

            sqsClient = AmazonSQSClientBuilder.standard()
                    .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(SQS_ENDPOINT, SQS_REGION))
                    .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("analytics", "analytics")))
                    .withClientConfiguration(clientConfiguration)
                    .build();
        }
        return sqsClient;
    }
}
