/*
 * Plays short call sounds through one shared SoundPool that holds at most one stream, so each new
 * sound stops the one before it. init must run first with a context: it builds the pool and loads
 * six raw resources, mapping fixed local keys to the ids the pool returns. Each play method looks
 * up the pooled id, stops the stream recorded in playingStreamId and starts the new one. The join
 * and exit sounds scale their volume to the current media volume, while the others play at full
 * volume.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.drarerex.ralsalio.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RingUtil {

    private static RingUtil instance;
    /**
     * Static, like soundIds, so the pool and the loaded sound ids are shared by every call to
     * init.
     */
    private static SoundPool soundPool;
    private int playingStreamId;
    private Context context;

    /**
     * These are local keys into soundIds; the values stored under them are the ids SoundPool.load
     * returns, not these numbers.
     */
    private static final int RING_ID = 1;
    private static final int CALL_ON_OFF_ID = 2;
    private static final int CALL_OK_ID = 3;
    private static final int CALL_ERROR_ID = 4;
    private static final int MEMBER_JOIN_ID = 5;
    private static final int MEMBER_EXIT_ID = 6;

    private static SparseIntArray soundIds = new SparseIntArray();
    private int currentSoundId;
    private AudioManager audioManager;

    public static RingUtil getInstance() {
        if (instance == null) {
            synchronized (RingUtil.class) {
                instance = new RingUtil();
            }
        }
        return instance;
    }

    private RingUtil() {
    }

    public void init(Context context) {
        this.context = context;
        // Sounds are loaded only when the pool was still null at entry, so a later init call just
        // replaces the context and neither reloads the six sounds nor sets audioManager.
        if (soundPool == null) {
            synchronized (RingUtil.class) {
                if (soundPool == null) {
                    SoundPool.Builder builder = new SoundPool.Builder();

                    AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                    attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                    attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                    attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);

                    soundPool = builder.setMaxStreams(1).setAudioAttributes(attrBuilder.build()).build();
                }
            }

            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            int ring_soundId = soundPool.load(context, R.raw.telephone_ring, 1);
            soundIds.put(RING_ID, ring_soundId);

            int callOnOff_soundId = soundPool.load(context, R.raw.call_on_off, 1);
            soundIds.put(CALL_ON_OFF_ID, callOnOff_soundId);

            int callOk_soundId = soundPool.load(context, R.raw.call_ok, 1);
            soundIds.put(CALL_OK_ID, callOk_soundId);

            int callError_soundId = soundPool.load(context, R.raw.call_error, 1);
            soundIds.put(CALL_ERROR_ID, callError_soundId);

            int memberJoin_soundId = soundPool.load(context, R.raw.member_join, 1);
            soundIds.put(MEMBER_JOIN_ID, memberJoin_soundId);

            int memberExit_soundId = soundPool.load(context, R.raw.member_exit, 1);
            soundIds.put(MEMBER_EXIT_ID, memberExit_soundId);
        }
    }

    public void playCallOnOff() {
        if (playingStreamId != 0) {
            soundPool.stop(playingStreamId);
        }
        currentSoundId = soundIds.get(CALL_ON_OFF_ID);

        // The arguments are the sound id, left and right volume 1.0, priority 1, no loop (0) and
        // normal rate 1; the returned stream id is kept for the next stop.
        playingStreamId = soundPool.play(currentSoundId, 1, 1, 1, 0, 1);
    }


    public void playMemberExit() {
        if (playingStreamId != 0) {
            soundPool.stop(playingStreamId);
        }

        //获取系统媒体音量的最大值
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //返回当前AudioManager对象的音量
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Locale.US keeps the decimal separator a '.', so parseFloat can read the text back. The
        // ratio is rounded to two decimals, e.g. volume 7 of 15 gives 0.4666, then "0.47", then
        // 0.47.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String volumeText = decimalFormat.format((float) streamVolume / streamMaxVolume);
        float volume = Float.parseFloat(volumeText);

        currentSoundId = soundIds.get(MEMBER_EXIT_ID);
        playingStreamId = soundPool.play(currentSoundId, volume, volume, 1, 0, 1);
    }

    public void playJoinRing() {
        if (playingStreamId != 0) {
            soundPool.stop(playingStreamId);
        }

        //获取系统媒体音量的最大值
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //返回当前AudioManager对象的音量
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Uses the same volume rule as playMemberExit, so at media volume 0 the join sound starts
        // at volume 0.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String volumeText = decimalFormat.format((float) streamVolume / streamMaxVolume);
        float volume = Float.parseFloat(volumeText);

        currentSoundId = soundIds.get(MEMBER_JOIN_ID);
        playingStreamId = soundPool.play(currentSoundId, volume, volume, 1, 0, 1);
    }


    public void playCallError() {
        if (playingStreamId != 0) {
            soundPool.stop(playingStreamId);
        }
        currentSoundId = soundIds.get(CALL_ERROR_ID);
        playingStreamId = soundPool.play(currentSoundId, 1, 1, 1, 0, 1);
    }

    public void playCallOk() {
        if (playingStreamId != 0) {
            soundPool.stop(playingStreamId);
        }
        currentSoundId = soundIds.get(CALL_OK_ID);
        playingStreamId = soundPool.play(currentSoundId, 1, 1, 1, 0, 1);
    }


    public void playRingtone() {
        // Returns early while the ringtone is the last sound chosen, so repeated calls do not
        // restart it; any other play method changes currentSoundId and allows it again. Before
        // init both values are 0, so the call also returns.
        if (currentSoundId == soundIds.get(RING_ID)) {
            return;
        }
        if (playingStreamId != 0) {
            soundPool.stop(playingStreamId);
        }
        currentSoundId = soundIds.get(RING_ID);
        // Loop -1 makes the ringtone repeat until another play method stops its stream.
        playingStreamId = soundPool.play(currentSoundId, 1, 1, 1, -1, 1);
    }
}
