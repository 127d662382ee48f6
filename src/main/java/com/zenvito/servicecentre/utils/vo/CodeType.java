/*
 * Enumerates code kinds as plain constants with no fields or behaviour.
 */
package com.zenvito.servicecentre.utils.vo;

public enum CodeType {

    BALANCE,
    CCPB,
    NL,
    RCG,
    ST,
    TRANS,
    LT,
    ORDER_STATUS,
}
