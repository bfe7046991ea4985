/*
 * Reads and writes a clip-group package file laid out as int-prefixed metadata, a 16-byte group
 * id, an int-prefixed UTF-8 name, the clip block, then a 16-byte active clip id. Load is static
 * and leaves the clip bodies in the file through FileClipDataProvider, so that file must stay open
 * while the package's clips are read. The two Save overloads are instance methods on a lazily
 * created singleton and write the same layout, differing only in whether the metadata carries
 * thumbnails. Both report each clip index to the shared progress listener and close the stream.
 */
package com.lorrito.datalayer.isd.op;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.lorrito.datalayer.ByteArrayConvert;
import com.lorrito.datalayer.binPack.BinSerializer;
import com.lorrito.datalayer.isd.format.IsdClip;
import com.lorrito.datalayer.share.ClipGroupMetaData;
import com.lorrito.datalayer.share.ClipGroupMetaDataWithThumbs;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.GuidBinSerializer;
import com.lorrito.datalayer.share.Thumb;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class VpdAccessor {

    private static VpdAccessor instance;

    public static VpdAccessor getInstance() {
        if (instance == null) {
            synchronized (VpdAccessor.class) { //加锁
                if (instance == null) {
                    instance = new VpdAccessor();
                }
            }
        }
        return instance;
    }

    private VpdAccessor(){

    }

    /**
     * Rejects a negative length or one that runs past the end of the file before allocating. A
     * corrupt prefix therefore raises IOException instead of creating a huge array, and readFully
     * then requires all len bytes.
     */
    static byte[] readBytes(RandomAccessFile file,int len) throws IOException {
        if (len < 0 || len > file.length() - file.getFilePointer()) {
            throw new IOException("Invalid data length: " + len);
        }
        byte[] data = new byte[len];
        file.readFully(data);
        return data;
    }

    /**
     * Reads 4 bytes and converts them with ByteArrayConvert; every length and count prefix in the
     * format is read through this.
     */
    static int readInt(RandomAccessFile file) throws IOException {
        byte[] data = readBytes(file,4);
        return ByteArrayConvert.bytesToInt(data);
    }

    /**
     * Metadata is always decoded as ClipGroupMetaDataWithThumbs, whichever Save overload wrote it.
     */
    public static VpdPackage Load(RandomAccessFile file) throws IOException {
        VpdPackage pack = new VpdPackage();
        file.seek(0);
        //Meta
        byte[] data = readBytes(file,readInt(file));
        pack.meta = BinSerializer.deserialize(data, ClipGroupMetaDataWithThumbs.class);
        LogUtil.printDebug("TAG","Load: "+pack.meta.toString());
        //GroupId
        data = readBytes(file,16);
        pack.groupId = new Guid(data);
        //name
        data = readBytes(file,readInt(file));
        pack.name = new String(data,"utf8");
        //IsdClipData
        long offset = file.getFilePointer();
        FileClipDataProvider clipDataProvider = new FileClipDataProvider(file, offset);
        offset += clipDataProvider.getContentSize();
        pack.setClipData(clipDataProvider);
        //StartClipId
        file.seek(offset);
        data = readBytes(file,16);
        if(data == null) return null;
        pack.activeClipId = new Guid(data);
        return pack;
    }



    public interface OnVpdSaveFileProgressListener{
        void onVpdSaveFileProgress(int clipIndex);
    }

    private OnVpdSaveFileProgressListener progressListener;

    /**
     * Wraps each thumbnail byte array in a Thumb and stores the list on the
     * ClipGroupMetaDataWithThumbs built from pack.meta; with no thumbnails the list is empty.
     */
    public void Save(FileOutputStream file, VpdPackage pack, @NonNull byte[]... thumbs) throws IOException {
        //ClipGroupMetaDataWithThumbs
        ArrayList<Thumb> thumbList = new ArrayList<>();
        for(byte[] t : thumbs){
            Thumb thumb = new Thumb();
            thumb.data = t;
            thumbList.add(thumb);
        }

        ClipGroupMetaDataWithThumbs clipGroupMetaDataWithThumbs = pack.meta.cloneToClipGroupMetaDataWithThumbs();
        clipGroupMetaDataWithThumbs.thumbs = thumbList;
        byte[] data = BinSerializer.serialize(clipGroupMetaDataWithThumbs,ClipGroupMetaDataWithThumbs.class);
        file.write(ByteArrayConvert.intToBytes(data.length));
        file.write(data);
        //GroupId
        GuidBinSerializer ser = new GuidBinSerializer();
        data = ser.toBytes(pack.groupId);
        file.write(data);
        //Name
        String name = pack.name == null ? "" : pack.name;
        byte[] nameBytes = name.getBytes("utf8");
        file.write(ByteArrayConvert.intToBytes(nameBytes.length));
        file.write(nameBytes);
        //IsdClipData
        file.write(ByteArrayConvert.intToBytes(pack.getClipData().getCount()));
        for(int i = 0;i < pack.getClipData().getCount(); i++){
            if (progressListener!=null)progressListener.onVpdSaveFileProgress(i);
            IsdClip clip = pack.getClipData().get(i);
            data = BinSerializer.serialize(clip,IsdClip.class);
            file.write(ByteArrayConvert.intToBytes(data.length));
            file.write(data);
        }
        //StartClipId
        data = ser.toBytes(pack.activeClipId);
        file.write(data);
        //保存文件
        file.flush();
        file.close();
    }

    public void setOnVpdSaveFileProgressListener(OnVpdSaveFileProgressListener onVpdSaveFileProgressListener){
        this.progressListener = onVpdSaveFileProgressListener;
    }

    /**
     * Same layout as the thumbnail overload, except that the metadata is serialized as plain
     * ClipGroupMetaData.
     */
    public void Save(FileOutputStream file, VpdPackage pack) throws IOException {

        //Meta
        byte[] data = BinSerializer.serialize(pack.meta,ClipGroupMetaData.class);
        file.write(ByteArrayConvert.intToBytes(data.length));
        file.write(data);
        //GroupId
        GuidBinSerializer ser = new GuidBinSerializer();
        data = ser.toBytes(pack.groupId);
        file.write(data);
        //Name
        String name = pack.name == null ? "" : pack.name;
        byte[] nameBytes = name.getBytes("utf8");
        file.write(ByteArrayConvert.intToBytes(nameBytes.length));
        file.write(nameBytes);
        //IsdClipData
        file.write(ByteArrayConvert.intToBytes(pack.getClipData().getCount()));

        for(int i = 0;i < pack.getClipData().getCount(); i++){
            if (progressListener!=null)progressListener.onVpdSaveFileProgress(i);
            IsdClip clip = pack.getClipData().get(i);
            data = BinSerializer.serialize(clip,IsdClip.class);
            file.write(ByteArrayConvert.intToBytes(data.length));
            file.write(data);
        }
        //StartClipId
        data = ser.toBytes(pack.activeClipId);
        file.write(data);
        //保存文件
        file.flush();
        file.close();
    }
}
