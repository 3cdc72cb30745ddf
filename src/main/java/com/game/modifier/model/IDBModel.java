package com.game.modifier.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base for records stored in binary form. A subclass's readFrom must read fields in exactly the
 * order its writeTo writes them.
 */
public abstract class IDBModel {
    public static enum ModelType {
        Model_AppCache, //应用缓存
        Model_DownloadApk, //应用下载
        Model_PushServiceID, //PushServiceID
        Model_UpgradeApk, //应用自升级
        Model_AppReport, //应用报告
        Model_PushRecord, //推送记录
        Model_AppMD5, //应用信息——MD5值
        Model_AppAction, //应用行为记录
        Model_AppRunStat, //应用运行状态
        Model_SmsFunUse //短信功能使用
    }

    public static enum InputType {
        /**
         * 未知的输入类型(默认值);
         */
        Input_Unknown,
        /**
         * 从本地资源获得的信息;
         */
        Input_From_Resource,
        /**
         * 从文件获得的信息;
         */
        Input_From_File,
        /**
         * 从数据库获得的信息;
         */
        Input_From_Database,

    }

    /**
     * Stays unknown until a caller records where the data came from. AppCacheModel's reset does
     * not change it.
     */
    private InputType inputType = InputType.Input_Unknown;
    /**
     * Null unless the subclass constructor assigns it, as AppCacheModel does.
     */
    protected ModelType modelType;

    /**
     * 获取对象类型;
     * @return
     */
    public final ModelType getModelType() {
        return modelType;
    }

    /**
     * 设置数据源类型;<br>
     * @param inputType
     */
    public final void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    /**
     * 获得数据源类型;
     * @return
     */
    public final InputType getInputType() {
        return this.inputType;
    }

    /**
     * 重置对象内容;
     */
    public abstract void reset();

    /**
     * 读取对象数据;
     * @param dis
     * @throws IOException
     */
    public abstract void readFrom(DataInputStream dis) throws IOException;

    /**
     * 写入对象数据;
     * @param dos
     * @throws IOException
     */
    public abstract void writeTo(DataOutputStream dos) throws IOException;

}
