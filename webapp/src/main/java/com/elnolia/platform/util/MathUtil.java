/*
 * Converts an arbitrary object to an Integer, Double or Float through its toString text. When the
 * object is null or its text is blank, the caller's default is returned instead. Each public
 * method passes its target class to the shared private parse.
 */
package com.elnolia.platform.util;

import org.apache.commons.lang.StringUtils;

public final class MathUtil {


    /**
     * 解析为 integer 类型值，为空时返回默认值
     *
     * @param obj
     * @param defaultValue
     * @return
     */
    public static final Integer parseInt(Object obj, Integer defaultValue) {
        return (Integer) parse(obj, defaultValue, Integer.class);
    }

    /**
     * 解析为 double 类型值，为空时返回默认值
     *
     * @param obj
     * @param defaultValue
     * @return
     */
    public static final Double parseDouble(Object obj, Double defaultValue) {
        return (Double) parse(obj, defaultValue, Double.class);
    }

    /**
     * 解析为 float 类型值，为空时返回默认值
     *
     * @param obj
     * @param defaultValue
     * @return
     */
    public static final Float parseFloat(Object obj, Float defaultValue) {
        return (Float) parse(obj, defaultValue, Float.class);
    }

    private static Object parse(Object obj, Object defaultValue,Class parseClass) {
        //空值判断
        if(obj==null || StringUtils.isBlank(obj.toString())){
            return defaultValue;
        }
        // Classes are compared by name, and any class other than the three falls through to the
        // default. Integer.valueOf rejects padding and values beyond int range, while Double and
        // Float trim whitespace: " 12 " throws for Integer but gives 12.0 as a Double.
        if (parseClass.getName().equals(Integer.class.getName())) {
            return Integer.valueOf(obj.toString());
        }
        if (parseClass.getName().equals(Double.class.getName())) {
            return Double.valueOf(obj.toString());
        }
        if (parseClass.getName().equals(Float.class.getName())) {
            return Float.valueOf(obj.toString());
        }
        return defaultValue;
    }
    
}
