/*
 * Test screen with five buttons, one for each audio stream: voice call, ring, alarm, system and
 * music. Each click reads that stream's maximum and current volume from AudioManager and formats
 * them into a max/current string; the music handler also formats the ratio current/max to two
 * decimals. Views are bound in onCreate, and the AudioManager and click listeners are set in
 * onResume.
 */
package com.brivanex.ralsalio_phone;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerex.ralsalio_en_phone.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class TestActivity extends AppCompatActivity {
    /**
     * Null until the first onResume; the show methods depend on it and are only reached through
     * listeners set after it is assigned.
     */
    AudioManager audioManager;
    private Button btnCall;
    private Button btnRing;
    private Button btnAlarm;
    private Button btnSystem;
    private Button btnMusic;

    private void initViews() {
        btnCall = findViewById(R.id.btn_call);
        btnRing = findViewById(R.id.btn_ring);
        btnAlarm = findViewById(R.id.btn_alarm);
        btnSystem = findViewById(R.id.btn_system);
        btnMusic = findViewById(R.id.btn_music);
    }
    private void showCallVolume(View view){
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        String text = "max : "+maxVolume+" current : "+currentVolume;
    }

    private void showRingVolume(View view){
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        String text = "max : "+maxVolume+" current : "+currentVolume;
    }
    private void showSystemVolume(View view){
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        String text = "max : "+maxVolume+" current : "+currentVolume;
    }
    private void showAlarmVolume(View view){
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        String text = "max : "+maxVolume+" current : "+currentVolume;
    }

    private void showMusicVolume(View view){
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String text = "max : "+maxVolume+" current : "+currentVolume;
        // Always two decimals and at least one integer digit: current 7 of max 15 is 0.4667,
        // giving "0.47".
        // '.' as decimal separator in every locale, as Float.parseFloat needs
        DecimalFormat decimalFormat=new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
        // The cast makes the division floating point; integer division would give 0 for any volume
        // below the maximum.
        String format = decimalFormat.format((float)currentVolume / maxVolume);//format 返回的是字符串
        float f=Float.parseFloat(format);
        // Reports the ratio as a volume out of 1, e.g. current 15 of max 15 gives current : 1.00.
        String text2 = "max : 1 current : "+format;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_acti);
        // Buttons are bound here, before onResume uses them.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ClassLoader classLoader = getClassLoader();

        if (audioManager == null) {
            // "audio" is the value of Context.AUDIO_SERVICE; the manager is fetched once and
            // reused on later resumes.
            audioManager = (AudioManager) getSystemService("audio");
        }

        // Listeners are set on every resume, each call replacing the one from the previous resume.
        btnCall.setOnClickListener(v->{
            showCallVolume(v);
        });

        btnRing.setOnClickListener(v->{
            showRingVolume(v);
        });

        btnSystem.setOnClickListener(v->{
            showSystemVolume(v);
        });

        btnAlarm.setOnClickListener(v->{
            showAlarmVolume(v);
        });

        btnMusic.setOnClickListener(v->{
            showMusicVolume(v);
        });
    }
}
