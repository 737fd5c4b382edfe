/*
 * Lists the identifiers a caller may request; ALL_OPTS is an EnumSet holding every constant.
 */
package com.qihoo360.qos;

import java.util.EnumSet;

/**
 * 需要从SDK中获取的内容特征.
 *
 */
@SuppressWarnings("unused")
public enum IdFeature {
    @Deprecated
    UDID,
    OAID,
    VAID,
    AAID;

    public static final EnumSet<IdFeature> ALL_OPTS = EnumSet.allOf(IdFeature.class);
}
