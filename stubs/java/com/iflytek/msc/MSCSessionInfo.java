// Stand-in for the MSC library's session info holder (the out-values of the QTTS, QISR and QMSP calls).
package com.iflytek.msc;

public class MSCSessionInfo {
    int qttsErrCode;
    int qttsSynthStatus;
    char[] qttsParamValue;

    public int getQttsErrCode() {
        return qttsErrCode;
    }

    public int getQttsSynthStatus() {
        return qttsSynthStatus;
    }

    public void setQttsSynthStatus(int status) {
        qttsSynthStatus = status;
    }

    public char[] getQttsParamValue() {
        return qttsParamValue;
    }

    public void setQttsParamValue(char[] value) {
        qttsParamValue = value;
    }

    // QISR (recognition) and QMSP (upload, search) out-values
    int qisrErrCode;
    int qisrRsltStatus;
    int qisrRecogStatus;
    char[] qisrParamValue;
    int qmspErrCode;

    public int getQisrErrCode() {
        return qisrErrCode;
    }

    public int getQisrRsltStatus() {
        return qisrRsltStatus;
    }

    public int getQisrRecogStatus() {
        return qisrRecogStatus;
    }

    public char[] getQisrParamValue() {
        return qisrParamValue;
    }

    public void setQisrParamValue(char[] value) {
        qisrParamValue = value;
    }

    public int getQmspErrCode() {
        return qmspErrCode;
    }
}
