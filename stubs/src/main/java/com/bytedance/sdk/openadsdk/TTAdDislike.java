// Stand-in for com.bytedance.sdk.openadsdk.TTAdDislike (Pangle ad service): the "not interested" choice on an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
