/*
 * Describes one banner entry: where its link and button point, its channel and position, its sort
 * order, and its display texts, all kept as Strings.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class BannerBean implements Serializable {

  public String btnUrl;//按钮链接
  public String linkUrl;//映射网站地址
  public String channel;//频道
  public String id;
  /**
   * Sorting by this String compares text, so "10" comes before "2" unless the value is parsed to a
   * number first.
   */
  public String sort;//序号
  public String position;
  public String type;
  public String title;
  public String abbreviation;
  public String prompt;//闪动的文字
  public String status;

  @Override public String toString() {
    return "BannerBean{" +
        "btnUrl='" + btnUrl + '\'' +
        ", linkUrl='" + linkUrl + '\'' +
        ", channel='" + channel + '\'' +
        ", id='" + id + '\'' +
        ", sort='" + sort + '\'' +
        ", position='" + position + '\'' +
        ", type='" + type + '\'' +
        ", title='" + title + '\'' +
        ", abbreviation='" + abbreviation + '\'' +
        ", prompt='" + prompt + '\'' +
        ", status='" + status + '\'' +
        '}';
  }
}
