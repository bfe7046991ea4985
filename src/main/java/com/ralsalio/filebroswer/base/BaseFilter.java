package com.ralsalio.filebroswer.base;

public interface BaseFilter {
    /*
     * 根据文件浏览模式、文件类型、文件名判断文件是否被过滤
     * int mode：模式
     * int fileCategory：文件类型
     * String fileName：文件名
     * return true 表示该文件被过滤（不显示或不可打开）
     * */
    boolean accept(int mode, int fileCategory, String fileName);
}
