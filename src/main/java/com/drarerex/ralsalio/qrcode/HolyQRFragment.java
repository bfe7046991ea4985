/*
 * Shows a QR code for a string passed in the arguments bundle under "qr_content" in a title-less
 * dialog. onCreate reads the string, and onViewCreated either draws the code into imgCenter or,
 * when the string is empty or null, shows a toast and dismisses at once. The dialog is subscribed
 * to EventBus from attach to detach, so a HIDE_ALL_POP_UP_MENU UIEvent posted in that span closes
 * it.
 */
package com.drarerex.ralsalio.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.Nullable;

public class HolyQRFragment extends DialogFragment {

    /**
     * Set only when there is content to draw; stays null on the empty path.
     */
    ImageView qrImage = null;
    private String qrContent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the handler below can fire only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);
        Bundle bundle = getArguments();
        // getArguments() must return a bundle here or this line throws; a bundle without the key
        // yields null, which onViewCreated treats as empty.
        qrContent = bundle.getString("qr_content");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holy_qr, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe
    public void onUIEventHandler(UIEvent event) {
        switch (event.getType()) {
            case HIDE_ALL_POP_UP_MENU:
                dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!TextUtils.isEmpty(qrContent)){
            qrImage = view.findViewById(R.id.imgCenter);
            // The size comes from the height declared in the layout params, not a measured size,
            // so the bitmap follows whatever height the layout file sets.
            ViewGroup.LayoutParams params = qrImage.getLayoutParams();
            int imgHeight = params.height;
            // Half the declared height, truncated: a 600-pixel height gives a 300 by 300 code.
            int widthAndHeight = (int)(imgHeight *0.5);
            // No logo is passed, so createQrCode gets null for the centre image.
            Bitmap logo = null;
            Bitmap qrCodeBitmap = QRCodeUtil.createQrCode(qrContent, widthAndHeight, widthAndHeight, logo);
            qrImage.setImageBitmap(qrCodeBitmap);
        }else{
            // Empty or null content never reaches the encoder; the user sees qr_empty and the
            // dialog closes.
            Toast.makeText(getContext(), getResources().getText(R.string.qr_empty), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
