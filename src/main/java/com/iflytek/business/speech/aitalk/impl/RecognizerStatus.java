/*
 * States of a local recognizer: not initialized, idle, initiating, and running.
 */
package com.iflytek.business.speech.aitalk.impl;

enum RecognizerStatus {
    Uninit, Idle, Initiating, Runing
}
