/*
 * Groups self-service entries into two lists, selfService and other, each starting empty.
 */
package com.zenvito.servicecentre.utils.vo;

import java.util.ArrayList;
import java.util.List;

/**自助服务和其他自助服务类 */
public class SelfHelpVo {

    public List<SelfHelpBean> selfService = new ArrayList<>();
    public List<SelfHelpBean> other = new ArrayList<>();
}
