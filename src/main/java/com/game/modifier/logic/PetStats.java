/*
 * Holds the three durations, in seconds, that PetInfoPatcher writes as floats into every record.
 * Each setter accepts only values from 0 to 20 inclusive and returns false without changing the
 * field otherwise. Because the fields are public, assigning them directly bypasses that range.
 */
package com.game.modifier.logic;

/**
 * 宠物属性
 */
public final class PetStats {
    /**
     * 冲刺秒数
     */
    public float dashTime;
    /**
     * 巨人秒数
     */
    public float giantTime;
    /**
     * 磁铁秒数
     */
    public float magnetTime;

    /**
     * 设置冲刺秒数
     */
    public final boolean setDashTime(float dashTime) {
        // NaN fails both comparisons and is rejected, while both 0 and 20 are accepted.
        if (dashTime >= 0 && dashTime <= 20)
        {
            this.dashTime = dashTime;
            return true;
        }
        return false;
    }

    /**
     * 设置巨人秒数
     */
    public final boolean setGiantTime(float giantTime) {
        if (giantTime >= 0 && giantTime <= 20)
        {
            this.giantTime = giantTime;
            return true;
        }
        return false;
    }

    /**
     * 设置磁铁秒数
     */
    public final boolean setMagnetTime(float magnetTime) {
        if (magnetTime >= 0 && magnetTime <= 20)
        {
            this.magnetTime = magnetTime;
            return true;
        }
        return false;
    }
}
