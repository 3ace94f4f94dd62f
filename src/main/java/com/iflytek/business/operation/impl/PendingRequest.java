/*
 * Pairs an in-flight HTTP request with the DES key that encrypted it.
 */
package com.iflytek.business.operation.impl;

import com.iflytek.http.interfaces.HttpSimpleRequest;

final class PendingRequest {
  byte[] key;
  HttpSimpleRequest request;
}
