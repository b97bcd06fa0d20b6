// Stand-in for Amazon SQS (the analytics queue), speaking the AWS JSON 1.0 protocol that the AWS SDK for Java v1 (1.12.x) uses for SQS.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Requests are POSTs with X-Amz-Target: AmazonSQS.&lt;Action&gt; and a JSON body; answers are JSON
 * (application/x-amz-json-1.0). SendMessage and SendMessageBatch record each MessageBody under
 * "sqs" and answer its MessageId and MD5OfMessageBody (the SDK checks the MD5); GetQueueUrl
 * answers &lt;base&gt;000000000000/&lt;QueueName&gt;.
 */
final class SqsQueue {

    private static final String CONTENT_TYPE = "application/x-amz-json-1.0";

    private final StationServer server;
    private final String base;

    SqsQueue(StationServer server, String base) {
        this.server = server;
        this.base = base;
    }

    void handle(HttpExchange ex, String target, String body) throws IOException {
        String action = target == null ? "" : target.substring(target.indexOf('.') + 1);
        Map<String, Object> request;
        try {
            Object parsed = Json.parse(body);
            if (!(parsed instanceof Map)) throw new IllegalArgumentException("not an object");
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parsed;
            request = map;
        } catch (RuntimeException e) {
            error(ex, "com.amazonaws.sqs#InvalidRequest", "Bad JSON body: " + e.getMessage());
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        switch (action) {
            case "SendMessage": {
                Object messageBody = request.get("MessageBody");
                if (!(messageBody instanceof String)) {
                    error(ex, "com.amazonaws.sqs#MissingParameter", "MessageBody is required");
                    return;
                }
                server.record("sqs", (String) messageBody);
                response.put("MD5OfMessageBody", md5((String) messageBody));
                response.put("MessageId", UUID.randomUUID().toString());
                break;
            }
            case "SendMessageBatch": {
                List<Object> successful = new ArrayList<>();
                List<Object> failed = new ArrayList<>();
                Object entries = request.get("Entries");
                if (entries instanceof List) {
                    for (Object e : (List<?>) entries) {
                        Map<?, ?> entry = (Map<?, ?>) e;
                        Map<String, Object> result = new LinkedHashMap<>();
                        result.put("Id", entry.get("Id"));
                        Object messageBody = entry.get("MessageBody");
                        if (messageBody instanceof String) {
                            server.record("sqs", (String) messageBody);
                            result.put("MessageId", UUID.randomUUID().toString());
                            result.put("MD5OfMessageBody", md5((String) messageBody));
                            successful.add(result);
                        } else {
                            result.put("SenderFault", Boolean.TRUE);
                            result.put("Code", "MissingParameter");
                            result.put("Message", "MessageBody is required");
                            failed.add(result);
                        }
                    }
                }
                response.put("Successful", successful);
                response.put("Failed", failed);
                break;
            }
            case "GetQueueUrl":
                response.put("QueueUrl", base + "000000000000/" + request.get("QueueName"));
                break;
            default:
                error(ex, "com.amazonaws.sqs#InvalidAction", "Unsupported action: " + action);
                return;
        }
        ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        server.text(ex, 200, CONTENT_TYPE, Json.write(response));
    }

    private void error(HttpExchange ex, String type, String message) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("__type", type);
        response.put("message", message);
        server.text(ex, 400, CONTENT_TYPE, Json.write(response));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
