package com.iflytek.business.operation.impl;

/** Operation commands; the constant name is the value sent in the request's cmd element. */
enum CommandType {
    config, login, register, version, feedback, getfeeInfo, forward, DownDict, updict, UseLog, UseLogV,
    errorLog, imeStatistics, getrecommend, getcustomize, getabout, getstroke, getskin, gethotword,
    getnewscategory, getnews, getmarknews, logoff, downres
}
