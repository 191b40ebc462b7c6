/*
 * Lets the user pick a start and an end date and returns them to the calling screen. init sets the
 * layout, finds the views, binds one shared click listener and then prefills both fields from the
 * intent. Tapping a date field opens a picker that writes its choice back into that field; another
 * control swaps the two fields. Search checks that both dates are present and in order, then
 * finishes with result code 1 and both dates as extras. The top view and the empty area close the
 * screen without a result.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.Calendar;

public class HistoryDateSelecteActivity extends DelegateBaseActivity {
   /**
    * Shared by both pickers and created in loadIntentDates. It keeps the last parsed date between
    * clicks. A field whose text splits into fewer than three parts opens the picker on whatever
    * date was parsed before, or on the current time if nothing has been parsed yet.
    */
   private Calendar calendar;
   View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // One listener serves every clickable view and chooses the action by view id.
         int viewId = view.getId();
         if(viewId == R.id.top_view) {
            HistoryDateSelecteActivity.this.finish();
         } else if(viewId == R.id.et_startDate) {
            BirthdayPickerPopup picker = new BirthdayPickerPopup(HistoryDateSelecteActivity.this);
            picker.setTipText("起始时间");
            String current = HistoryDateSelecteActivity.this.startDateView.getText().toString();
            if(!TextUtils.isEmpty(current)) {
               String[] parts = current.split("-");
               if(parts.length >= 3) {
                  // Calendar months are zero-based, so the month part is lowered by one before
                  // set.
                  HistoryDateSelecteActivity.this.calendar.set(DataUtils.parseIntSafe(parts[0]), DataUtils.parseIntSafe(parts[1]) - 1, DataUtils.parseIntSafe(parts[2]));
               }

               // The picker is seeded only when the field has text. An empty field skips
               // setSelectedDate entirely.
               picker.setSelectedDate(HistoryDateSelecteActivity.this.calendar);
            }

            // The chosen date string is written straight into the start field. The search step
            // later splits that text on dashes.
            picker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
               @Override
               public void onDateSelected(String date) {
                  HistoryDateSelecteActivity.this.startDateView.setText(date);
               }
            });
            picker.showAt(HistoryDateSelecteActivity.this.startDateView);
         } else if(viewId == R.id.et_endDate) {
            BirthdayPickerPopup picker = new BirthdayPickerPopup(HistoryDateSelecteActivity.this);
            picker.setTipText("结束时间");
            // Mirrors the start-date branch but reads and writes the end field, using the same
            // shared calendar.
            String current = HistoryDateSelecteActivity.this.endDateView.getText().toString();
            if(!TextUtils.isEmpty(current)) {
               String[] parts = current.split("-");
               if(parts.length >= 3) {
                  HistoryDateSelecteActivity.this.calendar.set(DataUtils.parseIntSafe(parts[0]), DataUtils.parseIntSafe(parts[1]) - 1, DataUtils.parseIntSafe(parts[2]));
               }

               picker.setSelectedDate(HistoryDateSelecteActivity.this.calendar);
            }

            picker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
               @Override
               public void onDateSelected(String date) {
                  HistoryDateSelecteActivity.this.endDateView.setText(date);
               }
            });
            picker.showAt(HistoryDateSelecteActivity.this.endDateView);
         } else if(viewId == R.id.img_change) {
            String startDate = Functions.normalizeText(HistoryDateSelecteActivity.this.startDateView.getText().toString());
            String endDate = Functions.normalizeText(HistoryDateSelecteActivity.this.endDateView.getText().toString());
            // Swaps the two fields when either one holds text, writing back the normalized
            // strings. When both are empty there is nothing to exchange.
            if(!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
               HistoryDateSelecteActivity.this.startDateView.setText(endDate);
               HistoryDateSelecteActivity.this.endDateView.setText(startDate);
            }
         } else if(viewId == R.id.tv_search) {
            String startDate = Functions.normalizeText(HistoryDateSelecteActivity.this.startDateView.getText().toString());
            String endDate = Functions.normalizeText(HistoryDateSelecteActivity.this.endDateView.getText().toString());
            // Both dates are required. The ordering check runs only when both are present.
            if(!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
               // The keys are compared as strings. With four-digit years every key has eight
               // digits, so string order matches date order and equal dates pass.
               if(HistoryDateSelecteActivity.this.toDateKey(startDate).compareTo(HistoryDateSelecteActivity.this.toDateKey(endDate)) > 0) {
                  HistoryDateSelecteActivity.this.promptTrade("　　起始日期不能比结束日期晚。");
                  return;
               }

               Intent intent = new Intent();
               Bundle result = new Bundle();
               result.putString("startdate", startDate);
               result.putString("enddate", endDate);
               intent.putExtras(result);
               // The caller receives result code 1 with the normalized strings under startdate and
               // enddate, not the raw field text.
               HistoryDateSelecteActivity.this.setResult(1, intent);
               HistoryDateSelecteActivity.this.finish();
            } else {
               HistoryDateSelecteActivity.this.promptTrade("起始时间或者结束时间不能为空");
            }
         } else if(viewId == R.id.linear_empty) {
            HistoryDateSelecteActivity.this.finish();
         }

      }
   };
   private LinearLayout emptyLayout;
   private EditText endDateView;
   private TextView searchView;
   private EditText startDateView;
   private View topView;

   private void bindClickListeners() {
      this.topView.setOnClickListener(this.clickListener);
      this.startDateView.setOnClickListener(this.clickListener);
      this.endDateView.setOnClickListener(this.clickListener);
      this.searchView.setOnClickListener(this.clickListener);
      this.emptyLayout.setOnClickListener(this.clickListener);
      this.findViewById(R.id.img_change).setOnClickListener(this.clickListener);
   }

   private void findViews() {
      this.topView = this.findViewById(R.id.top_view);
      this.startDateView = (EditText)this.findViewById(R.id.et_startDate);
      this.endDateView = (EditText)this.findViewById(R.id.et_endDate);
      // This view is not kept in a field. bindClickListeners looks it up again to register it
      // with clickListener.
      ImageView changeView = (ImageView)this.findViewById(R.id.img_change);
      this.searchView = (TextView)this.findViewById(R.id.tv_search);
      this.emptyLayout = (LinearLayout)this.findViewById(R.id.linear_empty);
   }

   /**
    * Prefills the fields from the parm_sDate and parm_eDate extras and creates the shared
    * calendar. It runs last in init, after the listeners are bound.
    */
   private void loadIntentDates() {
      Intent intent = this.getIntent();
      if(intent != null) {
         this.startDateView.setText(intent.getStringExtra("parm_sDate"));
         this.endDateView.setText(intent.getStringExtra("parm_eDate"));
      }

      this.calendar = Calendar.getInstance();
   }

   // Turns a "year-month-day" date into a yyyyMMdd key for comparison.
   private String toDateKey(String date) {
      // Expects at least three dash-separated parts. The key is year*10000 + month*100 + day, so
      // month 3 and day 7 add 307. Single-digit months and days therefore still fill fixed
      // positions.
      String[] parts = date.split("-");
      int year = Functions.parseInt(parts[0]);
      int month = Functions.parseInt(parts[1]);
      return String.valueOf(Functions.parseInt(parts[2]) + (year * 10000 + month * 100));
   }

   @Override
   protected void init(Bundle bundle) {
      super.init(bundle);
      // The layout must be set before findViews, and views must be found before bindClickListeners
      // registers the listener on them.
      this.setContentView(R.layout.history_date_select_activity);
      this.findViews();
      this.bindClickListeners();
      this.loadIntentDates();
   }
}
