package com.iflytek.business.operation.impl;

import com.iflytek.http.interfaces.HttpSimpleRequest;

final class PendingRequest {
  private OperationRequestManager owner;
  byte[] key;
  HttpSimpleRequest request;

  PendingRequest(OperationRequestManager manager)
  {
    this.owner = manager;
  }
}
