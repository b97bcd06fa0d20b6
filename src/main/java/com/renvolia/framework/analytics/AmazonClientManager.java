package com.renvolia.framework.analytics;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;

/**
 * Builds the SQS client for AimAnalytics. The endpoint is the queue service on this machine,
 * system property sqs.endpoint (default http://127.0.0.1:8765/sqs/), which takes any credentials.
 */
public class AmazonClientManager {

    private static final String DEFAULT_SQS_ENDPOINT = "http://127.0.0.1:8765/sqs/";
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
                    .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(
                            System.getProperty("sqs.endpoint", DEFAULT_SQS_ENDPOINT), SQS_REGION))
                    .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("analytics", "analytics")))
                    .withClientConfiguration(clientConfiguration)
                    .build();
        }
        return sqsClient;
    }
}
