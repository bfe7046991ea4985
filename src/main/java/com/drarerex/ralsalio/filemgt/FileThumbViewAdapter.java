/*
 * Binds a list of FileItem objects into card views in a RecyclerView, choosing an icon and a
 * preview by item type. Pictures get a placeholder icon and a thumbnail that is decoded on an IO
 * thread through ThumbImageLoader and delivered on the main thread. Video previews are decoded
 * synchronously from bytes given by GetThumbsFromVpdUtil; documents and folders use fixed
 * drawables loaded with Glide. A tap moves selectedPosition, asks the adapter to rebind the old
 * and new rows, and passes the tapped position to the FileItemClickListener.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.GetThumbsFromVpdUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FileThumbViewAdapter
        extends RecyclerView.Adapter<FileThumbViewAdapter.ImageFileViewHolder> {
    /**
     * Holds the caller's list by reference, so changes to it must be followed by notify calls on
     * this adapter.
     */
    private List<FileItem> items;
    private FileItemClickListener clickListener;
    /**
     * -1 means no item has been tapped yet.
     */
    private int selectedPosition = -1;

    public FileThumbViewAdapter(List<FileItem> items, FileItemClickListener listener) {
        this.items = items;
        this.clickListener = listener;
    }

    @Override
    public ImageFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        CardView cardViewHolder =
                (CardView) inflater.inflate(R.layout.card_file_thumb_item, parent, false);
        return new ImageFileViewHolder(cardViewHolder);
    }

    private void bindThumbnail(
            Context context, final ImageFileViewHolder holder, final int position) {
        // A recycled holder may still have a picture load running for its previous item; disposing
        // it keeps that bitmap from landing on the new item.
        if (holder.thumbDisposable != null) {
            holder.thumbDisposable.dispose();
            holder.thumbDisposable = null;
        }
        final FileItem item = items.get(position);
        // A null item returns before any view is touched, leaving the name and images from the
        // holder's last bind.
        if (item == null) {
            return;
        }

        if (item.getType() == FileItem.typePicture) {
            Glide.with(context)
                    .load(R.drawable.pic_small)
                    .into(holder.iconImage);
            // 1- 子线程中创建图片，置位
            holder.thumbDisposable = Observable.just(item.getFile().getAbsolutePath())
                    .subscribeOn(Schedulers.io())
                    .filter(
                            new Predicate<String>() {
                                @Override
                                public boolean test(@NonNull String s) throws Exception {
                                    // Drops an empty path so no decode is attempted.
                                    return !TextUtils.isEmpty(s);
                                }
                            })
                    .flatMap(
                            new Function<String, ObservableSource<Bitmap>>() {
                                @Override
                                public ObservableSource<Bitmap> apply(@NonNull String s)
                                        throws Exception {
                                    // Runs on the IO scheduler: a cache hit returns at once and a
                                    // miss decodes the file. For a null result, Observable.empty()
                                    // completes the stream without emitting, so sourceImage keeps
                                    // whatever it showed before.
                                    Bitmap bitmap = ThumbImageLoader.getInstance().getThumbnail(s);
                                    if (bitmap == null) {
                                        return Observable.empty();
                                    } else {
                                        return Observable.just(bitmap);
                                    }
                                }
                            })
                    .filter(
                            new Predicate<Bitmap>() {
                                @Override
                                public boolean test(@NonNull Bitmap bitmap) throws Exception {
                                    return bitmap != null;
                                }
                            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    // observeOn has moved delivery to the main thread, which the
                                    // ImageView requires.
                                    holder.sourceImage.setImageBitmap(bitmap);
                                }
                            });
        } else if (item.getType() == FileItem.typeVideo) {
            Glide.with(context)
                    .load(R.drawable.vpd_small)
                    .into(holder.iconImage);

            // Runs on the calling thread, which inside onBindViewHolder is the main thread.
            byte[] bitmap = GetThumbsFromVpdUtil.getThumbBytes(item.getFile());

            // A null or empty array falls through to the fixed vpd drawable.
            if ((bitmap != null) && (bitmap.length > 0)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                //仅分辨大小(不拉取图)
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds true this call returns no bitmap but fills outWidth and
                // outHeight.
                BitmapFactory.decodeByteArray(
                        bitmap, 0, bitmap.length, opts); //加载(拉取)图片的高宽信息
                final int imageHeight = opts.outHeight;
                final int imageWidth = opts.outWidth;
                // Integer ratio of image size to view size. Example: view 300×200, image 1280×720
                // gives 4 and 3, so inSampleSize becomes 4. The floor of 1 keeps small images at
                // full size. A view not yet measured yields 1.
                final int viewWidth = holder.sourceImage.getMeasuredWidth();
                final int viewHeight = holder.sourceImage.getMeasuredHeight();
                final int widthScale = viewWidth > 0 ? imageWidth / viewWidth : 1;
                final int heightScale = viewHeight > 0 ? imageHeight / viewHeight : 1;
                opts.inSampleSize = Math.max(Math.max(widthScale, heightScale), 1); //二次采样
                // The second decode reuses the same options and now produces pixels, shrunk by
                // inSampleSize in each dimension.
                opts.inJustDecodeBounds = false; //正式拉取(真正加载图片数据)
                Bitmap thumb =
                        BitmapFactory.decodeByteArray(
                                bitmap, 0, bitmap.length, opts); //创建加载后bitamp
                holder.sourceImage.setImageBitmap(thumb);
            } else {
                holder.sourceImage.setImageResource(R.drawable.vpd);
            }
        } else if (item.getType() == FileItem.typeDocument) {
            String filename = item.getFile().getName();
            // Extension checks are case-sensitive. Any other document name clears both image
            // views.
            if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
                Glide.with(context)
                        .load(R.drawable.word_small)
                        .into(holder.iconImage);
                Glide.with(context)
                        .load(R.drawable.word_normal)
                        .into(holder.sourceImage);
            } else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
                Glide.with(context)
                        .load(R.drawable.ppt_small)
                        .into(holder.iconImage);
                Glide.with(context)
                        .load(R.drawable.ppt_normal)
                        .into(holder.sourceImage);
            } else if (filename.endsWith(".pdf")) {
                Glide.with(context)
                        .load(R.drawable.pdf_small)
                        .into(holder.iconImage);
                Glide.with(context)
                        .load(R.drawable.pdf_normal)
                        .into(holder.sourceImage);
            } else {
                // Clearing both views removes any image left over from the holder's previous item.
                Glide.with(context).clear(holder.iconImage);
                Glide.with(context).clear(holder.sourceImage);
            }
        } else if (item.getType() == FileItem.typeFolder) {
            Glide.with(context)
                    .load(R.drawable.folder_small)
                    .into(holder.iconImage);
            Glide.with(context)
                    .load(R.drawable.folder_normal)
                    .into(holder.sourceImage);
        }
        // Reached for every non-null item, including a type matched by none of the branches, whose
        // images are then left as they were.
        holder.nameText.setText(item.getName());
    }

    @Override
    public void onBindViewHolder(
            final ImageFileViewHolder holder, final int position) {
        bindThumbnail(holder.cardView.getContext(), holder, position);
        holder.cardView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinds the previously selected row first, which is -1 before the first
                        // tap, then the newly selected one. The position is read at click time
                        // because the position passed to bind may be stale after inserts or
                        // removals.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = holder.getAdapterPosition();
                        notifyItemChanged(selectedPosition);
                        if (clickListener != null) {
                            // getAdapterPosition can return NO_POSITION (-1) if the item was
                            // removed before the click is handled.
                            clickListener.onFileItemClick(holder.getAdapterPosition());
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // onCreateViewHolder ignores this value, but distinct values still keep recycled holders
        // within one item type.
        return items.get(position).getType();
    }

    public static class ImageFileViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView sourceImage;
        private ImageView iconImage;
        private TextView nameText;
        /**
         * The running picture load for this holder, or null; each bind replaces it.
         */
        private Disposable thumbDisposable;

        public ImageFileViewHolder(CardView view) {
            super(view);
            this.cardView = view;
            sourceImage = (ImageView) cardView.findViewById(R.id.file_thumb_source);
            iconImage = (ImageView) cardView.findViewById(R.id.imageThumbFileIcon);
            nameText = cardView.findViewById(R.id.imageThumbFileText);
        }
    }

    public static class FileFolderViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public FileFolderViewHolder(CardView view) {
            super(view);
            this.cardView = view;
        }
    }
}
