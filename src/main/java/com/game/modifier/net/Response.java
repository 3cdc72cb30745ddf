package com.game.modifier.net;

/**
 * The outcome of one request: its code, the body text, the parsed data and the server's own
 * result code and message.
 */
public final class Response {
	public enum ResponseCode {
		Succeed, Failed, BadRequest, UnAuthorized, Forbidden, NotFound, Conflict, InternalError,
		ParamError, ParseError, GZipError, NeedReRequst, Timeout, NetworkError, Canced
	}

	private ResponseCode code = ResponseCode.Failed;
	private String content;
	private Object data;
	public int resultCode;
	public String resultMsg;

	public final ResponseCode getCode() {
		return code;
	}

	public final void setResponseCode(ResponseCode code) {
		this.code = code;
	}

	public final String getContent() {
		return content;
	}

	public final void setMessage(String content) {
		this.content = content;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}
}
