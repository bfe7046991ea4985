/*
 * Row view for one storage location with an icon and a name, using one background color when
 * selected and another when not. The four-argument constructor inflates the row, picks the icon
 * and label from the item type, and registers a click handler. That handler marks the row selected
 * and reports it with its File to the OnItemClickListener. A click never deselects anything, so
 * keeping a single selection across rows is left to callers through setSelectedItem.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.Nullable;

public class StorageItemView extends LinearLayout {
    private boolean selected;
    private ImageView iconView;
    private TextView nameView;
    private int itemType;
    private File file;
    private String storagePath;
    private OnItemClickListener itemClickListener;

    /**
     * Inflates nothing, so iconView and nameView stay null and the name getter and setter throw
     * NullPointerException; only the four-argument constructor sets the row up.
     */
    public StorageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageItemView(
            Context context, @StorageItemType int itemType, @NonNull File file, boolean selected) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.storage_item, this, true);

        this.itemType = itemType;
        this.file = file;
        // storagePath starts as the file's absolute path; setStoragePath later changes only this
        // string, not the File passed to the click listener.
        this.storagePath = file.getAbsolutePath();
        this.selected = selected;

        if (selected) {
            setBackgroundColor(Color.parseColor("#F99F34"));
        } else {
            setBackgroundColor(Color.parseColor("#EDEDED"));
        }

        //设置storage内容
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_storage_name);
        // Any type other than the two constants reaches default and keeps the icon and text from
        // the inflated layout.
        switch (itemType) {
            case TYPE_STORAGE:
                iconView.setImageResource(R.drawable.storage);
                nameView.setText(getResources().getString(R.string.file_open_storage));
                break;

            case TYPE_USB:
                iconView.setImageResource(R.drawable.usb);
                nameView.setText(getResources().getString(R.string.file_open_usb));
                break;

            default: break;
        }

        setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only turns selection on; no other row is cleared here.
                        StorageItemView.this.selected = true;
                        StorageItemView.this.setBackgroundColor(Color.parseColor("#F99F34"));
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(StorageItemView.this, StorageItemView.this.file);
                        }
                    }
                });
    }

    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(@StorageItemType int itemType) {
        this.itemType = itemType;
    }

    public void setStorageItemName(String name) {
        this.nameView.setText(name);
    }

    public String getStorageItemName() {
        // Trimmed, so leading or trailing spaces passed to setStorageItemName are not returned.
        return this.nameView.getText().toString().trim();
    }

    public String getStoragePath() {
        return this.storagePath;
    }

    public void setStoragePath(String fullPath) {
        this.storagePath = fullPath;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isSelectedItem() {
        return this.selected;
    }

    public void setSelectedItem(boolean selected) {
        this.selected = selected;

        if (selected) {
            setBackgroundColor(Color.parseColor("#F99F34"));
        } else {
            setBackgroundColor(Color.parseColor("#EDEDED"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(StorageItemView view, File file);
    }

    /**
     * SOURCE retention means the annotation only guides lint checks; nothing at runtime rejects
     * other ints.
     */
    @IntDef({TYPE_STORAGE, TYPE_USB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageItemType {}

    /**
     * Constants for {StorageItemType}
     */
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_USB = 2;
}
