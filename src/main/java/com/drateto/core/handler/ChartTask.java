/*
 * Scheduled task that loads one-day chart bars for a quote through ChartRequest; TaskScheduler
 * repeats it after each run.
 */
package com.drateto.core.handler;

import com.drateto.core.QuoteItem;
import com.drateto.core.request.ChartRequest;
import com.drateto.core.response.ResponseCallback;

public class ChartTask extends TaskScheduler.ScheduledTask {
    private final QuoteItem quote;

    private final ResponseCallback callback;

    public ChartTask(QuoteItem quote, ResponseCallback callback) {
        // The name is "task-" plus the quote id, and tasks compare by name, so addTask ignores a
        // second ChartTask for the same id.
        super(TaskScheduler.INSTANCE.taskTag(quote.id));
        this.quote = quote;
        this.callback = callback;
    }

    @Override
    public void execute() {
        new ChartRequest().loadQuoteBars(this.quote, "ChartTypeOneDay", this.callback, true);
    }
}
