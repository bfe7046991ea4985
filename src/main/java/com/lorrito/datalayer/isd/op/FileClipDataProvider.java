/*
 * Indexes a block of length-prefixed clip records inside an open RandomAccessFile and reads each
 * clip only when it is asked for. The constructor walks the block once (an int count, then for
 * each record an int length and its bytes) and stores where each record starts. get later seeks
 * back, reads and deserializes one record. The file pointer is shared with the caller, so every
 * get moves it.
 */
package com.lorrito.datalayer.isd.op;

import com.lorrito.datalayer.binPack.BinSerializer;
import com.lorrito.datalayer.isd.format.IsdClip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

//文件数据提供者
public class FileClipDataProvider extends ClipDataProvider {

    /**
     * Position of each record's length prefix, in block order; entry i belongs to clip i.
     */
    List<Long> mClipDataOffset = new ArrayList();

    RandomAccessFile mFile;
    long mOffset = -1;
    long mContentSize = -1;

    public FileClipDataProvider(RandomAccessFile file, long offset) throws IOException {
        mOffset = offset;
        mFile = file;
        file.seek(offset);
        int size = VpdAccessor.readInt(file);
        for (int i = 0; i < size; ++i) {
            mClipDataOffset.add(file.getFilePointer());
            int len = VpdAccessor.readInt(file);
            if (len < 0 || len > file.length() - file.getFilePointer()) {
                throw new IOException("Invalid clip data length: " + len);
            }
            file.seek(file.getFilePointer() + len);
        }
        //填充大小
        mContentSize = file.getFilePointer() - mOffset;
    }

    @Override
    public IsdClip get(int index) {
        long offset = mClipDataOffset.get(index);
        try {
            mFile.seek(offset);
            //数据长度
            int len = VpdAccessor.readInt(mFile);
            //数据
            byte[] data = VpdAccessor.readBytes(mFile, len);
            return BinSerializer.deserialize(data, IsdClip.class);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to read clip data at index " + index, e);
        }
    }

    //获取有效内容的大小
    public long getContentSize() {
        return mContentSize;
    }

    @Override
    public int getCount() {
        return mClipDataOffset.size();
    }
}
