/*
 * Shows one 50dp tip icon over the current activity and opens a message dialog when the icon is
 * tapped. The singleton builds its view once and takes its icon from the config URL, or from a
 * bundled drawable when no URL is set. show() attaches the icon to the first child of the
 * activity's content frame at the configured offset, and hide() detaches it from that same parent.
 * A static flag keeps both calls idempotent, and onDestroy() hides the icon and drops the
 * singleton so the next getInstance() builds a fresh view from the current config.
 */
package com.quasarel.xb.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quasarel.proxy.framework.util.CommonUtils;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.util.base.ResourcesUtil;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.dialog.view.NetImageView;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgeAppropriateFloatView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set only after a successful addView and cleared after removal, so repeated show or hide
     * calls are no-ops.
     */
    private static final AtomicBoolean IS_SHOW = new AtomicBoolean();

    private final NetImageView imageView;

    /**
     * Kept so that hide() removes the icon from the parent it was added to, even if the activity
     * has changed since.
     */
    private ViewGroup contentView = null;

    private int defaultResourceId;

    /**
     * The Context passed on the first call is the one kept; later calls with another Context get
     * the same view.
     */
    private static AgeAppropriateFloatView instance;

    private Context mContext;

    public static AgeAppropriateFloatView getInstance(Context context) {
        if (instance == null) {
            synchronized (AgeAppropriateFloatView.class) {
                if (instance == null) {
                    instance = new AgeAppropriateFloatView(context);
                }
            }
        }
        return instance;
    }

    /**
     * The icon is chosen once here, so a URL that arrives later takes effect only after
     * onDestroy() clears the singleton.
     */
    public AgeAppropriateFloatView(Context context) {
        super(context);
        this.mContext = context;
        defaultResourceId = ResourcesUtil.getDrawableId(context,"dcsdk_health_tips");
        imageView = new NetImageView(context,null);
        imageView.setOnClickListener(this);

        if (!TextUtils.isEmpty(XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_ICON)){
                imageView.setImageUrl(XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_ICON);
        }else {
            imageView.setImageResource(defaultResourceId);
        }
    }

    public void show() {

        if (IS_SHOW.get()) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);

        // Fails with a ClassCastException or NullPointerException if the content frame has no
        // child or its first child is not a ViewGroup.
        contentView = (ViewGroup) ((ViewGroup) WDSdk.getInstance().getActivity().findViewById(android.R.id.content)).getChildAt(0);

        // The MATCH_PARENT size is replaced below by a fixed 50dp, and the alignment rules apply
        // only if the parent is a RelativeLayout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);


        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);

        layoutParams.width = CommonUtils.dip2px(mContext,50);
        layoutParams.height = CommonUtils.dip2px(mContext,50);
        // The server gives these offsets in raw pixels, and they are 0 when the config omitted
        // them.
        imageView.setY(XBProxyConfig.JYSL_COORDINATE_Y);
        imageView.setX(XBProxyConfig.JYSL_COORDINATE_X);
        contentView.addView(imageView,layoutParams);

        IS_SHOW.set(true);
    }

    public void hide() {
        if (!IS_SHOW.get()) {
            return;
        }

        if (contentView != null) {
            contentView.removeView(imageView);
        }

        IS_SHOW.set(false);
    }

    @Override
    public void onClick(View v) {
        // With no message configured, the icon still shows but a tap does nothing.
        if(XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_CONTENT == null
                || XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_CONTENT.equals("")){
            return;
        }

        // Taps are blocked until the dialog's button re-enables them, so repeated taps cannot
        // stack dialogs.
        v.setClickable(false);

        DcLimitsTipsDailog.initTipsDialog(WDSdk.getInstance().getActivity());
        DcLimitsTipsDailog.replaceResource(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_kind_tips"),ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_sure"));
        DcLimitsTipsDailog.setMessage(XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_CONTENT);
        DcLimitsTipsDailog.setDialogListener(new DcLimitsTipsDailog.TipsDialogListener() {
            @Override
            public void onclick() {
                DcLimitsTipsDailog.closeTipsDialog();
                v.setClickable(true);
            }
        });
        DcLimitsTipsDailog.showTipsDialog();
    }

    /**
     * Any exception from hide() is logged and the singleton is still cleared, so a later show
     * starts from a new view.
     */
    public void onDestroy() {
        try {
            if(imageView != null){
                hide();
                instance = null;
            }

        }catch (Exception e){
            e.printStackTrace();
            instance =null;
        }

    }

}
