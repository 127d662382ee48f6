/*
 * Response model whose data list of Province entries starts empty rather than null.
 */
package com.zenvito.servicecentre.utils.vo;

import java.util.ArrayList;
import java.util.List;

public class ProviceRes extends BaseModel {

    public List<Province> data = new ArrayList<>();
}
