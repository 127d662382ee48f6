/*
 * Response model whose data list of DebCars starts empty rather than null.
 */
package com.zenvito.servicecentre.utils.vo;

import java.util.ArrayList;

public class MyDebitCardRes extends BaseModel {
    public ArrayList<DebCars> data = new ArrayList<>();
}
