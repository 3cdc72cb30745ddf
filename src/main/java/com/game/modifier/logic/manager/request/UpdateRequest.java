/*
 * Builds the update-check URL from a parameter map and turns the server's JSON reply into a
 * VersionInfo. Modes 1, 2 and 3 are handled alike: for them buildUrl, parse and isEnabled dispatch
 * to the two static helpers and report enabled, while any other mode gives a null URL, a null
 * parse result and a disabled request. The sType field of the reply chooses which groups of dialog
 * texts are copied into the VersionInfo.
 */
package com.game.modifier.logic.manager.request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.game.modifier.config.CdnConfig;
import com.game.modifier.update.VersionInfo;

import org.json.JSONObject;

//Apk升级请求
public final class UpdateRequest extends BaseRequest {

    /**
     * Constructor
     * 
     * @param type 未使用，类型固定为 0
     * @param mode
     * @param params
     */
    public UpdateRequest(int type, int mode, HashMap<String, Object> params) {
        // Only the mode is kept from the caller; type is always 0.
        super(0, mode, params);
    }

    @Override
    public String buildUrl() {
        String url = null;

        switch (mode) {
        case 1:
        case 2:
        case 3:
            url = buildQueryUrl(params);
            break;
        }

        return url;
    }

    @Override
    public Object parse(String content) {
        Object ret = null;

        switch (mode) {
        case 1:
        case 2:
        case 3:
            ret = parseUpdateInfo(content);
            break;
        }
        return ret;
    }

    @Override
    public boolean isEnabled() {
        switch (mode) {
        case 1:
        case 2:
        case 3:
            return true;
        }

        return false;
    }

    /**
     * 根据请求参数，构造升级检查链接串
     * 
     * @param params
     * @return 升级检查链接串
     */
    private static String buildQueryUrl(Map<String, Object> params) {
        // A null map gives no URL, but an empty map still gives the base URL with appCode.
        if (params == null)
            return null;

        final StringBuilder url = new StringBuilder();
        url.append(CdnConfig.UPDATE_URL);
        // appCode=4 always comes first, so each optional parameter that follows is prefixed with
        // '&'.
        url.append("?appCode=4");

        // Parameters are appended in this fixed order, id, vCode, cCode, vType, reqType, whatever
        // the map's own iteration order.
        try {
            // id and cCode are URL-encoded; the integer parameters are appended as they are.
            String id = (String) params.get("id");
            if (id != null) {
                url.append('&');
                id = URLEncoder.encode(id, "utf-8");
                url.append("id" + "=");
                url.append(id);
            }

            // A present key whose value is null or of the wrong type throws on the cast or
            // unboxing; the catch below swallows it and the URL keeps only the parameters appended
            // before it.
            if (params.containsKey("vCode")) {
                final int versionCode = (Integer) params.get("vCode");
                url.append('&');
                url.append("vCode" + "=");
                url.append(versionCode);
            }

            if (params.containsKey("cCode")) {
                String channelCode = (String) params.get("cCode");
                channelCode = URLEncoder.encode(channelCode);
                url.append('&');
                url.append("cCode" + "=");
                url.append(channelCode);
            }

            if (params.containsKey("vType")) {
                final int versionType = (Integer) params.get("vType");
                url.append('&');
                url.append("vType" + "=");
                url.append(versionType);
            }

            if (params.containsKey("reqType")) {
                final int type = (Integer) params.get("reqType");
                url.append('&');
                url.append("reqType" + "=");
                url.append(type);
            }
        } catch (Exception ignore) {
        }

        // For id "x y", vCode 7 and no other keys the result is UPDATE_URL +
        // "?appCode=4&id=x+y&vCode=7".
        return url.toString();
    }

    /**
     * 解析升级信息字符串
     * 
     * @param content
     * @return 升级信息对象
     */
    private static VersionInfo parseUpdateInfo(String content) {
        // A VersionInfo is returned even when parsing fails; any exception, such as a reply
        // without a data object, leaves it holding only the fields set before the failure.
        final VersionInfo info = new VersionInfo();
        try {
            final JSONObject json = (new JSONObject(content)).getJSONObject("data");

            // Each key is copied only when present and non-null, so absent keys leave the
            // VersionInfo defaults untouched.
            if (!json.isNull("versionName")) {
                info.setVersionName(json.getString("versionName"));
            }
            if (!json.isNull("versionCode")) {
                info.setVersionCode(json.getInt("versionCode"));
            }
            if (!json.isNull("apkUrl")) {
                info.setApkUrl(json.getString("apkUrl"));
            }
            if (!json.isNull("crc")) {
                info.setCrc(json.getString("crc"));
            }
            if (!json.isNull("upForce")) {
                info.setUpForce(json.getInt("upForce"));
            }
            // value stays 0 when sType is absent, so none of the dialog text groups below is read.
            int value = 0;
            if (!json.isNull("sType")) {
                value = json.getInt("sType");
                info.setUpdateFlags(value);
            }

            // sType 决定读取哪一组弹窗文案
            if (value == 1 || value == 3) {
                // sType 1 or 3 selects the b-prefixed title, small tips and popup text.
                if (!json.isNull("bTitle")) {
                    info.setTitle(json.getString("bTitle"));
                }
                if (!json.isNull("bSmallTips")) {
                    info.setSummary(json.getString("bSmallTips"));
                }
                if (!json.isNull("bPopText")) {
                    info.setBPopText(json.getString("bPopText"));
                }
            }

            if (value == 2 || value == 3) {
                // sType 2 or 3 reads the pt and pr groups, which fill the detail, popup, cancel
                // and update button, notes and extra-info fields.
                if (!json.isNull("ptTitle")) {
                    info.setDetailText(json.getString("ptTitle"));
                }
                if (!json.isNull("ptPopText")) {
                    info.setPopText(json.getString("ptPopText"));
                }
                if (!json.isNull("ptlBtnText")) {
                    info.setCancelButtonText(json.getString("ptlBtnText"));


                }
                if (!json.isNull("ptrBtnText")) {
                    info.setUpdateButtonText(json.getString("ptrBtnText"));
                }
                if (!json.isNull("prTitle")) {
                    info.setNotes(json.getString("prTitle"));
                }
                if (!json.isNull("prPopText")) {
                    info.setExtraInfo(json.getString("prPopText"));
                }
                // The button texts are set first from the pt keys and then from the pr keys,
                // so the pr values win when both are present.
                if (!json.isNull("prlBtnText")) {
                    info.setCancelButtonText(json.getString("prlBtnText"));
                }
                if (!json.isNull("prrBtnText")) {
                    info.setUpdateButtonText(json.getString("prrBtnText"));
                }
            }

            if (value == 11 || value == 13) {
                // sType 11 or 13 reads the mt and mr groups into the same fields the pt and pr
                // keys use; within the group the mr button texts override the mt ones.
                if (!json.isNull("mtTitle")) {
                    info.setDetailText(json.getString("mtTitle"));
                }
                if (!json.isNull("mtPopText")) {
                    info.setPopText(json.getString("mtPopText"));
                }
                if (!json.isNull("mtlBtnText")) {
                    info.setCancelButtonText(json.getString("mtlBtnText"));


                }
                if (!json.isNull("mtrBtnText")) {
                    info.setUpdateButtonText(json.getString("mtrBtnText"));
                }
                if (!json.isNull("mrTitle")) {
                    info.setNotes(json.getString("mrTitle"));
                }
                if (!json.isNull("mrPopText")) {
                    info.setExtraInfo(json.getString("mrPopText"));
                }
                if (!json.isNull("mrlBtnText")) {
                    info.setCancelButtonText(json.getString("mrlBtnText"));
                }
                if (!json.isNull("mrrBtnText")) {
                    info.setUpdateButtonText(json.getString("mrrBtnText"));
                }
            } else if (value == 12 || value == 13) {
                // sType 12 takes this mut and mur group instead, again with the mur button texts
                // overriding the mut ones.
                if (!json.isNull("mutTitle")) {
                    info.setDetailText(json.getString("mutTitle"));
                }
                if (!json.isNull("mutPopText")) {
                    info.setPopText(json.getString("mutPopText"));
                }
                if (!json.isNull("mutlBtnText")) {
                    info.setCancelButtonText(json.getString("mutlBtnText"));


                }
                if (!json.isNull("mutrBtnText")) {
                    info.setUpdateButtonText(json.getString("mutrBtnText"));
                }
                if (!json.isNull("murTitle")) {
                    info.setNotes(json.getString("murTitle"));
                }
                if (!json.isNull("murPopText")) {
                    info.setExtraInfo(json.getString("murPopText"));
                }
                if (!json.isNull("murlBtnText")) {
                    info.setCancelButtonText(json.getString("murlBtnText"));
                }
                if (!json.isNull("murrBtnText")) {
                    info.setUpdateButtonText(json.getString("murrBtnText"));
                }
            }

        } catch (Exception ignore) {
        }

        return info;
    }

}
