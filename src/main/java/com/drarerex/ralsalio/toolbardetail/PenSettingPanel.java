/*
 * Builds the pen settings panel from three width pies, eight fixed color pies, a more pie that
 * shows or hides a color picker, and a pen switch. Taps on pies and picks in the picker become
 * stroke width and stroke color events posted on the default EventBus. Selection is exclusive
 * within each group through selectPie. selectedWidthLevel and penSwitched are shared between the
 * width listener and onPenSwitchChanged. Switching the pen on forces the widest stroke, and
 * switching it off restores the earlier level. Both constructors inflate the layout before
 * initViews, which looks up its child views.
 */
package com.drarerex.ralsalio.toolbardetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeColorUIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeWidthUIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.thumb.BackgroundFactory;
import com.drarerex.ralsalio.utility.Utility;
import com.drarerex.ralsalio.view.PenSwitchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PenSettingPanel extends RelativeLayout implements PenSwitchView.OnPenSwitchChangedListener {

    private Context context;
    private ColorPickView colorPicker;
    private PenSwitchView penSwitchView;
    private ImageView lineImage;

    private SingleColorPie thinPen; // line category
    private SingleColorPie mediumPen; // line category
    private SingleColorPie thickPen; // line category

    private List<SingleColorPie> widthPies = new ArrayList<>();
    private List<SingleColorPie> colorPies = new ArrayList<>();

    private SingleColorPie blackColorPie; // color category
    private SingleColorPie whiteColorPie;  // color category
    private SingleColorPie moreColorPie;  // color category

    private View colorPickContainer;
    /**
     * Starts true. setExpand acts only when asked for the other state, so a first setExpand(true)
     * does nothing.
     */
    private boolean expanded = true;
    /**
     * The level last picked among the three width pies. It is kept while the pen switch is on so
     * it can be restored, and it starts at 1 to match the initial thin selection.
     */
    private int selectedWidthLevel = 1;

    /**
     * True while the pen switch is on; the thick pie then posts nothing when tapped.
     */
    private boolean penSwitched ;

    PenSettingPanel panelRef = null;

    public PenSettingPanel(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pen_setting_view_v2, this, true);
        initViews();
    }

    private void initViews() {
        panelRef = this;
        colorPicker = (ColorPickView) findViewById(R.id.palette);
        colorPickContainer = findViewById(R.id.fl_color_pick_view_container);
        penSwitchView = (PenSwitchView) findViewById(R.id.pen_switch_view);
        penSwitchView.setOnPenSwitchChangedListener(this);
        // Setting any click listener makes the panel clickable, so touches on its background are
        // consumed here.
        this.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
            }
        });
        // A picked color marks the more pie as selected and posts the pixel color. The picker
        // stays open.
        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectPie(moreColorPie, colorPies);
                EventBus.getDefault().post(new ChangeStrokeColorUIEvent(color));
            }
        });
        lineImage = (ImageView) findViewById(R.id.imageViewLine2);
        thinPen = (SingleColorPie) findViewById(R.id.buttonPen00);
        mediumPen = (SingleColorPie) findViewById(R.id.buttonPen01);
        thickPen = (SingleColorPie) findViewById(R.id.buttonPen02);

        widthPies.add(thinPen);
        widthPies.add(mediumPen);
        widthPies.add(thickPen);

        // The core dot radius comes from the pen width, cut to int before halving. Level 1 gives
        // (int)1.5 = 1 and 1/2 = 0, level 2 gives 3/2 = 1, and level 3 gives 6/2 = 3. Each then
        // adds a small dp padding as an integer.
        thinPen.setCoreRadius((int) PenSettingMgr.getPenWidth(1) / 2 + Utility.dpToPx(getContext(), 0.5f));
        mediumPen.setCoreRadius((int) PenSettingMgr.getPenWidth(2) / 2 + Utility.dpToPx(getContext(), 0.5f));
        thickPen.setCoreRadius((int) PenSettingMgr.getPenWidth(3) / 2 + Utility.dpToPx(getContext(), 0.3f));
        bindWidthListeners();
        // setActive does not call the active listener, so this initial selection posts no width
        // event. The same holds for the initial color selection below.
        selectPie(thinPen, widthPies);

        SingleColorPie orangeColorPie = (SingleColorPie) findViewById(R.id.buttonColor00);
        SingleColorPie yellowColorPie = (SingleColorPie) findViewById(R.id.buttonColor01);
        blackColorPie = (SingleColorPie) findViewById(R.id.buttonColor02);
        SingleColorPie redColorPie = (SingleColorPie) findViewById(R.id.buttonColor10);
        SingleColorPie greenColorPie = (SingleColorPie) findViewById(R.id.buttonColor11);
        whiteColorPie = (SingleColorPie) findViewById(R.id.buttonColor12);
        SingleColorPie blueColorPie = (SingleColorPie) findViewById(R.id.buttonColor20);
        SingleColorPie coffeeColorPie = (SingleColorPie) findViewById(R.id.buttonColor21);
        moreColorPie = (SingleColorPie) findViewById(R.id.buttonColor22);

        colorPies.add(orangeColorPie);
        colorPies.add(yellowColorPie);
        colorPies.add(blackColorPie);
        colorPies.add(redColorPie);
        colorPies.add(greenColorPie);
        colorPies.add(whiteColorPie);
        colorPies.add(blueColorPie);
        colorPies.add(coffeeColorPie);
        colorPies.add(moreColorPie);

        bindColorListeners();
        // The highlighted default depends on the stored background type, which is 0 if none is
        // stored: white on the two dark backgrounds, black otherwise.
        SharedPreferences sharedPreferences = context.getSharedPreferences("BoardBGConfig", Context.MODE_PRIVATE);
        Integer boardBgType = sharedPreferences.getInt("BgType", 0);
        if (BackgroundFactory.BackgroundType.TYPE_DARK_LINE == boardBgType || BackgroundFactory.BackgroundType.TYPE_DARK_BG == boardBgType) {
            selectPie(whiteColorPie, colorPies);
        } else {
            selectPie(blackColorPie, colorPies);
        }

        // The color set on each pie here is what bindColorListeners posts when that pie is tapped.
        int orange = Color.parseColor("#f99f34");
        int yellow = Color.parseColor("#f8e71c");
        int black = Color.parseColor("#000000");
        int red = Color.parseColor("#ee4772");
        int green = Color.parseColor("#7ed321");
        int white = Color.parseColor("#ffffff");
        int blue = Color.parseColor("#4a90e2");
        int coffee = Color.parseColor("#8b572a");

        orangeColorPie.setPieColor(orange);
        yellowColorPie.setPieColor(yellow);
        blackColorPie.setPieColor(black);
        redColorPie.setPieColor(red);
        greenColorPie.setPieColor(green);
        whiteColorPie.setPieColor(white);
        blueColorPie.setPieColor(blue);
        coffeeColorPie.setPieColor(coffee);

        // The more pie draws this icon instead of a solid fill, because SingleColorPie skips the
        // fill when a bitmap is set.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_more_icon);
        Bitmap tempBitmap=Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),false);
        moreColorPie.setBitmap(tempBitmap);
    }

    /**
     * Compares by identity, deactivates every other pie in the list and activates the chosen one
     * last. That last step matters: a pie's own click handler flips its active flag before the
     * listener runs, so tapping an already active pie would otherwise leave it off.
     */
    private void selectPie(SingleColorPie selectedPie, List<SingleColorPie> pies) {
        for (int idx = 0; idx < pies.size(); idx++) {
            SingleColorPie pie = pies.get(idx);
            if (pie != selectedPie) {
                pie.setActive(false);
            }
        }
        selectedPie.setActive(true);
    }

    private void bindColorListeners() {
        SingleColorPie.OnActiveChangedListener onActiveChangedListener = new SingleColorPie.OnActiveChangedListener() {
            @Override
            public void onActiveChanged(SingleColorPie pie) {
                // The more pie only toggles the picker. It posts no color and leaves the other
                // pies as they are, so its own flag stays as its click flipped it.
                if (pie == moreColorPie) {
                    setExpand(!expanded);
                } else {
                    selectPie(pie, colorPies);
                    EventBus.getDefault().post(new ChangeStrokeColorUIEvent(pie.getPieColor()));
                    setExpand(false);
                }
            }
        };

        for (int idx = 0; idx < colorPies.size(); idx++) {
            colorPies.get(idx).setOnActiveChangedListener(onActiveChangedListener);
        }
    }

    private void bindWidthListeners() {
        SingleColorPie.OnActiveChangedListener onActiveChangedListener = new SingleColorPie.OnActiveChangedListener() {
            @Override
            public void onActiveChanged(SingleColorPie pie) {

                // Selecting before the checks keeps the thick pie highlighted even when the switch
                // branch below returns early.
                selectPie(pie, widthPies);
                int pw = -1;
                if (pie == thinPen) {
                    pw = 1;
                    selectedWidthLevel = 1;
                } else if (pie == mediumPen) {
                    pw = 2;
                    selectedWidthLevel = 2;
                } else if (pie == thickPen) {
                    // With the switch on, the stroke stays at level 4, and selectedWidthLevel
                    // keeps the level to restore later.
                    if (penSwitched) {
                        return;
                    }
                    pw = 3;
                    selectedWidthLevel = 3;
                }
                // pw stays -1 only for a pie outside the three, which getPenWidth maps to 3.0.
                EventBus.getDefault().post(new ChangeStrokeWidthUIEvent(PenSettingMgr.getPenWidth(pw)));
            }
        };

        for (int idx = 0; idx < widthPies.size(); idx++) {
            widthPies.get(idx).setOnActiveChangedListener(onActiveChangedListener);
        }
    }

    @Override
    public void onPenSwitchChanged(boolean toggled) {
        penSwitched = toggled;
        if (null != thinPen) {
            thinPen.setEnabled(!toggled);
            thinPen.invalidate();
        }

        if (null != mediumPen) {
            mediumPen.setEnabled(!toggled);
            mediumPen.invalidate();
        }

        if (toggled) {
            EventBus.getDefault().post(new ChangeStrokeWidthUIEvent(PenSettingMgr.getPenWidth(4)));
            selectPie(thickPen, widthPies);
        } else {
            EventBus.getDefault().post(new ChangeStrokeWidthUIEvent(PenSettingMgr.getPenWidth(selectedWidthLevel)));
            switch (selectedWidthLevel) {
                case 1:
                    selectPie(thinPen, widthPies);
                    break;
                case 2:
                    selectPie(mediumPen, widthPies);
                    break;
                case 3:
                    selectPie(thickPen, widthPies);
                    break;
            }
        }
    }

    /**
     * Only changes the highlight; unlike a tap, no color event is posted.
     */
    public void selectBlackColor() {
        selectPie(blackColorPie, colorPies);
    }
    public void selectWhiteColor() {
        selectPie(whiteColorPie, colorPies);
    }

    /**
     * Hiding uses INVISIBLE, so the container keeps its space in the layout.
     */
    public void setExpand(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        if (expanded) {
            colorPickContainer.setVisibility(VISIBLE);
        } else {
            colorPickContainer.setVisibility(INVISIBLE);
        }
    }

    public PenSettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pen_setting_view_v2, this, true);
        initViews();
    }

}
