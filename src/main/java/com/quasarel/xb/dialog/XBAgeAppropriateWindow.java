/*
 * Loads the age-tip config from the server into XBProxyConfig, then shows or removes the floating
 * icon. sendInit() should finish before showHealthTip(): show and close both return at once while
 * JYSL_ISSHOWSDKAGE is 0, which is its default. Any field the server omits falls back to 0 or an
 * empty string. closeHealthTip() posts its work to the main thread, while showHealthTip() touches
 * views on the caller's thread, so it must be called from the UI thread.
 */
package com.quasarel.xb.dialog;

import com.quasarel.proxy.framework.listener.WWTListener;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.util.base.WWTLogUtil;
import com.quasarel.xb.config.XBProxyConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适龄提示配置与悬浮图标的显示、关闭
 * */
public class XBAgeAppropriateWindow  {

	private static XBAgeAppropriateWindow _instance;
	/**
	 * This empty array serves only as the monitor for the double-checked creation above.
	 */
	private static byte[] lock = new byte[0];
	
	public static XBAgeAppropriateWindow getInstance() {
		if (_instance == null) {
			synchronized (lock) {
				if (_instance == null) {
					_instance = new XBAgeAppropriateWindow();
				}
			}
		}
		return _instance;
	}

	public void sendInit(){
		WWTHttpUtil.getAgeAppropriateConfig(new WWTListener.onAgeAppropriateListener() {
			@Override
			public void onFinished(int resultCode, JSONObject datajs) {
				WWTLogUtil.d("sendInit XBAgeAppropriateWindow, jsobj: "+datajs);
				// A resultCode of 1 matches XBProxyConfig.SUCCESS; any other code leaves the
				// previous config in place.
				if (resultCode != 1 || datajs == null || datajs.equals(""))
					return;
				try {
					// Throws if "data" is missing or not an object; the catch below then ignores
					// this config.
					JSONObject jsonObject = datajs.getJSONObject("data");
					if (jsonObject == null || jsonObject.equals("")){
						return;
					}
					// optInt returns 0 for a value that is not numeric, so a malformed flag turns
					// the tip off instead of throwing.
					XBProxyConfig.JYSL_ISSHOWSDKAGE = jsonObject.has("isShowSdkAge")?jsonObject.optInt("isShowSdkAge"):0;
					XBProxyConfig.JYSL_COORDINATE_X = jsonObject.has("coordinate_x")?jsonObject.optInt("coordinate_x"):0;
					XBProxyConfig.JYSL_COORDINATE_Y = jsonObject.has("coordinate_y")?jsonObject.optInt("coordinate_y"):0;
					// An empty string here makes the float view fall back to its bundled drawable,
					// and empty content makes taps on the icon do nothing.
					XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_ICON = jsonObject.has("sdk_age_adaptation_icon")?jsonObject.getString("sdk_age_adaptation_icon"):"";
					XBProxyConfig.JYSL_SDK_AGE_ADAPTATION_CONTENT = jsonObject.has("sdk_age_adaptation_content")?jsonObject.getString("sdk_age_adaptation_content"):"";

				}catch (JSONException e){
					WWTLogUtil.e("sendInit XBAgeAppropriateWindow, bad config: " + e.getMessage());
				}

			}
		});
	}

	public void closeHealthTip(){
		if (XBProxyConfig.JYSL_ISSHOWSDKAGE == 0){
			return;
		}

		WDSdk.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Destroying the view changes the view hierarchy, so it runs on the main thread.
				// Clearing the singleton lets the next show pick up the icon config current at
				// that time.
				AgeAppropriateFloatView.getInstance(WDSdk.getInstance().getActivity()).onDestroy();
			}
		});
	}

	public void showHealthTip(){
		if (XBProxyConfig.JYSL_ISSHOWSDKAGE == 0){
			return;
		}
		WWTLogUtil.d("show XBAgeAppropriateWindow");
		AgeAppropriateFloatView.getInstance(WDSdk.getInstance().getActivity()).show();
	}



}
