/*
 * Runs one HTTP call off the caller's thread and reports the outcome through a NetworkCallback.
 * Each start overload wraps the work in a Runnable that adds headers to the shared connector,
 * executes, and passes a status and the response text to onReceive. The Runnable goes to the
 * thread pool if one was given, otherwise to a new Thread. Status starts at 4113 and becomes 0
 * just before execution, so an exception from execute yields status 0 with a null result.
 */
package net.zalvovan.m.gmc2.network;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.impl.client.BasicResponseHandler;

public class NetworkThread {
    
   /**
    * Sent only by the string-body start; the map-body start adds just the Content-Type.
    */
   private static final String HEADER_ACCEPT = "application/crypto+json+v5;charset=utf-8";
   private static final String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";
    
   private NetworkConnector connector = null;
   private NetworkCallback callback = null;
   
   /**
    * Null with the two-argument constructor, which makes each start spawn a fresh Thread.
    */
   private ThreadPoolExecutor threadPool = null;
   
   public NetworkThread(NetworkEnvironment env , ThreadPoolExecutor threadPool, NetworkCallback callback) {
       connector = new NetworkConnector(env);

       this.threadPool = threadPool;
       this.callback = callback;
       
   }
   
   public NetworkThread(NetworkEnvironment env, NetworkCallback callback) {
	   connector = new NetworkConnector(env);
       this.callback = callback;
   }
   
   /**
    * The body string goes through NetworkConnector's POST-only execute, so a non-POST environment
    * gives a null result with status 0.
    */
   public void start(final String params) {
       Runnable runnable = new Runnable() {
           public void run(){
               int status = 4113;
               String resultString = null;
               
               try {
                   // The same connector is reused; a header value it already holds is not added
                   // again.
                   connector.addHeader("Accept", HEADER_ACCEPT);
                   connector.addHeader("Content-Type", HEADER_CONTENT_TYPE);
                   
                   status = 0;
                   resultString = connector.execute(params);
                   
               } catch (Exception e) {
                   e.printStackTrace();
               }
               
               // Runs on the worker thread, not the caller's, and is reached on success and
               // failure alike.
               callback.onReceive(status, resultString);
           }
       };

       if(threadPool == null) {
           Thread thread = new Thread(runnable);
           thread.start();
       } else {
           threadPool.execute(runnable);
       }
   }
   
   /**
    * The map form calls the parent HttpConnector's map-based execute with a BasicResponseHandler
    * instead of this class's string POST.
    */
   public void start(final Map<String, String> params) {
       Runnable runnable = new Runnable() {
           public void run(){
               int status = 4113;
               String resultString = null;
               
               try {
                   connector.addHeader("Content-Type", HEADER_CONTENT_TYPE);
                   BasicResponseHandler handler = new BasicResponseHandler();
                   
                   status = 0;
                   resultString = connector.execute(params, handler);
                   
               } catch (Exception e) {
                   e.printStackTrace();
               }
               
               callback.onReceive(status, resultString);
           }
       };
       
       if(threadPool == null) {
           Thread thread = new Thread(runnable);
           thread.start();
       } else {
           threadPool.execute(runnable);
       }
   }
}
