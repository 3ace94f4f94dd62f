package com.iflytek.business.speech.aitalk.interfaces;

import java.util.List;

/**
 * 本地识别回调: onResults 收到 AitalkResult 列表
 */
public interface IAitalkListener {

    void onResults(List aitalkResult);

    void onError(int error);
}
