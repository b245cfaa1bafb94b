/*
 * Drag-alarm screen. It toggles CRAWLALM on or off and keeps the cached crawl alarm in the same
 * ON/OFF form.
 */
package com.sytetor.anbattery.order;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 拖动报警
 */
public class CrawlActivity extends BaseOrderActivity {
    @Override
    protected int titleRes() {
        return R.string.order_title_crawl;
    }

    @Override
    protected String current(K100B k) {
        return onOff(k.getCrawlAlarm());
    }

    @Override
    protected String order(boolean on) {
        // For example, on gives 'CRAWLALM,ON#'.
        return onOffOrder("CRAWLALM", on);
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setCrawlAlarm(state(on));
    }
}
