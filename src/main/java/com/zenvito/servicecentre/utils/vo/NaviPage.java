/*
 * Names the navigation pages; ContactDialog stores MERCHANT in AppContext.whichPage when its
 * cancel button is pressed.
 */
package com.zenvito.servicecentre.utils.vo;

public enum NaviPage {

    MAIN,//首頁
    SERVICE,
    MERCHANT;
}
