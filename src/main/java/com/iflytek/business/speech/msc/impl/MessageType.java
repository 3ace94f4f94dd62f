/*
 * Kinds of work queued for the message thread, from init through text search.
 */
package com.iflytek.business.speech.msc.impl;

/**
 * MscMessageThread 处理的消息类型
 */
enum MessageType {
    INIT, UNINIT, SESSBEGIN, AUDIOWRITE, AUDIOEND, ABORT, UPLOADCONTACT, TEXT_SEARCH
}
