/*
 * HTTP client built on HttpConnector that posts a string body and returns the response body as
 * text. The constructors pass URL, method and encoding to the parent, and the NetworkEnvironment
 * form also copies both timeouts. execute makes a new DefaultHttpClient for each call and applies
 * the timeouts. It then builds the POST in makeHttpPostRequest from the inherited header map and
 * shuts the client down whether or not the call succeeds.
 */
package net.zalvovan.m.gmc2.network;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkConnector extends HttpConnector {
    
    /**
     * Holds the request built by the latest POST execute; each POST call replaces it.
     */
    protected HttpUriRequest    request = null;
    
    public NetworkConnector(String url) {
        super(url);
    }
    
    public NetworkConnector(String url, String method) {
        super(url, method);
    }
    
    public NetworkConnector(String url, String method, String encoding) {
        super(url, method, encoding);
    }
   
    public NetworkConnector(NetworkEnvironment env) {
        super(env.url, env.method, env.encoding);
        
        setSoTimeout(env.soTimeout);
        setconnectionTimeout(env.connectionTimeout);
    }

    /**
     * BasicResponseHandler returns the body as a string and throws for status codes of 300 and
     * above, so such responses reach the caller as exceptions rather than content.
     */
    public String execute(String params) throws Exception{
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

        String content = null;
                    
        // only POST is supported; other methods return null
        try {
            if (method.equals("POST")) {
                request = makeHttpPostRequest(params);
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                content = httpClient.execute(request, responseHandler);
            }
        } finally {
            // The client is created for each call, so shutting its connection manager here frees
            // connections even when execute throws.
            httpClient.getConnectionManager().shutdown();
        }

        return content;
    }

    protected HttpPost makeHttpPostRequest(String params) throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(url);

        // A header name can carry several values, and each value is added as its own header; a
        // name with two values is sent twice.
        Set<String> keys = headers.keySet();

        for(String key : keys){
            List<String> values = headers.get(key);

            for (String value : values){
                httpPost.addHeader(key, value);
            }
        }

        // The params string becomes the body as given, using StringEntity's default charset since
        // no encoding is passed.
        StringEntity entity = new StringEntity(params);
        httpPost.setEntity(entity);

        return httpPost;
    } 
    
}
