package org.calvoro.ui.Components;

import android.content.Context;

import org.calvoro.common.ApkUtil;

/**
 * What a share card shows (its thumbnail); needs no Activity, so screens build it in their
 * constructors.
 */
public class ShareDialog {

    private String thumbUrl;

    public ShareDialog(Context context) {
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Mini programs run inside WeChat, so this opens WeChat (when installed).
     */
    public static void launchMiniProgram(Context context, String miniProgramId) {
        ApkUtil.openPackage(context, "com.tencent.mm");
    }
}
