/*
 * Five-star rating view built from five CheckBoxes inflated from a layout. The click handlers keep
 * the checked boxes a run that starts at the first star, so tapping star k leaves k stars lit,
 * except that tapping the highest lit star lowers the rating by one. getScore reads the rating as
 * the count of checked boxes.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.drarerex.ralsalio.fragments.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 五角星
 **/
public class ScoreStarBar extends LinearLayout {
    private CheckBox star1;
    private CheckBox star2;
    private CheckBox star3;
    private CheckBox star4;
    private CheckBox star5;

    /**
     * Holds the stars in order, with star1 at index 0; the handlers rely on exactly five entries
     * when they compute their loop bounds.
     */
    private List<CheckBox> starBoxes = new ArrayList<>();

    /**
     * Constructor used when the view is inflated from XML; the stars must be found before
     * listeners are bound, because bindListeners dereferences them.
     */
    public ScoreStarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater from = LayoutInflater.from(context);
        from.inflate(R.layout.score_star_radio_group, this);
        findStarViews();
        bindListeners();
    }

    /**
     * A CheckBox has already toggled itself when its click listener runs, so isChecked gives the
     * new state, and each handler then corrects the other stars.
     */
    private void bindListeners() {
        star1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Star1 has just turned on and the stars above it were already off, so the rating
                // is 1.
                if (star1.isChecked()) return;
                // Star1 has just turned off: if a higher star was lit, star1 is put back on for a
                // rating of 1; otherwise the rating drops to 0.
                if (star2.isChecked()) {
                    star1.setChecked(true);
                }
                star2.setChecked(false);
                star3.setChecked(false);
                star4.setChecked(false);
                star5.setChecked(false);
            }
        });

        star2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star2.isChecked()) {
                    // The bound is 5 - 4 = 1, so only star1 at index 0 is checked, giving 2 once
                    // the higher stars are cleared.
                    for (int i = 0; i < starBoxes.size() - 4; i++) {
                        starBoxes.get(i).setChecked(true);
                    }
                    star3.setChecked(false);
                    star4.setChecked(false);
                    star5.setChecked(false);
                } else {

                    // Turning star2 off while star3 is lit restores star2 for a rating of 2; if
                    // star2 was the top star, the rating falls to 1.
                    if (star3.isChecked()) {
                        star2.setChecked(true);
                    }
                    star3.setChecked(false);
                    star4.setChecked(false);
                    star5.setChecked(false);
                }

            }
        });

        star3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star3.isChecked()) {
                    // The bound 5 - 3 = 2 checks star1 and star2, for a rating of 3.
                    for (int i = 0; i < starBoxes.size() - 3; i++) {
                        starBoxes.get(i).setChecked(true);
                    }
                    star4.setChecked(false);
                    star5.setChecked(false);

                } else {
                    if (star4.isChecked()) {
                        star3.setChecked(true);
                    }
                    star4.setChecked(false);
                    star5.setChecked(false);
                }
            }
        });

        star4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star4.isChecked()) {
                    // The bound 5 - 2 = 3 checks stars 1 to 3, for a rating of 4.
                    for (int i = 0; i < starBoxes.size() - 2; i++) {
                        starBoxes.get(i).setChecked(true);
                    }
                    star5.setChecked(false);
                } else {
                    if (star5.isChecked()) {
                        star4.setChecked(true);
                    }
                    star5.setChecked(false);
                }
            }
        });

        star5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star5.isChecked()) {
                    // The bound 4 lights stars 1 to 4; unchecking star5, which is always the top
                    // star, needs no correction and leaves 4.
                    for (int i = 0; i < starBoxes.size() - 1; i++) {
                        starBoxes.get(i).setChecked(true);
                    }
                }
            }
        });
    }

    private void findStarViews() {
        star1 = findViewById(R.id.rb_0);
        star2 = findViewById(R.id.rb_1);
        star3 = findViewById(R.id.rb_2);
        star4 = findViewById(R.id.rb_3);
        star5 = findViewById(R.id.rb_4);

        starBoxes.add(star1);
        starBoxes.add(star2);
        starBoxes.add(star3);
        starBoxes.add(star4);
        starBoxes.add(star5);
    }

    /**
     * Counts the checked boxes, giving 0 to 5; with the run kept by the handlers, this equals the
     * position of the highest lit star.
     */
    public int getScore() {
        int score = 0;

        if (star1.isChecked()) {
            score++;
        }
        if (star2.isChecked()) {
            score++;
        }
        if (star3.isChecked()) {
            score++;
        }
        if (star4.isChecked()) {
            score++;
        }
        if (star5.isChecked()) {
            score++;
        }
        return score;
    }

}
