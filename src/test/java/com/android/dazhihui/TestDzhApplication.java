package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.dazhihui.cache.CacheManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.push.NewsRequest;
import com.android.dazhihui.service.DzhService;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.util.AppPreferences;

import org.robolectric.Robolectric;

import stubs.quote.StrategyServer;

/**
 * Robolectric runs this in place of the manifest's DzhApplication (its name with the Test
 * prefix), to bind services as Android does: unbinding a connection that is not bound throws
 * IllegalArgumentException, and binding DzhService hands over the binder the service returns.
 * Robolectric keeps the app's classes, and so its singletons, from one test to the next, where
 * Android would start a new process on a fresh install: onTerminate (called after each test)
 * drops the requests the test left in flight, the run state (its screens), the database, the
 * preferences, the phone and trade logins and the trade server address, so no test sees another's.
 */
public class TestDzhApplication extends DzhApplication {
    static {
        // before any test's first HTTPS: the JVM keeps the trust store it found then
        StrategyServer.trustItHere();
    }

    @Override
    public void onCreate() {
        shadowOf(this).setUnbindServiceShouldThrowIllegalArgument(true);
        Intent intent = new Intent(this, DzhService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DzhService.class),
                Robolectric.buildService(DzhService.class, intent).create().get().onBind(intent));
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        NetworkManager.getInstance().cancelAll();
        // the screens' connection listeners: an earlier test's screens asked again at each later connection
        for (String listeners : new String[]{"connectionListeners", "networkListeners"}) {
            ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(NetworkManager.getInstance(), listeners)).clear();
        }
        AppContext.getInstance().clear();
        DzhDatabase.getInstance().releaseResources();
        forget(DzhDatabase.class);
        forget(AppPreferences.class);
        forget(SelfStockDb.class);
        forget(SelfSelectedStockManager.class);
        // the cache keeps the first test's directory: a later test's lists opened on its files
        forget(CacheManager.class);
        // the news lists' listeners: a list left by an earlier test's screen is never destroyed
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(NewsRequest.class, "listeners")).clear();
        // what a trade login keeps in memory (the accounts offered first at the next login)
        UserSession.tradeAccounts = null;
        TradeUtils.tradeType = 0;
        // a fresh install: no phone login, no session key, no trade server address found yet
        UserSession.userInfo = null;
        TradeManager.getInstance().clear();
        KeyStore.reset();
        forget(AppSession.class);
        forget(TradeDataManager.class);
        AppConfig.getInstance().setTradeServerHost(null);
        AppConfig.getInstance().setTradeServerPort(0);
        // the query lists' display mode a screen switched to (a fresh install lists them as cards)
        AppConfig.getInstance().setViewMode(com.android.dazhihui.ui.screen.ViewMode.ORIGINAL);
        TradeChannel.getInstance().reset();
        forget(TradeChannel.class);
        super.onTerminate();
    }

    /** The next getInstance makes a new one on the next test's application (its own data). */
    private static void forget(Class<?> singleton) {
        try {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
