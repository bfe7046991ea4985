/*
 * Feeds a ViewPager whose position 0 is an empty placeholder view and whose later positions each
 * show a VideoListView cached in a SparseArray under key position - 1. Page views are created on
 * first use and kept after destroyItem, so instantiateItem reuses them and reports that through
 * InstantiateItemListener. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged, as from setPageCount, rebuilds all pages from that cache. The other public
 * methods pass calls on to the cached pages using the same offset between pager position and key.
 */
package com.drarerex.ralsalio.video.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.drarerex.ralsalio.video.custom.VideoListView;
import com.drarerex.ralsalio_phone.event.VideoSignalChangeEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.List;

public class VideoListAdapter extends PagerAdapter {
    // 按页码存储VideoListView实例
    private SparseArray<VideoListView> videoLists = new SparseArray<>();
    /**
     * Placeholder for pager position 0; built lazily and cleared in destroyItem, so the next
     * instantiate builds a new one.
     */
    private View firstView;

    /**
     * The application context, so cached page views do not hold the Activity passed in.
     */
    private Context context;

    /**
     * 设置pager界面的总个数
     */
    private int pageCount;
    /**
     * Optional; while null, reuse and destroy go unreported.
     */
    private InstantiateItemListener itemListener;

    public VideoListAdapter(Context context) {
        this.context = context.getApplicationContext();
        // Starts with two pages, the placeholder plus key 0 created here, so the first
        // instantiateItem(1) finds key 0 cached and fires onItemReused instead of creating it.
        this.pageCount = 2;
        // 初始化position 0的VideoListView
        videoLists.put(0, new VideoListView(this.context, 0));
    }


    public void updateVideoSignals(List<VideoSignalChangeEvent.VideoSignalInfo> streamInfos) {
        if (streamInfos != null) {
            // 遍历SparseArray中的所有VideoListView，更新视频画面
            for (int i = 0; i < videoLists.size(); i++) {
                int position = videoLists.keyAt(i);
                videoLists.get(position).onVideoSignalChanged(streamInfos);
            }
        }
    }

    /**
     * 暂停播放所有页
     */
    public void pauseAllPages() {
        // Looks up keys 0 to size()-1 directly rather than via keyAt, relying on the null check
        // for keys that are absent.
        for (int i = 0; i < videoLists.size(); i++) {
            VideoListView pageView = videoLists.get(i);
            if (pageView != null) {
                pageView.refreshResolution();
            }
        }
    }

    /**
     * 恢复播放所有页
     */
    public void resumeAllPages() {
        for (int i = 0; i < videoLists.size(); i++) {
            int position = videoLists.keyAt(i);
            videoLists.get(position).refreshUsrVideoIds();
        }
    }

    /**
     * 停止对应pageIndex的页面
     */
    public void stopPage(int pageIndex) {
        // pageIndex is a pager position: 1 maps to key 0, while 0 (the placeholder) gives -1 and
        // is skipped.
        if (getCount() > pageIndex - 1 && pageIndex - 1 >= 0) {
            VideoListView pagerView = videoLists.get(pageIndex - 1);
            if (pagerView != null) {
                pagerView.refreshSoundLevels();
            }
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }


    public void setPageCount(int feedCount) {
        // For feedCount 3 the pager has positions 0 to 3, backed by keys 0 to 2.
        this.pageCount = feedCount + 1; // feedCount + 占位页
        notifyDataSetChanged();
    }

    public void setPageVisibility(int pageIndex, boolean isShow) {
        LogUtil.info("pj--测试loading闪现问题 =refreshCurVideoPage: pageIndex" + pageIndex + "    isShow=" + isShow);
        // 确保不越界且不是占位页（0）
        if (videoLists.size() > pageIndex - 1 && pageIndex - 1 >= 0) {
            // The bound comes from the cache size, not getCount: with two cached pages, pageIndex
            // 2 reaches key 1 but pageIndex 3 is ignored.
            VideoListView videoListView = videoLists.get(pageIndex - 1);
            if (videoListView != null) {
                LogUtil.info("pj--测试loading问题 =refreshCurVideoPage: pageIndex" + (pageIndex - 1) + "   destroy = " + !isShow);
                if (isShow) {
                    // 显示当前页：取消销毁状态
                    videoListView.updatePlayStream(false);
                } else {
                    // 隐藏当前页：标记为销毁
                    videoListView.updatePlayStream(true);
                }
            }
        }
    }

    public void updatePageVisibility(int curPage) {
        //动态更新所有界面
        LogUtil.printDebug("TAG", "pj--updateVideoList: pageIndex = " + curPage + " , mVideoLists.size = " + videoLists.size());
        // curPage is a pager position. For curPage 2 only key 1 gets updatePlayStream(false) and
        // every other cached key gets true; curPage 0 gives -1 and stops all of them.
        int pageIndex = curPage - 1;
        for (int i = 0; i < videoLists.size(); i++) {
            VideoListView videoListView = videoLists.get(i);
            if (videoListView != null) {
                LogUtil.info("pj--测试loading问题 =updateVideoList: pageIndex" + pageIndex + "   i = " + i);
                LogUtil.info("pj--测试loading闪现问题 =updateVideoList: pageIndex" + pageIndex + "   i = " + i);
                if (i != (pageIndex)) {
                    //其他页不显示
                    videoListView.updatePlayStream(true);
                } else {
                    //当前页显示
                    videoListView.updatePlayStream(false);
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtil.debug("pj--instantiateItem: -------> position = " + position);
        if (position <= 0) {
            if (firstView == null) {
                firstView = new View(container.getContext());
                LogUtil.info("pj--firstView=" + firstView);
                firstView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            }
            container.addView(firstView);
            return firstView;
        }

        // 从SparseArray中获取或创建VideoListView
        VideoListView videoListView;
        LogUtil.info("pj--测试loading闪现问题 =instantiateItem: position" + (position - 1));
        // Only views found in the cache trigger onItemReused; newly built ones are not reported.
        if (videoLists.get(position - 1) == null) {
            // 创建新的VideoListView
            videoListView = new VideoListView(context, position - 1);
            videoLists.put(position - 1, videoListView);
        } else {
            // 复用已创建的VideoListView
            videoListView = videoLists.get(position - 1);
            if (itemListener != null) {
                itemListener.onItemReused(position - 1, videoListView);
            }
        }

        container.addView(videoListView);
        return videoListView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every page as gone on notifyDataSetChanged, so all are destroyed
        // and re-instantiated from the cache.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.info("pj--destroyItem: -------> position = " + position);

        // 1. 特殊处理占位页（位置 <= 0）
        if (position <= 0) {
            if (firstView != null) {
                container.removeView(firstView);
                // Cleared so the next instantiateItem(0) builds a new placeholder.
                firstView = null;
            }
            return;
        }

        // 2. 处理业务页（位置 = 实际页码 + 1）
        int pageIndex = position - 1; // 转换为实际页码
        // The view is removed from the container but stays in the SparseArray for later reuse; the
        // listener is told before the removal.
        VideoListView videoList = videoLists.get(pageIndex);

        if (videoList != null) {
            LogUtil.info("pj--测试loading闪现问题 =destroyItem: position" + pageIndex + "isDestroy = true");
            // 通知监听器页面已销毁
            if (itemListener != null) {
                itemListener.onItemDestroyed(pageIndex, videoList);
            }

            container.removeView(videoList);
        }
    }

    /**
     * 释放所有页面的资源
     */
    public void releaseAllPages() {
        // Only unregisters: the views stay cached and can still be instantiated afterwards.
        for (int i = 0; i < videoLists.size(); i++) {
            VideoListView pageView = videoLists.get(i);
            if (pageView != null) {
                pageView.unregisterAll();
            }
        }
    }

    public void setItemListener(InstantiateItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * 页面回调接口
     */
    public interface InstantiateItemListener {
        /**
         * Both callbacks receive the cache key (pager position minus 1), not the pager position.
         */
        void onItemDestroyed(int position, VideoListView videoListView);

        void onItemReused(int position, VideoListView videoListView);
    }

}
