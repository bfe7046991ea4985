/*
 * Holds the state of one notebook page in a list (number, id, title, whether it is checked, locked
 * and its password) and counts checked pages across such a list. Locked pages can be counted or
 * left out of the total.
 */
package com.drarerex.ralsalio.qrcode;

import java.util.List;

public class PageInfo {
    public Boolean pageIndex = null;
    public int  pageNum= 0;
    public boolean checked = false;
    public boolean locked = false;
    public String password = null;
    public String pageId;
    public String pageTitle;//页名称

    /**
     * 统计选中的笔记本页数
     * @param checkLockPage 是否统计加密的页数
     */
    public static int countSelectedPages(List<PageInfo> pageInfos, boolean checkLockPage){
        // Counts checked pages: with checkLockPage true every checked page counts, otherwise
        // checked pages that are locked are skipped. For three checked pages, one of them locked,
        // the result is 3 or 2. An empty list gives 0; a null list throws.
        int selectedPageCount = 0;
        for (int i = 0; i < pageInfos.size(); i++) {
            PageInfo pageInfo = pageInfos.get(i);
            if(pageInfo.checked){
                if(checkLockPage){
                    selectedPageCount++;
                }else{
                    if(!pageInfo.locked){
                        selectedPageCount++;
                    }
                }
            }
        }
        return selectedPageCount;
    }

}
