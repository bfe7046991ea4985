package com.ralsalio.filebroswer;

import android.content.Context;

import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.base.YunPanFileBrowser;
import com.ralsalio.filebroswer.cloud.BaiduFileBrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that creates the listed cloud browser classes and holds their instances.
 */
public class BrowserManager {

    private static BrowserManager instance;

    private static List<YunPanFileBrowser> browsers = new ArrayList<>();

    static final Class<?>[] BROWSER_CLASSES = {BaiduFileBrowser.class};

    private BrowserManager() {
    }

    public static BrowserManager getInstance() {
        if (instance == null) {
            synchronized (BrowserManager.class) {
                if (instance == null) {
                    instance = new BrowserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Goes through BROWSER_CLASSES, takes each class whose name starts with pk and keeps those with
     * baseBrowser anywhere in their superclass chain. Each declared nested class whose direct
     * superclass is baseAdapter is created with its no-arg constructor and passed to the browser's
     * baseAdapter constructor, so one browser class can yield several instances. Any exception
     * ends the scan and returns what was collected so far.
     */
    private <T> List<T> loadBrowsers(Context context,String pk,Class baseBrowser,Class baseAdapter) {
        List<T> plugins = new ArrayList<T>();
        try {
            for(Class<?> browserClass : BROWSER_CLASSES) {
                if (browserClass.getName().startsWith(pk)) {
                    final Class<?> clazz = browserClass;

                    Class<?> c=clazz;
                    while((c=c.getSuperclass())!=null && c!=Object.class){
                        //祖先类是baseBrowser
                      if(c==baseBrowser){
                          for(Class  iner:clazz.getDeclaredClasses()) {
                              // 抽象类的实际子类就是内部子类
                              if (iner.getSuperclass() == baseAdapter) {
                                  plugins.add((T) clazz.getConstructor(baseAdapter).newInstance(iner.newInstance()));
                              }
                          }
                          break;
                      }
                    }
                }
            }
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return plugins;
    }

    public List<YunPanFileBrowser> getBrowsers() {
        if (browsers == null || browsers.size() == 0) {
            initBrowsers();
        }
        return browsers;
    }
    public  void  initBrowsers(){
        // Loads only when the list is null or empty, so repeated calls keep existing instances.
        if(browsers==null||browsers.size()==0){
            browsers=loadBrowsers(CloudGlobal.appContext,
                    "com.ralsalio.filebroswer.cloud",
                    YunPanFileBrowser.class,
                    BaseAdapter.class
            );

        }
    }


}
