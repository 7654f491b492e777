/*
 * Runs each given parser off the main thread, feeding it a network response, or its cache when it
 * has no request. Each non-null parser is reported as soon as it finishes. The listener sees every
 * finished parser through onProgressUpdate, and it gets the whole array at the end only if it is
 * an OnProtocolDataTaskListener.
 */
package com.mivebex.attendance.task;

import android.os.AsyncTask;

import com.mivebex.attendance.inter.OnProtocolDataTaskListener;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;

import custom.android.net.HttpClientManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class ProtocolTask extends AsyncTask<BaseParser, BaseParser, BaseParser[]>{

	private HttpClient mHttpClient = HttpClientManager.getHttpClient();
	OnProtocolTaskListener ml;
	public void setOnProtocolTaskListener(OnProtocolTaskListener mListener){
		ml=mListener;
	}
	
	@Override
	protected BaseParser[] doInBackground(BaseParser... params) {
		for (BaseParser parser : params) {
			if (parser != null) {
				// Network and I/O failures are only logged, and the parser is still published, so
				// listeners must cope with a parser that parsed nothing.
				try {
					
					HttpUriRequest request = parser.getHttpUriRequest();
					if (request == null) {
						parser.parse(parser.readCache());
					} else {
						HttpResponse response = mHttpClient.execute(request);
						String json = HttpClientManager.getStringContent(response);
						parser.parse(json);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				publishProgress(parser);
			}
		}
		// Returns the same array, null entries included.
		return params;
	}
	
	@Override
	protected void onProgressUpdate(BaseParser... values) {
		super.onProgressUpdate(values);
		if(ml!=null){
			ml.onProgressUpdate(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(BaseParser[] result) {
		super.onPostExecute(result);
		if(ml!=null){
			if(ml instanceof OnProtocolDataTaskListener){
				((OnProtocolDataTaskListener)ml).onPostExecute(result);
			}
		}
	}

}
