/*
 * Response model whose payload is one string in data, which toString prints in quotes.
 */
package com.zenvito.servicecentre.utils.vo;

public class CommiteCarsRes extends BaseModel {

    public String data;

    @Override
    public String toString() {
        return "CommiteCarsRes{" +
                "data='" + data + '\'' +
                '}';
    }
}
