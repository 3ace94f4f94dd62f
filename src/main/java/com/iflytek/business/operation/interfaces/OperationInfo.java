package com.iflytek.business.operation.interfaces;

/** A parsed reply of the operations server. */
public interface OperationInfo {
}
