package com.cyrono.gommix.ad;

/**
 * Listener Class For Confirm Dialog Box Event
 */
public abstract class DialogConfirmListener {
    /**
     * 취소
     */
    protected void onCancel(int requestCode) {};

    /**
     * 백키에의한 닫기
     */
    protected void onClose(int requestCode) {};

    /**
     * 확인
     */
    protected void onOk(int requestCode) {};
}
