package kale.ui.view.dialog;

import java.io.Serializable;

/**
 * The values a {@link BaseEasyDialog.Builder} collects; EasyDialog reads them back from its
 * arguments to build the AlertDialog.
 */
public class BuildParams implements Serializable {

    public int mIconId;

    public CharSequence title;

    public CharSequence message;

    public CharSequence positiveText;

    public CharSequence neutralText;

    public CharSequence negativeText;

    public CharSequence[] items;

    public boolean[] checkedItems;

    public boolean isMultiChoice;

    public boolean isSingleChoice;

    public int checkedItem;
}
