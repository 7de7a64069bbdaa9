/*
 * Asks the Google Play In-App Review API to show its review dialog and reports a successful flow
 * to the SDK result callback. googleReview first requests a ReviewInfo, then launches the flow
 * with it. Launching needs an Activity, so the Context passed in must be one, or the casts throw
 * ClassCastException. Only a successful flow reaches WDSdk, as result code 31 with
 * {"isReview":true}. A failed request, a failed flow or a cancelled flow is only logged.
 */
package com.quasarel.xb.platform;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.xb.utils.DcLogUtil;
import com.quasarel.util.base.WWTLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class GoogleReviewPlatform {
    /**
     * 应用内评论
     */
    public void googleReview(Context context) {
        DcLogUtil.d("GoogleReviewPlatform, googleReview state.");
        // Builds a new manager on each call, so nothing is kept from one review request to the
        // next.
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                WWTLogUtil.d("GoogleReviewPlatform, reviewInfo: " + reviewInfo);
                WWTLogUtil.d("GoogleReviewPlatform, googleReview isSuccessful: " + task.isSuccessful() + ", isCanceled: " + task.isCanceled() + ", isComplete: " + task.isComplete() + ", getResult: " + task.getResult());
                // The ReviewInfo from this request goes straight into the launch; launching is the
                // only step that needs the Activity cast.
                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // The flow has finished.
                    DcLogUtil.d("GoogleReviewPlatform, isSuccessful: " + flowTask.isSuccessful() + ", isCanceled: " + flowTask.isCanceled() + ", isComplete: " + flowTask.isComplete() + ", getResult: " + (flowTask.isSuccessful() ? flowTask.getResult() : flowTask.getException()));
                    Activity activity = (Activity) context;
                    // flowTask is already complete here, so these activity-scoped listeners fire
                    // right away with its outcome.
                    flowTask.addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // isReview is set whenever the flow task succeeds; the code has no
                            // other signal about what the user did in the dialog.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("isReview", true);
                            } catch (JSONException e) {
                                // A failed put is only printed, so the callback still fires, in
                                // that case with an empty object.
                                e.printStackTrace();
                            }
                            WDSdk.getInstance().getResultCallback().onResult(31, json);
                            DcLogUtil.d("GoogleReviewPlatform, tasks addOnSuccessListener");
                        }
                    });
                    // Failure and cancellation are only logged, so callers waiting on result code
                    // 31 get no reply in those cases.
                    flowTask.addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            DcLogUtil.d("GoogleReviewPlatform, tasks addOnFailureListener");
                        }
                    });
                    flowTask.addOnCanceledListener(activity, new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            DcLogUtil.d("GoogleReviewPlatform, tasks addOnCanceledListener");
                        }
                    });
                });
            } else {
                // There was some problem.
                WWTLogUtil.e("GoogleReviewPlatform, google review failed. msg: " + task.getException().getMessage());
            }
        });
    }
}
