/*
 * Callbacks a caller implements to receive a self-help result, or an error or timeout code and
 * message.
 */
package com.zenvito.servicecentre.common;

import com.zenvito.servicecentre.utils.vo.SelfHelpVo;

public interface ServieViewInterface {

    void onSuccess(SelfHelpVo selfHelpVo);

    void onError(String secode, String msg);

    void onTimeOut(String secode, String msg);
}
