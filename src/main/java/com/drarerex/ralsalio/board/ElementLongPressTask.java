/*
 * Timer task for a long press on a board element: it puts the board view into select mode with
 * that element selected and asks for an element refresh. For element types up to 2 it then checks
 * whether the element's bitmap holds a QR code and shows or hides the scan-QR option to match. It
 * reads and writes BoardView's touch and mode fields directly.
 */
package com.drarerex.ralsalio.board;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.text.TextUtils;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.utility.QrUtil;

import java.util.TimerTask;

class ElementLongPressTask extends TimerTask {

    final BoardView boardView;
    final Element element;


    ElementLongPressTask(BoardView boardView, Element element) {
        this.boardView = boardView;
        this.element = element;
    }

    @Override
    public void run() {
        // The timer thread must not touch views, so all the work is posted to the view's UI
        // thread.
        boardView.post(new Runnable() {
            @Override
            public void run() {
        // Only a press with exactly one touch point on an element counts; anything else clears
        // elementTouched.
        if (element != null && boardView.strokeTouchPoints.size() == 1) {
            boardView.selectTouchActive = true;
            // In PHASE_THREE the select flag stays set, but selection and the QR check are
            // skipped.
            if (boardView.gestureState == BoardView.PHASE_THREE) {
                return;
            }

            boardView.strokeMode = BoardView.StrokeMode.StrokeMode_Select;
            boardView.elementTouched = true;
            boardView.selectElement(element);

            Message msg1 = Message.obtain();
            msg1.what = BoardView.REFRESH_ELEMENT;
            boardView.refreshHandler.sendMessage(msg1);

            if (element.getElementType() <= 2) {  //处理二维码
                boardView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decoded text is cached on the element, so later long presses reuse it; a
                        // failed decode caches nothing and is retried next time.
                        if (element.getQrResult() == null) {

                            if (element.getElementData() != null) {
                                Bitmap bitmap = element.getElementData();
                                Matrix actualDrawMatrix = boardView.elementView.getMatrix(element.getId());
                                // The bitmap is redrawn through the element's display matrix, so
                                // the decoder sees it rotated and scaled as on screen.
                                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), actualDrawMatrix, false);
                                String qrResult = QrUtil.decodeQrText(rotateBitmap);
                                if (!TextUtils.isEmpty(qrResult)) {
                                    boardView.elementOperateLayout.setScanQrVisible(true);
                                    element.setQrResult(qrResult);
                                } else {
                                    boardView.elementOperateLayout.setScanQrVisible(false);
                                }
                            }
                        } else {
                            if (element.getQrResult().equals("")) {
                                boardView.elementOperateLayout.setScanQrVisible(false);
                            } else {
                                boardView.elementOperateLayout.setScanQrVisible(true);
                            }
                        }
                        // This runs after either QR branch, even when the element has no bitmap.
                        boardView.boardWriting.currentStroke = null;
                        boardView.boardWriting.invalidate();
                    }
                });
            }
        } else {
            boardView.elementTouched = false;
        }
            }
        });
    }
}
