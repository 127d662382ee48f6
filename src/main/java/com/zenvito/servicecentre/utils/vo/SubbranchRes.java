/*
 * Response model whose data list of Subbranch entries starts empty rather than null.
 */
package com.zenvito.servicecentre.utils.vo;

import java.util.ArrayList;
import java.util.List;

public class SubbranchRes extends BaseModel {

    public List<Subbranch> data = new ArrayList<>();
}
