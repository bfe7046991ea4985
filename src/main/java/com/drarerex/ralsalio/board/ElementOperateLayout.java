/*
 * Displays an editing overlay for the selected canvas element and turns taps into EventBus
 * UIEvents instead of changing the element itself. The host first calls updateElement (or
 * showForElement through it), which remembers the element, centres the button container on it and
 * picks which buttons to show from the element type and scan mode. For types above 7 it also
 * places the row and column steppers next to the element and greys the add or cut labels at the 1
 * and 10 limits. The stepper click handlers read curElement and post the requested column and row
 * counts in the shared rowCol array. The positions use child sizes captured once by one-shot
 * global layout listeners.
 */
package com.drarerex.ralsalio.board;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.shape.element.TableElement;
import com.drarerex.ralsalio.model.shape.shapeCanvas.TableElementData;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class ElementOperateLayout extends LinearLayout {
    /**
     * Measured size of the button container, set once by its global layout listener; both stay 0
     * until the first layout pass, so earlier positioning treats the container as zero-sized.
     */
    private int containerWidth;
    private int containerHeight;
    private View llContainer;
    private View llControlRows;
    private View llControlColumns;
    private TextView addColumnsText;
    private TextView cutColumnsText;
    private TextView addRowsText;
    private TextView cutRowsText;
    /**
     * Measured sizes of the column and row stepper containers, captured the same one-shot way and
     * used by layoutTableControls for placement.
     */
    private int columnsControlWidth;
    private int columnsControlHeight;
    private int rowsControlWidth;
    private int rowsControlHeight;
    private View copyButton;
    private View rotateButton;
    private View deleteButton;
    private View scanQrButton;

    /**
     * Set by setScanQrVisible; when true, showForElement hides the rotate or copy button and
     * leaves the scan button's visibility as that setter left it.
     */
    private boolean scanMode;

    /**
     * Element the stepper click handlers act on; set by showForElement or setCurElement, and kept
     * after hideAll.
     */
    private Element curElement;

    /**
     * Two-slot payload of [columns, rows] reused for every stepper event, so each posted UIEvent
     * carries this same array instance, which later clicks overwrite.
     */
    private int[] rowCol = new int[2];
    /**
     * Greyed text colour shown when a stepper has reached its limit; the views stay clickable, and
     * the handlers enforce the 1 to 10 range arithmetically.
     */
    private static final int disabledTextColor = Color.parseColor("#dddddd");
    private static final int activeTextColor = Color.parseColor("#767b7f");

    public ElementOperateLayout(Context context) {
        super(context);

        initViews(context);
    }

    public ElementOperateLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * 更新当前元素
     *
     * @param element
     */
    public void updateElement(Element element) {
        // A null element is ignored, leaving the overlay as it was.
        if (element == null) return;
        showForElement(element);
    }

    private void initViews(final Context context) {
        // Inflation must come first, because every findViewById below looks inside the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.element_operate, this);
        llContainer = this.findViewById(R.id.ll_element_container);
        llControlColumns = this.findViewById(R.id.ll_element_control_cows);
        llControlRows = this.findViewById(R.id.ll_element_control_rows);
        addColumnsText = this.findViewById(R.id.tv_cows_add);
        cutColumnsText = this.findViewById(R.id.tv_cows_cut);
        addRowsText = this.findViewById(R.id.tv_rows_add);
        cutRowsText = this.findViewById(R.id.tv_rows_cut);
        // Requests one more column: reads the current count from the table data, adds 1 and posts
        // it with the unchanged row count; the table is not modified here.
        addColumnsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curElement instanceof TableElement) {
                    TableElementData elementData2 = ((TableElement) curElement).getTableData();
                    if (elementData2 != null) {
                        int column = elementData2.getColumn() + 1;
                        // The cap is 10. Going from 9 to 10 posts 10 and greys the add label;
                        // going from 1 to 2 re-enables the cut label.
                        if (column <= 10) {
                            if (column == 10) {

                                addColumnsText.setTextColor(disabledTextColor);
                            } else {
                                if (column == 2) {
                                    cutColumnsText.setTextColor(activeTextColor);
                                }
                            }
                            rowCol[0] = column;
                            rowCol[1] = elementData2.getRow();
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.UPDATE_TABLE_ELEMENT_ROW_COL, rowCol));
                        } else {
                            // The table already has 10 or more columns, so nothing is posted and
                            // the add label is greyed.
                            addColumnsText.setTextColor(disabledTextColor);
                        }

                    }
                }
            }
        });

        // Captures the container's real size after its first layout, then unregisters itself so
        // later layouts don't overwrite the values.
        llContainer.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = llContainer.getWidth();
                containerHeight = llContainer.getHeight();
                llContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        llControlRows.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rowsControlWidth = llControlRows.getWidth();
                rowsControlHeight = llControlRows.getHeight();
                llControlRows.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        llControlColumns.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                columnsControlWidth = llControlColumns.getWidth();
                columnsControlHeight = llControlColumns.getHeight();
                llControlColumns.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Requests one fewer column. From 2, the result 1 is posted and the cut label greyed; from
        // 1, the result 0 posts nothing and only greys the label. From 10, the result 9 re-enables
        // the add label before posting.
        cutColumnsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curElement instanceof TableElement) {
                    TableElementData elementData2 = ((TableElement) curElement).getTableData();
                    if (elementData2 != null) {
                        int column = elementData2.getColumn() - 1;
                        if (column <= 1) {
                            if (column == 1) {
                                rowCol[0] = column;
                                rowCol[1] = elementData2.getRow();
                                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.UPDATE_TABLE_ELEMENT_ROW_COL, rowCol));
                            }
                            cutColumnsText.setTextColor(disabledTextColor);
                        } else {
                            if (column == 9) {
                                addColumnsText.setTextColor(activeTextColor);
                            }
                            rowCol[0] = column;
                            rowCol[1] = elementData2.getRow();
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.UPDATE_TABLE_ELEMENT_ROW_COL, rowCol));

                        }
                    }
                }

            }
        });
        // Same rules as the column adder but for rows, writing the new count to rowCol[1] and the
        // current column count to rowCol[0].
        addRowsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curElement instanceof TableElement) {
                    TableElementData elementData2 = ((TableElement) curElement).getTableData();
                    if (elementData2 != null) {
                        int row = elementData2.getRow() + 1;
                        if (row <= 10) {
                            if (row == 10) {
                                addRowsText.setTextColor(disabledTextColor);
                            } else {
                                if (row == 2) {
                                    cutRowsText.setTextColor(activeTextColor);
                                }
                            }
                            rowCol[1] = row;
                            rowCol[0] = elementData2.getColumn();
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.UPDATE_TABLE_ELEMENT_ROW_COL, rowCol));
                        } else {
                            addRowsText.setTextColor(disabledTextColor);
                        }
                    }
                }

            }
        });
        // Mirror of the column cutter for rows: the floor is 1, and going from 10 to 9 re-enables
        // the add label.
        cutRowsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curElement instanceof TableElement) {
                    TableElementData elementData2 = ((TableElement) curElement).getTableData();
                    if (elementData2 != null) {
                        int row = elementData2.getRow() - 1;
                        if (row <= 1) {
                            if (row == 1) {
                                rowCol[1] = row;
                                rowCol[0] = elementData2.getColumn();
                                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.UPDATE_TABLE_ELEMENT_ROW_COL, rowCol));
                            }
                            cutRowsText.setTextColor(disabledTextColor);
                        } else {
                            if (row == 9) {
                                addRowsText.setTextColor(activeTextColor);
                            }
                            rowCol[1] = row;
                            rowCol[0] = elementData2.getColumn();
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.UPDATE_TABLE_ELEMENT_ROW_COL, rowCol));
                        }
                    }
                }
            }
        });
        copyButton = this.findViewById(R.id.ll_element_copy);
        rotateButton = this.findViewById(R.id.ll_element_rotate);
        deleteButton = this.findViewById(R.id.ll_element_delete);

        // Copy, rotate and delete carry no payload; they only post the command type for whatever
        // subscriber handles the current element.
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.COPY_ELEMENT));
            }
        });

        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ROTATE_ELEMENT_LEFT));
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.DELETE_ELEMENT));
            }
        });

        // The scan button only posts SCAN_QR; whether it is visible is controlled by
        // setScanQrVisible and showForElement.
        scanQrButton = this.findViewById(R.id.btn_scan_qr);
        scanQrButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SCAN_QR));
            }
        });
    }

    /**
     * Re-centres the button container on the element without changing which buttons or table
     * controls are visible.
     */
    public void refreshLayout(Element element) {
        layoutContainer(element);
    }

    private void layoutContainer(Element element) {
        float elementLayoutX = element.getLocationX();
        float elementLayoutY = element.getLocationY();
        float elementWidth = element.getWidth();
        float elementHeight = element.getHeight();

        // Centres the container on the element. With x 100, width 200 and a container width of 80,
        // the left edge is 100 + (200 - 80) / 2 = 160 and the right edge 240, so both centres sit
        // at 200.
        float tsl = elementLayoutX + (elementWidth - containerWidth) / 2f;
        float tst = elementLayoutY + (elementHeight - containerHeight) / 2f;

        // The position is applied directly with layout() using the cached sizes, and the float
        // coordinates are truncated to ints.
        llContainer.layout((int) tsl, (int) tst, (int) (tsl + containerWidth), (int) (tst + containerHeight));
        llContainer.setVisibility(VISIBLE);
    }

    public void setScanQrVisible(boolean visible) {
        // Only the scan button is toggled here; the mode also changes what the next showForElement
        // call hides.
        scanMode = visible;
        if (visible) {
            scanQrButton.setVisibility(VISIBLE);
        } else {
            scanQrButton.setVisibility(INVISIBLE);
        }

    }

    /**
     * Remembers the element, makes the overlay visible and centres the container. It then sets
     * button visibility by element type in three bands: up to 2, 3 to 7, and above 7.
     */
    private void showForElement(Element element) {
        curElement = element;
        setVisibility(VISIBLE);

        layoutContainer(element);
        int elementType = element.getElementType();
        // Types up to 2 get rotate (outside scan mode) and delete but no copy, and the table
        // steppers are hidden.
        if (elementType <= 2) {
            copyButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(VISIBLE);
            // Outside scan mode the scan button is hidden explicitly; in scan mode the rotate
            // button gives way and the scan button keeps its current visibility.
            if (!scanMode) {
                scanQrButton.setVisibility(View.INVISIBLE);
                rotateButton.setVisibility(VISIBLE);
            } else {
                rotateButton.setVisibility(INVISIBLE);
            }
            llControlRows.setVisibility(INVISIBLE);
            llControlColumns.setVisibility(INVISIBLE);
        } else if (elementType <= 7) {
            rotateButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(VISIBLE);
            if (!scanMode) {
                scanQrButton.setVisibility(View.INVISIBLE);
                copyButton.setVisibility(VISIBLE);
            } else {
                copyButton.setVisibility(INVISIBLE);
            }
            llControlColumns.setVisibility(INVISIBLE);
            llControlRows.setVisibility(INVISIBLE);
        } else {
            rotateButton.setVisibility(INVISIBLE);
            if (!scanMode) {
                scanQrButton.setVisibility(View.INVISIBLE);
                copyButton.setVisibility(VISIBLE);
            } else {
                copyButton.setVisibility(INVISIBLE);
            }
            deleteButton.setVisibility(VISIBLE);
            layoutTableControls(element);
        }
    }

    /**
     * Hides the container, both steppers and the overlay itself; curElement is kept, so the
     * stepper handlers still refer to it.
     */
    public void hideAll() {
        llContainer.setVisibility(INVISIBLE);
        llControlRows.setVisibility(INVISIBLE);
        llControlColumns.setVisibility(INVISIBLE);
        setVisibility(INVISIBLE);
    }

    /**
     * Places and shows both steppers beside the element and sets their label colours from the
     * current table size. Steppers that have not been laid out yet still count as zero-sized.
     */
    public void layoutTableControls(Element element) {
        float elementLayoutX = element.getLocationX();
        float elementLayoutY = element.getLocationY();
        float elementWidth = element.getWidth();
        float elementHeight = element.getHeight();

        // The row stepper's right edge is aligned with the element's right edge, and its top sits
        // one stepper height plus 3 px below the element's bottom. With x 100, width 200 and a
        // stepper 60 by 40, left is 240; with y 50 and height 100, top is 193.
        float crl = elementWidth - rowsControlWidth + elementLayoutX;
        float crt = rowsControlHeight + elementHeight + elementLayoutY + 3;

        llControlRows.setVisibility(VISIBLE);
        llControlRows.layout((int) crl, (int) crt, (int) (crl + rowsControlWidth), (int) (crt + rowsControlHeight));

        // The column stepper starts one stepper width plus 3 px to the right of the element, and
        // its bottom is aligned with the element's bottom edge.
        float ccl = elementLayoutX + (elementWidth + columnsControlWidth) + 3;
        float cct = elementLayoutY + (elementHeight - columnsControlHeight);

        llControlColumns.layout((int) ccl, (int) cct, (int) (ccl + columnsControlWidth), (int) (cct + columnsControlHeight));
        llControlColumns.setVisibility(VISIBLE);

        // Colours follow the bounds: at 1 the cut label is greyed, at 10 the add label is greyed,
        // and anything else enables both.
        if (element instanceof TableElement) {
            TableElementData elementData2 = ((TableElement) element).getTableData();
            if (elementData2 != null) {
                int tableRow = elementData2.getRow();
                int column = elementData2.getColumn();
                if (tableRow == 1) {
                    cutRowsText.setTextColor(disabledTextColor);
                    addRowsText.setTextColor(activeTextColor);
                } else if (tableRow == 10) {
                    cutRowsText.setTextColor(activeTextColor);
                    addRowsText.setTextColor(disabledTextColor);
                } else {
                    cutRowsText.setTextColor(activeTextColor);
                    addRowsText.setTextColor(activeTextColor);
                }
                if (column == 1) {
                    cutColumnsText.setTextColor(disabledTextColor);
                    addColumnsText.setTextColor(activeTextColor);
                } else if (column == 10) {
                    cutColumnsText.setTextColor(activeTextColor);
                    addColumnsText.setTextColor(disabledTextColor);
                } else {
                    cutColumnsText.setTextColor(activeTextColor);
                    addColumnsText.setTextColor(activeTextColor);
                }
            }

        } else {
            // An element that is not a TableElement gets both steppers hidden again right after
            // they were placed.
            llControlRows.setVisibility(INVISIBLE);
            llControlColumns.setVisibility(INVISIBLE);
        }
    }

    /**
     * Changes the target of the stepper handlers without re-laying out or restyling anything.
     */
    public void setCurElement(Element curElement) {
        this.curElement = curElement;
    }
}
