/*
 * Base for one request: a subclass supplies URL, body, method and parsing through the overridable
 * getters and parseResponse. send hands the task to MoreAsyncTask, which calls doInBackground on a
 * pool thread. performRequest builds an HttpRequest, sends it through ApacheHttpConnector, copies
 * any JSON "result" status into the Response and stores what parseResponse returns as its data.
 * The finished or cancelled Response reaches the TransferListener through onResponse, tagged with
 * type, and onProgress calls are made only while reportProgress is true.
 */
package com.game.modifier.net;

import com.game.modifier.dialog.Logger;
import com.game.modifier.dialog.StringUtil;
import com.game.modifier.logic.manager.TransferListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot request task. send runs performRequest on the bounded pool, and the outcome reaches
 * the TransferListener through onResponse.
 */
public abstract class HttpRequestTask extends MoreAsyncTask<Void, Integer, Response> implements HttpRequestParams {
	/**
	 * Echoed in every listener callback so one listener can tell its requests apart.
	 */
	protected int type;
	private TransferListener listener;
	private Map<String, Object> params;
	private boolean reportProgress = false;
	private boolean sent = false;
	private boolean responseDelivered = false;

	@Override
	protected final void onPostExecute(Response result) {
		super.onPostExecute(result);
		notifyFinish();
		deliverResponse(result);
	}

	@Override
	protected final Response doInBackground() {
		return performRequest();
	}

	public final void send(TransferListener listener, int type, HashMap<String, Object> params) {
		// Reset before the sent check, so even a rejected second send clears it.
		this.responseDelivered = false;
		// A second send throws. If execute throws, the exception is only logged and this call
		// produces no callback.
		if (!this.sent) {
			this.listener = listener;
			this.reportProgress = false;
			this.type = type;
			this.params = params;
			this.sent = true;
			try {
				execute(0);
			} catch (Exception ex) {
				Logger.info("HttpManager", "httpmanager execute()" + ex.getMessage());
			}
		} else {
			throw new IllegalStateException("Cannot be sent: the send() method has already been executed (send() method can be executed only once)");
		}
	}

	/**
	 * Cancels without interrupting a running request, and MoreAsyncTask then calls onCancelled
	 * instead of onPostExecute. Once responseDelivered is true it only reports true.
	 */
	public final boolean cancelRequest() {
		boolean cancelled = false;
		if (!this.responseDelivered)
			cancelled = super.cancel();
		else
			cancelled = true;
		return cancelled;
	}

	/**
	 * Defaults for subclasses to override; method 1 is POST in HttpRequest's encoding.
	 */
	public String getUrl() {
		return "";
	}

	public int getMethod() {
		return 1;
	}

	public int getBodyFormat() {
		return 1;
	}

	public String getBody() {
		return null;
	}

	public boolean isCacheable() {
		return false;
	}

	public String getFileUniqueName() {
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	private void deliverResponse(Response response) {
		if ((this.listener != null) && (response != null))
			this.listener.onResponse(this.type, response);
	}

	/**
	 * Upload reports arrive with reportType 0 and are passed on as onProgress code 1, any other
	 * type as code 2; performRequest sends code 0 at the start and notifyFinish sends code 3.
	 */
	public final void reportProgress(int reportType, long done, long total) {
		if ((this.listener != null) && (this.reportProgress)) {
			if (reportType == 0) {
				this.listener.onProgress(1, this.type, done, total);
			} else {
				this.listener.onProgress(2, this.type, done, total);
			}
		}
	}

	private void notifyFinish() {
		if ((this.listener != null) && (this.reportProgress))
			this.listener.onProgress(3, this.type, 0L, 0L);
	}

	public abstract Object parseResponse(Response response, boolean isSuccess);

	private Response performRequest() {
		if ((this.listener != null) && (this.reportProgress))
			this.listener.onProgress(0, this.type, 0L, 0L);
		HttpRequest request = new HttpRequest();
		request.setUrl(getUrl());
		Logger.debug("HttpManager", "buildRequest geturl:" + request.getUrl());
		request.setBody(getBody());
		request.setMethod(getMethod());
		request.setBodyFormat(getBodyFormat());
		// A new list for each request, always with the same two fixed headers.
		List<NameValuePair> headers = new ArrayList<>();
		headers.add(new BasicNameValuePair("Accept-Character", "utf-8"));
		headers.add(new BasicNameValuePair("Accept", "*/*"));
		request.setHeaders(headers);
		request.setPending(false);
		// Ties upload progress reporting in ProgressByteArrayEntity to this task's reportProgress
		// flag.
		request.setKeepAlive(this.reportProgress);
		request.setCacheable(isCacheable());
		Response response = ApacheHttpConnector.sendRequest(request, this);
		// For these statuses the body is checked for a JSON result object; any other status goes
		// straight to parseResponse with isSuccess false.
		if ((response.getCode() == Response.ResponseCode.Succeed) || (response.getCode() == Response.ResponseCode.BadRequest) || (response.getCode() == Response.ResponseCode.UnAuthorized)
				|| (response.getCode() == Response.ResponseCode.Forbidden) || (response.getCode() == Response.ResponseCode.NotFound) || (response.getCode() == Response.ResponseCode.Conflict)
				|| (response.getCode() == Response.ResponseCode.InternalError)) {
			String json = response.getContent();
			if (!StringUtil.isBlank(json)) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.has("result")) {
						JSONObject result = jsonObject.getJSONObject("result");
						// getInt and getString throw JSONException when code or msg is missing,
						// which ends in ParseError, as does unparsable JSON.
						int code = result.getInt("code");
						String msg = result.getString("msg");
						response.resultCode = code;
						response.resultMsg = msg;
						// A nonzero application code demotes the status, so a Succeed reply with
						// result code 5 becomes ParseError and parseResponse gets isSuccess false.
						if (response.resultCode != 0)
							response.setResponseCode(Response.ResponseCode.ParseError);
					}
				} catch (JSONException ex) {
					Logger.info("HttpManager", ex.getMessage() + "json is:" + response.getContent());
					response.setResponseCode(Response.ResponseCode.ParseError);
				}
			}
			Logger.debug("HttpManager", "doInBackground response.result code[" + response.resultCode + "] result desc[" + response.resultMsg + "]");
			// Only Succeed counts as success here; an error status such as NotFound with result
			// code 0 keeps its code and is parsed with isSuccess false.
			if (response.getCode() == Response.ResponseCode.Succeed) {
				Logger.info("HttpManager", "doInBackground start handledata!");
				response.setData(parseResponse(response, true));
			} else {
				Logger.info("HttpManager", "reponse code is not 200!");
				response.setData(parseResponse(response, false));
			}
		} else {
			Logger.info("HttpManager", "reponse code is not 200!");
			response.setData(parseResponse(response, false));
		}
		return response;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		if (!this.responseDelivered) {
			notifyFinish();
			// A cancelled task has no real Response, so a Canced one is made so the listener still
			// gets an onResponse call.
			Response response = new Response();
			response.setResponseCode(Response.ResponseCode.Canced);
			deliverResponse(response);
		}
	}

}
