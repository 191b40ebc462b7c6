/*
 * Holds four drawable resource IDs, user_lead1 to user_lead4, as a constant array in that order.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.R;

public interface UserLeadImages {
   Integer[] leadImageIds = new Integer[]{Integer.valueOf(R.drawable.user_lead1), Integer.valueOf(R.drawable.user_lead2), Integer.valueOf(R.drawable.user_lead3), Integer.valueOf(R.drawable.user_lead4)};
}
