package com.game.modifier.logic.manager.request;

import java.util.HashMap;

/**
 * One server call. buildUrl forms the address for the current mode and parse turns the reply into
 * a result object. Implementations return null for modes they do not handle.
 */
public interface Request {

    /**
     * 获取当前操作类型
     *
     * @return 当前操作码
     */
    public int getType();

    /**
     * 获取当前操作模式
     *
     * @return 当前操作模式
     */
    public int getMode();

    /**
     * 服务处理实现，根据模式，构建地址
     *
     * @return url对应操作的url
     */
    public String buildUrl();

    /**
     * 服务处理实现，根据模式，把服务器返回的字符串解析为所需对象
     *
     * @param content 服务器返回的字符串
     * @return 解析得到的对象
     */
    public Object parse(String content);

    /**
     * 获取前置请求数据
     *
     * @return 请求参数Map
     */
    public HashMap<String, Object> getParams();

    /**
     * 是否启用请求
     *
     * @return 是否启用请求
     */
    public boolean isEnabled();
}
