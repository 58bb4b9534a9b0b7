// Part of the AWS stand-in (AWS itself can't be reached here): named in the SDK's own
// request.handler2s files, it points every Cognito, DynamoDB, S3 and SNS request at AwsServer.
package awsstandin;

import com.amazonaws.AmazonClientException;
import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;

import java.io.IOException;

public class LocalEndpoint extends RequestHandler2 {

    @Override
    public void beforeRequest(Request<?> request) {
        try {
            // Every request, whatever its service or region, goes to the one local server.
            request.setEndpoint(AwsServer.get().getEndpoint());
        } catch (IOException e) {
            throw new AmazonClientException("The AWS stand-in did not start", e);
        }
    }

    @Override
    public void afterResponse(Request<?> request, Response<?> response) {
    }

    @Override
    public void afterError(Request<?> request, Response<?> response, Exception e) {
    }
}
