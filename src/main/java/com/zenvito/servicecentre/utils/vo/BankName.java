package com.zenvito.servicecentre.utils.vo;

/**
 * A bank's name, as the branch search keeps it.
 */
public class BankName {
}
