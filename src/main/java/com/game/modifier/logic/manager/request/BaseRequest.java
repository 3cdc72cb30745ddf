/*
 * Carries the type, mode and parameter map that every request keeps; subclasses read the protected
 * fields to choose how they build URLs and parse replies.
 */
package com.game.modifier.logic.manager.request;

import java.util.HashMap;

public abstract class BaseRequest implements Request {

    /**
     * 任务类型
     */
    protected int type = 0;

    /**
     * 任务模式
     */
    protected int mode = 0;

    /**
     * 请求参数
     */
    protected HashMap<String, Object> params = null;

    /**
     * Constructor
     * 
     * @param type
     * @param mode
     * @param params
     */
    public BaseRequest(int type, int mode, HashMap<String, Object> params) {
        this.type = type;
        this.mode = mode;
        this.params = params;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public final HashMap<String, Object> getParams() {
        return params;
    }

    @Override
    public boolean isEnabled() {
        // Requests report disabled by default; a subclass must override this to be enabled, as
        // UpdateRequest does for modes 1 to 3.
        return false;
    }

}
