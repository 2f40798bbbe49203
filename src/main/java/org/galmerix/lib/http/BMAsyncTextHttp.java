/*
 * Runs one HTTP GET on a background thread and hands either the response body or the exception to
 * a listener on the thread that built the object. The static helper creates an instance, sets the
 * listener and starts it. Each request configures a fresh client, then posts its result through
 * the Handler created at construction.
 */
package org.galmerix.lib.http;

import android.os.Handler;
import android.util.Log;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 异步http请求
 */
public class BMAsyncTextHttp {

	/**
	 * For each execute, exactly one of these is called on the handler's thread, unless the
	 * listener is null by then.
	 */
	public interface AsyncTextHttpTaskListener {
		public void onRequestDidFinishLoad(String data);
		public void onRequestDidFailedStatus(Exception e);
	}
	
	public static void asyncHttpRequest(String url, AsyncTextHttpTaskListener listener) {
		BMAsyncTextHttp http = new BMAsyncTextHttp(url);
		http.setListener(listener);
		http.execute();
	}
	
	/* 内部参数 */
	public final Handler handler = new Handler();
	/**
	 * Milliseconds; used as the connect timeout, and the next field as the socket read timeout.
	 */
	int     mConnectionTimeout =8000;
	int     mSocketTimeout = 8000;
	public AsyncTextHttpTaskListener listener;
	public String url;
	public void setUrl(String url) {
		this.url = url;
	}

	public AsyncTextHttpTaskListener getListener() {
		return listener;
	}
	public void setListener(AsyncTextHttpTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * The Handler field is built here, so the constructing thread needs a Looper.
	 */
	public BMAsyncTextHttp(String url) {
		this.url = url;
	}

	/**
	 * Every call starts a new thread with its own client; url and the listener are read when that
	 * thread uses them.
	 */
	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				final String response;

				String temp =null ;
				Exception error = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					SchemeRegistry schemeRegistry = client.getConnectionManager().getSchemeRegistry();
					schemeRegistry.register( new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
					HttpGet httpGet = new HttpGet(url);
					Log.i("uu---", "url-11-"+url);

					HttpParams httpParameters = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
					HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

					ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
					// BasicResponseHandler returns the body as text and throws for a status of 300
					// or above.
					temp = client.execute(httpGet, responseHandler);
					Log.i("uu---", "response"+temp);
				} catch (Exception e) {
					error = e;
					Log.e("uu---", "request failed", e);
				} finally {
					// Shuts the connection manager down on both success and failure.
					client.getConnectionManager().shutdown();
				}
				// Copied into finals so the posted Runnable can capture them.
				response = temp;
				final Exception failure = error;

				// post
				handler.post(new Runnable() {
					public void run() {
						if ( listener == null ) {
							return ;
						}

						// Any exception, including a status of 300 or above from
						// BasicResponseHandler, leaves response null, and the failure callback
						// receives that exception.
						if ( response != null )
							listener.onRequestDidFinishLoad(response);
						else
							listener.onRequestDidFailedStatus(failure);
					}
				});
			}
		}).start();
	}
}
