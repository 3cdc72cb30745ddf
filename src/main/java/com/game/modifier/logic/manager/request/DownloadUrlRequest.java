/*
 * Builds an app-info URL, either by numeric id or by package name with an optional signature
 * SHA-1, and takes the download link out of the JSON reply. The constructor fixes type 0 and mode
 * 4, and buildUrl and parse both dispatch on mode 4 to the two static helpers; isEnabled stays
 * false from the base class.
 */
package com.game.modifier.logic.manager.request;

import com.game.modifier.config.CdnConfig;
import com.game.modifier.dialog.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用信息得到链接地址
 */
public final class DownloadUrlRequest extends BaseRequest {

    /**
     * Constructor
     * 
     * @param type 未使用，类型固定为 0
     * @param mode 未使用，模式固定为 4
     * @param params
     */
    public DownloadUrlRequest(int type, int mode, HashMap<String, Object> params) {
        super(0, mode, params);
        // 该请求始终使用模式 4
        this.mode = 4;
    }

    @Override
    public String buildUrl() {
        String url = null;

        switch (mode) {
        case 4:
            url = buildDownloadUrl(params);
            break;
        }

        return url;
    }

    @Override
    public Object parse(String content) {
        Object ret = null;

        switch (mode) {
        case 4:
            ret = parseDownloadUrl(content);
            break;
        }
        return ret;
    }

    /**
     * 依据应用 id 或包名，构造应用信息链接串
     * 
     * @param params
     * @return
     */
    private static String buildDownloadUrl(HashMap<String, Object> params) {
        if (params == null || params.size() <= 0)
            return null;

        String url = null;

        int id = 0;
        // An id that is missing or not an Integer is treated as 0, which selects the package-name
        // lookup; a negative id matches neither branch and yields null.
        Object idobj = params.get("id");
        if (idobj != null && idobj instanceof Integer) {
            id = (Integer) params.get("id");
        }

        // CDN模式
        if (id > 0) {
            // For id 42 this gives CDN_BASE_URL + "app/42.json"; for id 0 with pkname "a.b" and no
            // signature it gives "app/0.json?pkname=a.b", with the values not URL-encoded.
            url = CdnConfig.CDN_BASE_URL + "app/" + id + ".json";
        } else if (id == 0) { // 按包名查询
            String pkname = null;
            pkname = (String) params.get("pkname");

            String signaturesha1 = null;
            signaturesha1 = (String) params.get("signaturesha1");

            if (!StringUtil.isBlank(signaturesha1)) {
                url = CdnConfig.CDN_BASE_URL + "app/" + id + ".json?" + "pkname" + "=" + pkname + "&" + "signaturesha1" + "=" + signaturesha1;
            } else
                url = CdnConfig.CDN_BASE_URL + "app/" + id + ".json?" + "pkname" + "=" + pkname;
        }

        return url;
    }

    /**
     * 依据下载地址解析串，得到对应的下载地址
     * 
     * @param content
     * @return
     */
    private static String parseDownloadUrl(String content) {
        if (content == null || content.length() == 0)
            return null;

        // An empty string, not null, is returned when the data object lacks downloadUrl or holds
        // null there; null means empty input or JSON that fails to parse, including a reply
        // without a data object.
        String url = "";

        try {
            JSONObject jsonObject = new JSONObject(content).getJSONObject("data");
            if (!jsonObject.isNull("downloadUrl")) {
                url = jsonObject.getString("downloadUrl");
            }
        } catch (JSONException e) {
            url = null;
        }

        return url;
    }

}
