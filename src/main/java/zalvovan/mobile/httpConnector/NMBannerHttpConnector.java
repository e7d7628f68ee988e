package zalvovan.mobile.httpConnector;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Background task that POSTs the entity map as a form body, with the header map as request
 * headers. It reports the outcome to the handler as a message whose what is SUCCESS or FAIL. An
 * AsyncTask instance can only be executed once.
 */
public class NMBannerHttpConnector extends AsyncTask<Integer, Integer, Integer>
{
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	
	//URL
	private String url;					//접속 URL
	
	//재접속 관련
	private int reconnectCount = 3;		//재접속 횟수
	
	//요청 정보
	private Map<String, String> entity;	//요청 Entity
	private Map<String, String> header;	//요청 Header
	
	//서버 응답
	private String result;				//호출 결과
	ResponseHandler reshandler ;		//응답 핸들러
	
	//Http 객체
	private HttpClient client;			//HttpClient 
	private HttpResponse response;		//응답 객체
	
	//HTTP 타임아웃
	private int timeout = 1000; 		//HTTP-Timeout 설정값
	
	private Handler handler;			//결과값을 전달할 핸들러
	
	/**
	 * Default Constructor
	 */
	public NMBannerHttpConnector(){
		url = "";
		reshandler = new BasicResponseHandler();
		entity = new HashMap<String, String>();
		header = new HashMap<String, String>();
	}
	
	/**
	 * Constructor
	 * 
	 * @param url - 접속 URL
	 */
	public NMBannerHttpConnector(String url){
		this.url = url;
		reshandler = new BasicResponseHandler();
		entity = new HashMap<String, String>();
		header = new HashMap<String, String>();
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setTimeout(int milSec){
		timeout = milSec;
	}
	 /**
     * Setting reconnect count
     * 
     * @param aCount - 재접속 횟수
     */
	public void setReconnectCount(int aCount){
		reconnectCount = aCount;
	}
	
	/**
     * Add entity for send data to server
     * 
     * @param key   - POST's key
     * @param value - POST's value
     */
	public void addEntity(String key, String value){
		entity.put(key, value);
	}
	
	/**
     * Add header for send data to server
     * 
     * @param key   - HEADER's key
     * @param value - HEADER's value
     */
	public void addHeader(String key, String value){
		header.put(key, value);
	}
	
	/**
     * Get XML_String
     * 
     * @return String - XML String
     */
	public String getXmlString(){
		return this.result;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * Parses the last response body. Before a successful run, result is null.
	 */
	public XMLParser.Element getXmlElements() throws Exception{
		XMLParser parser = new XMLParser();
		return parser.parse(this.result);
	}
	
	/**
     * send data (GET)
     */
	public int sendDataGet(){
		HttpClient client = new DefaultHttpClient();
		try{
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			response.getEntity();
		}catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}finally {
			client.getConnectionManager().shutdown();
		}
		
		return SUCCESS;
	}

	@Override
	protected Integer doInBackground(Integer... param) {
		
		// The request is built once and reused for every attempt. Entities or headers added after
		// execute are not sent.
		HttpPost request = this.makeHttpPost();
		this.client = new DefaultHttpClient();
		HttpParams params = this.client.getParams();
		// One timeout value drives the connect, socket-read and connection-manager waits. Each
		// defaults to 1000 ms.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		ConnManagerParams.setTimeout(params, timeout);
		
		
		// Makes up to reconnectCount attempts. An empty body or an exception both count as failed
		// attempts and trigger a retry. A count of zero or less sends nothing and returns FAIL.
		for(int count=0; count<reconnectCount; count++){
			try{
				this.response = this.client.execute(request);
				this.result = EntityUtils.toString(this.response.getEntity());
	
				if(this.result != null && this.result.length() > 0){
					// SUCCESS is sent here, from the background thread, so onPostExecute only
					// needs to report FAIL. The handler must be set before execute.
					this.handler.sendEmptyMessage(SUCCESS);
					this.client.getConnectionManager().shutdown();
					return SUCCESS;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} 
		
		this.client.getConnectionManager().shutdown();
		return FAIL;
	}
	
    protected void onPostExecute(Integer result) {
    	// SUCCESS was already sent in doInBackground, so only FAIL is sent here to avoid a second
    	// message.
    	if(result == FAIL)
    		this.handler.sendEmptyMessage(FAIL);
    }
	
	/**
     * Make HttpPost
     * 
     * @return HttpPost - Request data
     */
	private HttpPost makeHttpPost(){
		HttpPost request = new HttpPost(url);
		Vector<BasicNameValuePair> nameValue = new Vector<BasicNameValuePair>();

		//BasicNameValuePair
		Set<String> keys = this.entity.keySet();
		Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			// HashMap order is unspecified, so form fields are sent in no fixed order.
			nameValue.add(new BasicNameValuePair(key, this.entity.get(key)));
		}
		
		//Add the header
		keys = this.header.keySet();
		iterator = keys.iterator();
		while(iterator.hasNext()){					
			String key = iterator.next();
			request.addHeader(key, this.header.get(key));
		}
		
		//ADD ENTITY
		request.setEntity(this.makeEntity(nameValue));
		
		return request;
	}
	
	 /**
     * Make HttpEntity
     * 
     * @param aValue - Request value's vector
     * @return HttpEntity
     */
    private HttpEntity makeEntity(Vector<BasicNameValuePair> aValue){
    	
    	HttpEntity result = null;
    	
    	try {
			// The form body is EUC-KR encoded, so the server must decode it with the same charset.
			// If the charset is unavailable, the entity is null and the POST goes without a body.
			result = new UrlEncodedFormEntity(aValue, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
    	return result;
    }
}
