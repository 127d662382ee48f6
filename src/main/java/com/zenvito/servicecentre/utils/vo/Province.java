/*
 * Region entry with code, name, parent_code and is_leaf fields that implements
 * DialogListViewEntity, with code as id and name as text, so setId and setText overwrite code and
 * name.
 */
package com.zenvito.servicecentre.utils.vo;

public class Province extends DialogListViewEntity {

    public String optimistic;
    public String code;
    public String name;

    /**
     * Arguments come name first, then code, which is the reverse of the field order, so swapped
     * arguments still compile.
     */
    public Province(String name, String code) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Province{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", parent_code='" + parent_code + '\'' +
                ", is_leaf='" + is_leaf + '\'' +
                ", optimistic='" + optimistic + '\'' +
                '}';
    }

    public String parent_code;
    public String is_leaf;

    @Override
    public void setId(String resId) {
        this.code = resId;
    }

    @Override
    public String getId() {
        return code;
    }

    @Override
    public void setText(String text) {
        this.name = text;
    }

    @Override
    public String getText() {
        return name;
    }
}
