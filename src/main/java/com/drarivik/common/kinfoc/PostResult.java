/*
 * Parses the server's plain-text reply to a report post into a result code and a server time, both
 * 0 until parsed. The reply "[common]\r\nresult=1\r\ntime=1500" gives result 1 and time 1500.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import com.game.modifier.dialog.Logger;

/**
 * 信息提交的结果
 */
public final class PostResult {

    static PostResult parse(String source) {
        PostResult result = null;
        if (!TextUtils.isEmpty(source)) {
            String[] text = source.split("\r\n");
            result = new PostResult();
            // A reply of fewer than three lines gives a non-null result left at 0, which
            // HttpPoster treats as failure. A wrong header or key line gives null instead.
            if (null == text || text.length < 3) {
                return result;
            }
            if (!text[0].equals("[common]") || !text[1].startsWith("result=")) {
                return result = null;
            }
            String str = text[1].substring("result=".length()).trim();
            try {
                // A number that does not parse is logged and leaves the field at 0.
                result.result = Integer.parseInt(str);
            } catch (NumberFormatException ex) {
                Logger.logException("KHttpPoster", ex);
            }
            if (!text[2].startsWith("time=")) {
                return result = null;
            }
            str = text[2].substring("time=".length()).trim();
            try {
                result.time = Long.parseLong(str);
            } catch (NumberFormatException ex) {
                Logger.logException("KHttpPoster", ex);
            }
        }
        return result;
    }

    public long time = 0;
    public int result = 0;
}
