/*
 * Builds a dialog with a title and one tappable row per option, each row showing a label on the
 * left and a check icon on the right, and keeps only the tapped row selected after each click.
 * Options arrive as value/label pairs through parseOptions and the header through setHeaderText,
 * and both must be set before onExtraViewsBound builds the rows. Selection state lives in parallel
 * structures indexed by row (checked, selectedValues, checkIcons, labelViews), which the click
 * listener rewrites together. getSelectedValue then reads the chosen value back from
 * selectedValues.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of options shown with a check icon per row. Options must be parsed before
 * onExtraViewsBound runs, because the rows are built from values and labels there.
 */
public class DividendChoiceDialog extends ConfirmDialog {
    /**
     * values and labels are parallel lists filled by parseOptions; row i shows labels.get(i) and
     * yields values.get(i) when chosen.
     */
    private ArrayList<String> values = new ArrayList<String>();
    private ArrayList<String> labels = new ArrayList<String>();
    private boolean[] checked;
    /**
     * Per-row slot holding values.get(i) for the selected row and "-1" for the others; it is
     * created only in onExtraViewsBound.
     */
    private String[] selectedValues;
    private String title;
    /**
     * checkIcons and labelViews are indexed like labels, so index i addresses the same row in
     * every list.
     */
    private ArrayList<ImageView> checkIcons = new ArrayList<ImageView>();
    private ArrayList<TextView> labelViews = new ArrayList<TextView>();

    private TextView titleView;
    private LinearLayout checkLayout;
    /**
     * Compared against labels, not values, to preselect rows when the dialog binds.
     */
    private String defaultValue;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.basedialog_dividend, null);
    }

    /** Each option is "value,label". */
    public void parseOptions(List<String> options) {
        for (int i = 0; i < options.size(); ++i) {
            // The text before the first comma becomes the value and the next piece the label, so
            // "1,Cash" gives value "1" and label "Cash"; an option with no comma has no temp[1]
            // and throws ArrayIndexOutOfBoundsException. Each call appends, so parsing twice
            // duplicates the rows.
            String temp[] = options.get(i).split(",");
            values.add(temp[0]);
            labels.add(temp[1]);
        }
    }

    /**
     * Unselected slots hold "-1", so this returns the one chosen value, or "" if none is chosen.
     * If onExtraViewsBound returned early, selectedValues is null and this throws.
     */
    public String getSelectedValue() {
        String ret = "";
        // If more than one slot were set, the later row would win, since ret is overwritten on
        // each hit.
        for (int i = 0; i < selectedValues.length; ++i) {
            if (!selectedValues[i].equals("-1"))
                ret = selectedValues[i];
        }
        return ret;
    }


    public void setHeaderText(String title) {
        this.title = title;
    }

    @Override
    public void onExtraViewsBound(View mView) {
        titleView = (TextView) mView.findViewById(R.id.title_info);
        titleView.setText(title);

        checkLayout = (LinearLayout) mView.findViewById(R.id.checkviewLL);

        // Rows use the current activity as context; with no activity, or one that is finishing, no
        // rows are built and checked and selectedValues stay null.
        Activity mActivity = AppContext.getInstance().getCurrentActivity();
        if (mActivity != null && !mActivity.isFinishing()) {
            if (values == null || values.size() <= 0 || labels == null || labels.size() <= 0) {
                return;
            }
            // count comes from labels, so values must be at least as long for values.get(i) to
            // succeed.
            int count = labels.size();
            checked = new boolean[count];

            selectedValues = new String[count];

            for (int i = 0; i < count; i++) {
                checked[i] = false;
                selectedValues[i] = "-1";

                RelativeLayout item = new RelativeLayout(mActivity);
                RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                item.setLayoutParams(itemParam);
                item.setPadding(10, 0, 10, 0);

                RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView tvLabel = new TextView(mActivity);
                tvLabel.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
                tvLabel.setText(labels.get(i));
                tvLabel.setTextColor(Color.BLACK);
                labelParam.addRule(RelativeLayout.CENTER_VERTICAL);
                tvLabel.setLayoutParams(labelParam);
                tvLabel.setPadding(10, 0, 10, 0);
                labelViews.add(tvLabel);
                item.addView(tvLabel, labelParam);

                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ImageView cIcon = new ImageView(mActivity);
                cIcon.setScaleX(0.5f);
                cIcon.setScaleY(0.5f);
                cIcon.setImageDrawable(getResources().getDrawable(R.drawable.quan_nor));
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cIcon.setLayoutParams(imageParam);
                checkIcons.add(cIcon);
                item.addView(cIcon, imageParam);
                // The row index doubles as the view id so itemClickListener can map a tap back to
                // its position in the parallel lists.
                item.setId(i);
                item.setOnClickListener(itemClickListener);
                checkLayout.addView(item);
            }
            // Every label equal to defaultValue is marked, so duplicate labels can leave several
            // rows selected until the first click.
            if (TextUtils.isEmpty(defaultValue)) return;
            for (int i = 0; i < count; ++i) {
                if (labels.get(i).equals(defaultValue)) {
                    checked[i] = true;
                    selectedValues[i] = values.get(i);
                    checkIcons.get(i).setImageDrawable(getResources().getDrawable(R.drawable.quan_sel));
                    labelViews.get(i).setTextColor(0xff5893fb);
                }
            }
        }

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The tapped row is marked first and the loop then resets every other row, so only the
            // tapped row's slot keeps a value.
            checked[id] = true;
            checkIcons.get(id).setImageDrawable(getResources().getDrawable(R.drawable.quan_sel));
            labelViews.get(id).setTextColor(0xff5893fb);
            selectedValues[id] = values.get(id);
            for (int i = 0; i < labels.size(); ++i) {
                if (i != id) {
                    checked[i] = false;
                    checkIcons.get(i).setImageDrawable(getResources().getDrawable(R.drawable.quan_nor));
                    labelViews.get(i).setTextColor(Color.BLACK);
                    selectedValues[i] = "-1";
                }
            }
        }
    };

}
