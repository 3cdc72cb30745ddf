/*
 * Stores one cached app entry and serializes it to and from a data stream as length-prefixed url
 * and description strings, a compressed flag byte and a length-prefixed payload. readFrom checks
 * every field against the byte count available at its start and stops quietly at the first field
 * that does not fit, leaving that field and the later ones unchanged; a flagged payload is
 * gunzipped on read. name is held only in memory and is not part of the stream.
 */
package com.game.modifier.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.game.modifier.codec.ByteReader;
import com.game.modifier.compression.GzipUtil;

public final class AppCacheModel extends IDBModel{
    /**
     * 应用名称
     */
    private String name = "";

    /**
     * 应用URL
     */
    private String url = "";

    /**
     * 应用描述
     */
    private String description = "";

    /**
     * 保存的缓存数据是否被压缩;
     */
    private boolean compressed = false;

    /**
     * 对象保存的缓存数据
     */
    private byte[] payload = null;

    public AppCacheModel() {
        // Tags the model as the app-cache kind for code working through IDBModel.
        modelType = ModelType.Model_AppCache;
    }

    @Override
    public void readFrom(DataInputStream dis) throws IOException {
        int len = 0;

        // The available count is sampled once; offset then tracks bytes consumed so each later
        // check compares against that one total.
        int remainLength = dis.available();
        if (remainLength <= 0 || remainLength < 4)
            return;

        len = dis.readInt();
        // A negative length or a string longer than the rest of the data ends the read with url
        // and every later field unchanged.
        if (len < 0 || remainLength < (4 + len))
            return;

        int offset = 4;
        if (len > 0) {
            byte[] value = new byte[len];
            dis.read(value);
            offset += len;
            this.url = new ByteReader(value).readString(len);
        }

        if (remainLength < (offset + 4))
            return;

        len = dis.readInt();
        offset += 4;
        if (len < 0 || remainLength < (offset + len))
            return;

        if (len > 0) {
            byte[] value = new byte[len];
            dis.read(value);
            offset += len;
            this.description = new ByteReader(value).readString(len);
        }

        if (remainLength < (offset + 1))
            return;

        byte boolValue = dis.readByte();
        offset += 1;
        if (boolValue == 0) {
            this.compressed = false;
        } else {
            this.compressed = true;
        }

        if (remainLength < (offset + 4))
            return;

        len = dis.readInt();
        offset += 4;
        // A zero payload length returns here too, so the earlier payload is kept rather than
        // cleared.
        if (len <= 0 || remainLength < (offset + len)) {
            return;
        }

        byte[] cacheValue = new byte[len];
        dis.read(cacheValue);

        // writeTo stores payload as given. With the flag set, the stored bytes must already be
        // gzip data for this to read back; once inflated the payload is plain, so the flag is
        // cleared and a later writeTo stores it as plain data.
        if (this.compressed) {
            this.payload = GzipUtil.decompress(cacheValue, cacheValue.length);
            this.compressed = false;
        } else {
            this.payload = cacheValue;
        }
    }

    @Override
    public void writeTo(DataOutputStream dos) throws IOException {
        // For url "ab", an empty description, the flag off and a 3-byte payload this writes 4+2,
        // 4+0, 1 and 4+3 bytes, 18 in all.
        byte[] value = this.url.getBytes("UTF-8");
        dos.writeInt(value.length);
        dos.write(value);

        value = this.description.getBytes("UTF-8");
        dos.writeInt(value.length);
        dos.write(value);

        if (this.compressed) {
            dos.writeByte(1);
        } else {
            dos.writeByte(0);
        }

        if (this.payload == null) {
            // A null payload is written as length 0, which readFrom treats as no payload and
            // leaves its field as it was.
            dos.writeInt(0);
        } else {
            dos.writeInt(this.payload.length);
            dos.write(this.payload);
        }
    }

    /**
     * 重置缓存对象;
     */
    @Override
    public void reset() {
        this.url = "";
        this.description = "";
        this.compressed = false;
        this.payload = null;
    }

    /**
     * 获得应用名称;
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * 设置应用名称;
     * @param name
     */
    public void setName(String name) {
        // Null is ignored so name, url and description never become null, which writeTo relies on
        // when it calls getBytes.
        if (name != null) {
            this.name = name;
        }
    }

    /**
     * 获得应用URL;
     * @return
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置应用URL;
     * @param url
     */
    public void setUrl(String url) {
        if (url != null) {
            this.url = url;
        }
    }

    /**
     * 获得应用的描述;
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置应用的描述;
     * @param description
     */
    public void setDescription(String description) {
        if (description != null) {
            this.description = description;
        }
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * 获得对象保存的缓存数据;
     * @return
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * 设置对象保存的缓存数据;
     * @param payload
     */
    public void setPayload(byte[] payload) {
        // The array is stored as given, and writeTo writes it as is whatever the compressed flag
        // says.
        this.payload = payload;
    }
}
