// Stand-in for AWS (Cognito identity, DynamoDB, S3, SNS), which can't be reached here: a small
// server on 127.0.0.1, started on first use in this process, that the real AWS SDK reaches through
// LocalEndpoint. It keeps DynamoDB items, S3 objects, SNS endpoints and subscriptions in memory.
package awsstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class AwsServer {
    private static AwsServer instance;

    private final HttpServer server;
    private final Map<String, Map<String, JSONObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> endpointsByToken = new ConcurrentHashMap<>();
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();

    private AwsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "aws-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static synchronized AwsServer get() throws IOException {
        if (instance == null) {
            instance = new AwsServer();
        }
        return instance;
    }

    public URI getEndpoint() {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The SNS endpoint ARN made for a device token, or null. */
    public String getEndpointArn(String token) {
        return endpointsByToken.get(token);
    }

    /** How many subscriptions the endpoint has. */
    public int countSubscriptions(String endpointArn) {
        int count = 0;
        for (String endpoint : subscriptions.values()) {
            if (endpoint.equals(endpointArn)) count++;
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (target != null && target.startsWith("AWSCognitoIdentityService.")) {
                // The service is told apart by X-Amz-Target alone, and request signatures are
                // never checked, whereas AWS rejects requests that are unsigned or signed wrongly.
                json(exchange, "1.1", cognito(target.substring(target.indexOf('.') + 1), new JSONObject(utf8(body))));
            } else if (target != null && target.startsWith("DynamoDB_20120810.")) {
                json(exchange, "1.0", dynamoDB(target.substring(target.indexOf('.') + 1), new JSONObject(utf8(body))));
            } else if ("POST".equals(exchange.getRequestMethod()) && "/".equals(exchange.getRequestURI().getPath())) {
                sns(exchange, form(utf8(body)));
            } else {
                s3(exchange, body);
            }
        } catch (JSONException | RuntimeException e) {
            JSONObject error = new JSONObject();
            try {
                // Every failure in every service comes back as a 400 ValidationException in JSON,
                // whereas AWS returns each service's own error types, and XML for S3 and SNS.
                error.put("__type", "ValidationException").put("message", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
            send(exchange, 400, "application/x-amz-json-1.0", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // Cognito identity: mints an identity id and temporary keys for it.
    private JSONObject cognito(String action, JSONObject request) throws JSONException {
        switch (action) {
            case "GetId":
                // GetId gives a new identity on every call, whatever logins the request carries,
                // whereas Cognito returns the same id again for the same login.
                return new JSONObject().put("IdentityId", "us-east-1:" + UUID.randomUUID());
            case "GetCredentialsForIdentity":
                JSONObject credentials = new JSONObject()
                        .put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase())
                        .put("SecretKey", UUID.randomUUID().toString())
                        .put("SessionToken", UUID.randomUUID().toString())
                        .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
                // The identity id is echoed back unchecked, whereas Cognito rejects an unknown id.
                return new JSONObject().put("IdentityId", request.getString("IdentityId")).put("Credentials", credentials);
            default:
                throw new IllegalArgumentException("Unsupported Cognito action " + action);
        }
    }

    // DynamoDB: items by table and key.
    private JSONObject dynamoDB(String action, JSONObject request) throws JSONException {
        Map<String, JSONObject> table = tables.computeIfAbsent(request.getString("TableName"), name -> new ConcurrentHashMap<>());
        // Only GetItem and UpdateItem are handled, and a table is made on first use, whereas
        // DynamoDB answers ResourceNotFoundException for a table that was never created.
        switch (action) {
            case "GetItem": {
                JSONObject item = table.get(keyOf(request.getJSONObject("Key")));
                return item == null ? new JSONObject() : new JSONObject().put("Item", item);
            }
            case "UpdateItem": {
                JSONObject key = request.getJSONObject("Key");
                JSONObject item = new JSONObject(table.getOrDefault(keyOf(key), key).toString());
                JSONObject updates = request.getJSONObject("AttributeUpdates");
                Iterator<String> names = updates.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    JSONObject update = updates.getJSONObject(name);
                    if ("DELETE".equals(update.optString("Action"))) {
                        item.remove(name);
                    } else {
                        // Any action other than DELETE sets the value, so ADD replaces a number
                        // instead of adding to it; Expected conditions are ignored.
                        item.put(name, update.getJSONObject("Value"));
                    }
                }
                table.put(keyOf(key), item);
                return "ALL_NEW".equals(request.optString("ReturnValues")) ? new JSONObject().put("Attributes", item) : new JSONObject();
            }
            default:
                throw new IllegalArgumentException("Unsupported DynamoDB action " + action);
        }
    }

    private static String keyOf(JSONObject key) throws JSONException {
        Map<String, String> sorted = new TreeMap<>();
        Iterator<String> names = key.keys();
        while (names.hasNext()) {
            String name = names.next();
            sorted.put(name, key.get(name).toString());
        }
        return sorted.toString();
    }

    // SNS: platform endpoints by device token, subscriptions of endpoints to topics.
    private void sns(HttpExchange exchange, Map<String, String> form) throws IOException {
        String action = form.get("Action");
        String result;
        if ("CreatePlatformEndpoint".equals(action)) {
            String arn = endpointsByToken.computeIfAbsent(form.get("Token"),
                    token -> form.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/" + UUID.randomUUID());
            result = "<EndpointArn>" + arn + "</EndpointArn>";
        } else if ("Subscribe".equals(action) && endpointsByToken.containsValue(form.get("Endpoint"))) {
            String arn = form.get("TopicArn") + ":" + UUID.randomUUID();
            subscriptions.put(arn, form.get("Endpoint"));
            result = "<SubscriptionArn>" + arn + "</SubscriptionArn>";
        } else {
            xml(exchange, 400, "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidParameter</Code><Message>"
                    + action + "</Message></Error></ErrorResponse>");
            return;
        }
        xml(exchange, 200, "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action
                + "Result>" + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    // S3: objects by bucket and key (path style); PUT bodies may come aws-chunked.
    private void s3(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            if (exchange.getRequestHeaders().containsKey("x-amz-decoded-content-length")) {
                body = decodeChunks(body);
            }
            String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(body)))) {
                s3Error(exchange, 400, "BadDigest");
                return;
            }
            // The whole path serves as the key, so a bucket need not exist, and no headers such as
            // the content type are stored.
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", etag(body));
            send(exchange, 200, null, new byte[0]);
        } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(path)) {
            byte[] data = objects.get(path);
            exchange.getResponseHeaders().set("ETag", etag(data));
            send(exchange, 200, "application/octet-stream", data);
        } else {
            // HEAD, DELETE and every other request get NoSuchKey, even for an object that is
            // stored.
            s3Error(exchange, 404, "NoSuchKey");
        }
    }

    private static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = indexOfCrLf(body, pos);
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrLf(byte[] data, int from) {
        for (int i = from; i + 1 < data.length; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n') return i;
        }
        throw new IllegalArgumentException("Bad aws-chunked body");
    }

    private void s3Error(HttpExchange exchange, int status, String code) throws IOException {
        xml(exchange, status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message><RequestId>"
                + UUID.randomUUID() + "</RequestId></Error>");
    }

    private static String etag(byte[] data) {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : md5(data)) hex.append(String.format("%02x", b));
        return hex.append('"').toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void json(HttpExchange exchange, String version, JSONObject answer) throws IOException {
        send(exchange, 200, "application/x-amz-json-" + version, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(HttpExchange exchange, int status, String answer) throws IOException {
        send(exchange, status, "text/xml", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String utf8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
