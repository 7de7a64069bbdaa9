package com.quasarel.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens. Keeps the open ones, newest last, so they can be closed together.
 */
public class WWTBaseDialog extends Dialog {
    private static final List<WWTBaseDialog> openDialogs = new ArrayList<>();

    public WWTBaseDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOwnerActivity(activity);
    }

    /** The newest open SDK screen, or null. */
    public static WWTBaseDialog getCurrentDialog() {
        return openDialogs.isEmpty() ? null : openDialogs.get(openDialogs.size() - 1);
    }

    public static void closeAllActivity() {
        for (WWTBaseDialog dialog : new ArrayList<>(openDialogs)) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        openDialogs.remove(this);
        openDialogs.add(this);
        super.show();
    }

    @Override
    public void dismiss() {
        openDialogs.remove(this);
        super.dismiss();
    }

    /** Content: a column of Buttons given as label, tag pairs; every click goes to listener. */
    protected void setButtons(View.OnClickListener listener, String... labelTagPairs) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i + 1 < labelTagPairs.length; i += 2) {
            Button button = new Button(getContext());
            button.setText(labelTagPairs[i]);
            button.setTag(labelTagPairs[i + 1]);
            button.setOnClickListener(listener);
            column.addView(button);
        }
        setContentView(column);
    }
}
