package com.game.modifier.logic;

/**
 * 宠物属性
 */
public final class PetStats {
    /**
     * 第一个值
     */
    public float firstValue;
    /**
     * 第二个值
     */
    public float secondValue;
    /**
     * 第三个值
     */
    public float thirdValue;

    /**
     * 设置第一个值
     */
    public final boolean setFirstValue(float firstValue) {
        // Only values from 0 to 20 inclusive are accepted, and NaN fails both tests. On false the
        // field keeps its old value. The public fields can still be assigned directly without this
        // check.
        if (firstValue >= 0 && firstValue <= 20)
        {
            this.firstValue = firstValue;
            return true;
        }
        return false;
    }

    /**
     * 设置第二个值
     */
    public final boolean setSecondValue(float secondValue) {
        if (secondValue >= 0 && secondValue <= 20)
        {
            this.secondValue = secondValue;
            return true;
        }
        return false;
    }

    /**
     * 设置第三个值
     */
    public final boolean setThirdValue(float thirdValue) {
        if (thirdValue >= 0 && thirdValue <= 20)
        {
            this.thirdValue = thirdValue;
            return true;
        }
        return false;
    }
}
