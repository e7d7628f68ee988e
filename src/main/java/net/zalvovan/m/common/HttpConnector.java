/*
 * Builds and sends one HTTP request per execute call with the Apache client. makeRequest turns the
 * parameter map into name/value pairs and puts them in the URL for GET, or in a form-encoded body
 * for any other method. It then copies every stored header onto the request. Each call makes a new
 * DefaultHttpClient with the current timeouts, so setters and addHeader affect only later calls.
 */
package net.zalvovan.m.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends a parameter map to one URL: as the query string for GET, as a form body otherwise, with
 * the headers and timeouts set on it.
 */
public class HttpConnector {

	protected String url;
	/**
	 * Any method name other than GET, compared without case, is sent as a POST.
	 */
	protected String method = "POST";
	protected String encoding = "UTF-8";
	protected Map<String, List<String>> headers = new HashMap<String, List<String>>();
	/**
	 * Both timeouts are in milliseconds; for the Apache client 0 means no timeout.
	 */
	protected int connectionTimeout = 10000;
	protected int soTimeout = 10000;

	public HttpConnector(String url) {
		this.url = url;
	}

	public HttpConnector(String url, String method) {
		this(url);
		// A null method or encoding keeps the default instead of clearing it.
		if (method != null) this.method = method;
	}

	public HttpConnector(String url, String method, String encoding) {
		this(url, method);
		if (encoding != null) this.encoding = encoding;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public void setconnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void addHeader(String key, String value) {
		List<String> values = headers.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			headers.put(key, values);
		}
		// A key may carry several values, and each is sent as its own header. Adding the same key
		// and value twice sends it once.
		if (!values.contains(value)) values.add(value);
	}

	public HttpResponse execute(Map<String, String> params) throws ClientProtocolException, IOException {
		return newClient().execute(makeRequest(params));
	}

	public <T> T execute(Map<String, String> params, ResponseHandler<? extends T> handler) throws ClientProtocolException, IOException {
		return newClient().execute(makeRequest(params), handler);
	}

	private DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout);
		return client;
	}

	private HttpRequestBase makeRequest(Map<String, String> params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		HttpRequestBase request;
		if ("GET".equalsIgnoreCase(method)) {
			String query = URLEncodedUtils.format(pairs, encoding);
			// An empty query leaves the URL as it is. Otherwise the query is joined with & when
			// the URL already has a ?, so "/a?x=1" plus "y=2" gives "/a?x=1&y=2".
			request = new HttpGet(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, encoding));
			request = post;
		}
		for (Map.Entry<String, List<String>> h : headers.entrySet()) {
			for (String value : h.getValue()) {
				request.addHeader(h.getKey(), value);
			}
		}
		return request;
	}
}
