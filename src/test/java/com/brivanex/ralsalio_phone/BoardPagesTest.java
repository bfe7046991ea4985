package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailCompareActivity;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadActivity;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_en_phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BoardPagesTest extends BoardScreenBase {

    private <T extends Activity> ActivityController<T> openFromBoard(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    private ActivityController<ThumbnailSpreadActivity> openGrid() {
        click(R.id.pages_num_text_button);
        return openFromBoard(ThumbnailSpreadActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The compare screen on the board's first pages, as the grid's compare button opens it.
     */
    private ActivityController<ThumbnailCompareActivity> openCompare(int pages) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            ids.add(Global.getActiveClipManager().getClipAt(i).getId());
        }
        return openFromBoard(ThumbnailCompareActivity.class,
                new Intent(activity, ThumbnailCompareActivity.class).putStringArrayListExtra(ThumbnailCompareActivity.EXTRA_CHECKED_ITEM_IDS, ids));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(380, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 380);
    }

    /**
     * The cells of the grid page on screen, once their thumbnails are drawn and they take taps.
     */
    private List<View> cells(Activity grid, int count) throws Exception {
        List<View> cells = new ArrayList<>();
        ViewGroup pager = grid.findViewById(R.id.viewpager);
        waitFor(() -> {
            cells.clear();
            layOut(pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView page = (RecyclerView) pager.getChildAt(i);
                layOut(page);
                for (int c = 0; c < page.getChildCount(); c++) {
                    if (page.getChildAt(c).hasOnClickListeners()) {
                        cells.add(page.getChildAt(c));
                    }
                }
            }
            return cells.size() >= count;
        });
        assertEquals(count, cells.size());
        return cells;
    }

    private void confirmDialog(Activity screen) {
        List<Fragment> fragments = ((AppCompatActivity) screen).getSupportFragmentManager().getFragments();
        fragments.get(fragments.size() - 1).getView().findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    @Test
    public void b11_pageGridJumpsDeletesCheckedAndDeletesAll() throws Exception {
        click(R.id.pages_new_button);
        click(R.id.pages_new_button);
        click(R.id.pages_new_button);
        ActivityController<ThumbnailSpreadActivity> grid = openGrid();
        cells(grid.get(), 4).get(1).performClick();
        idle();
        assertEquals(1, Global.getActiveClipManager().getActiveClipIndex());
        assertTrue(grid.get().isFinishing());
        grid.destroy();

        grid = openGrid();
        String first = Global.getActiveClipManager().getClipAt(0).getId();
        grid.get().findViewById(R.id.img_choice).performClick();
        idle();
        List<View> cells = cells(grid.get(), 4);
        cells.get(2).performClick();
        cells.get(3).performClick();
        idle();
        grid.get().findViewById(R.id.img_del).performClick();
        idle();
        confirmDialog(grid.get());
        assertEquals(2, (int) Global.getActiveClipManager().getClipCount());
        assertEquals(first, Global.getActiveClipManager().getClipAt(0).getId());

        grid.get().findViewById(R.id.tv_delete_all).performClick();
        idle();
        confirmDialog(grid.get());
        assertEquals(1, (int) Global.getActiveClipManager().getClipCount());
        assertNotEquals(first, clip().getId());
        grid.pause().stop().destroy();
    }

    @Test
    public void b12_compareMergesCheckedPagesIntoANewPage() throws Exception {
        swipe(60, 250, 200, 300);
        click(R.id.pages_new_button);
        swipe(60, 300, 200, 250);
        click(R.id.pages_new_button);
        ActivityController<ThumbnailSpreadActivity> grid = openGrid();
        grid.get().findViewById(R.id.img_choice).performClick();
        idle();
        List<View> cells = cells(grid.get(), 3);
        cells.get(0).performClick();
        cells.get(1).performClick();
        idle();
        View compareButton = grid.get().findViewById(R.id.img_contrast);
        assertEquals(View.VISIBLE, compareButton.getVisibility());
        compareButton.performClick();
        idle();
        Intent compareIntent = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals(2, compareIntent.getStringArrayListExtra("CHECKED_ITEM_IDS").size());

        ActivityController<ThumbnailCompareActivity> compare = openFromBoard(ThumbnailCompareActivity.class, compareIntent);
        compare.get().findViewById(R.id.btn_compare_import).performClick();
        idle();
        assertEquals(4, (int) Global.getActiveClipManager().getClipCount());
        assertEquals(3, Global.getActiveClipManager().getActiveClipIndex());
        Clip merged = clip();
        waitFor(() -> merged.getElements().size() == 1);
        Element image = merged.getElements().get(0);
        assertTrue(new File(image.getBitmapPath()).exists());
        assertTrue(compare.get().isFinishing());
        compare.pause().stop().destroy();
        grid.pause().stop().destroy();
    }

    @Test
    public void b12_aStoppedCompareScreenKeepsItsThumbnailsReleasedUntilItStartsAgain() throws Exception {
        click(R.id.pages_new_button);
        ActivityController<ThumbnailCompareActivity> compare = openCompare(2);
        RecyclerView grid = compare.get().recyclerView;
        String key = ThumbnailSpreadActivity.COMPARE_CLIP_CACHE_KEY + Global.getActiveClipManager().getClipAt(0).getId();
        java.util.concurrent.Callable<Boolean> cached = () -> {
            layOut(grid);
            return GlobalClipBitmapLoader.getBitmapByCacheId(key) != null;
        };
        waitFor(cached);
        assertTrue(cached.call());

        compare.pause().stop();
        waitFor(cached);
        assertNull(GlobalClipBitmapLoader.getBitmapByCacheId(key));

        compare.start().resume();
        waitFor(cached);
        assertTrue(cached.call());
        compare.pause().stop().destroy();
    }

    @Test
    public void b12_draggingAPageInTheCompareGridMovesItsCellWithoutRebindingTheGrid() throws Exception {
        click(R.id.pages_new_button);
        click(R.id.pages_new_button);
        ActivityController<ThumbnailCompareActivity> compare = openCompare(3);
        RecyclerView grid = compare.get().recyclerView;
        layOut(grid);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = grid.findViewHolderForAdapterPosition(2);
        int[] fullChanges = {0};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                fullChanges[0]++;
            }
        });
        // The page in the first cell is dragged down onto the third, as ItemTouchHelper reports it.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        assertTrue(((ItemTouchHelper.Callback) callback.get(grid.getItemDecorationAt(0))).onMove(grid, first, third));
        grid.layout(0, 0, 320, 380);
        assertEquals(0, fullChanges[0]);
        assertEquals(2, first.getAdapterPosition());
        assertEquals(0, third.getAdapterPosition());
        compare.pause().stop().destroy();
    }
}
