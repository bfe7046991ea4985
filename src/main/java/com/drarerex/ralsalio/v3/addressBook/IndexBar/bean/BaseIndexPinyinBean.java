/*
 * An abstract base that adds a pinyin string to the index tag fields. Subclasses supply
 * getIndexText from IIndexTargetInterface. Here pinyin is only stored and returned, never derived
 * from the index text.
 */
package com.drarerex.ralsalio.v3.addressBook.IndexBar.bean;

/**
 * 实现了IIndexTargetInterface接口，存放目标字符所对应的拼音的属性以及对应的get set方法
 * 同时继承了BaseIndexTagBean
 */

public abstract class BaseIndexPinyinBean extends BaseIndexTagBean implements IIndexTargetInterface {

    /**目标字符所对应的拼音*/
    private String pinyin;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
