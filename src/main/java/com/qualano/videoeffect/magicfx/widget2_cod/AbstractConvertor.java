package com.qualano.videoeffect.magicfx.widget2_cod;

import com.cynefen.videoeditor.control.SrcInputOperator;

import java.util.List;

/**
 * 数据转换抽象接口
 */
public interface AbstractConvertor<T> {

    /**
     * 数据转换
     * @param origin 原始数据
     * @return 转换好的数据
     */
    List<T> convert(SrcInputOperator origin);
}
