package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;

import java.util.List;

/**
 * 结果解析器接口
 */
public interface IResultsAnalyser {

    /**
     * 获得唤醒引擎返回的结果
     * @param result 回调返回的结果
     * @return 说明错误原因
     */
    int getWakeResults(List<RecognizerResult> result);

    /**
     * 获得语记结果
     * @param aitalkResults 语记返回
     * @param result 回调返回的结果
     * @return 说明错误原因
     */
    int getAitalkResults(List<AitalkResult> aitalkResults, List<RecognizerResult> result);

    /**
     * 获得联网返回结果
     * @param data 联网返回的数据
     * @param result 回调返回的结果
     * @return 说明错误原因
     */
    int getMscResults(byte[] data, List<RecognizerResult> result);

    /**
     * 设置解析器类型
     */
    void setMscType(String type);

    /**
     * 设置scene
     */
    void setAitalkScene(String scene);
}
