package com.iflytek.business.operation.listener;

import com.iflytek.business.operation.interfaces.OperationInfo;

public interface OnOperationResultListener {
    /** errorCode 0 with the parsed reply (null when the reply could not be read), otherwise an error code. */
    void onResult(int errorCode, OperationInfo info, long requestId, int type);
}
