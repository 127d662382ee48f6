/*
 * Abstract id-and-text pair that BankBean and Province implement; being Serializable lets
 * subclasses go wherever a Serializable is required.
 */
package com.zenvito.servicecentre.utils.vo;

import java.io.Serializable;

public abstract class DialogListViewEntity implements Serializable {

    public abstract void setId(String resId);

    public abstract String getId();

    public abstract void setText(String text);

    public abstract String getText();
}
