/*
 * Checks that AppMigrationScreensParamsInteractor fetches params at most once per refresh period
 * and serves the stored ones between fetches. It also checks that a fetch that throws leaves the
 * stored params in place and is tried again at the next refresh. The loader lambda counts its
 * calls and can be switched offline, and a settable clock replaces the interactor's time. The test
 * therefore decides both when a refresh is due and whether it succeeds.
 */
package com.melnerel.books.interactors;

import android.text.format.DateUtils;

import com.melnerel.books.App;
import com.melnerel.books.api.AppMigrationScreensParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppMigrationScreensParamsInteractorTest {
    @After
    public void tearDown() {
        // Undoes the IO scheduler override so later tests get the normal schedulers back.
        RxJavaPlugins.reset();
    }

    @Test
    public void paramsAreFetchedOnceADayAndAFailedFetchKeepsTheStoredOnesAndIsRetried() {
        // Trampoline runs IO work on the calling thread, so each refresh's fetch is done before
        // refreshParams returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        AppMigrationScreensParams served = new AppMigrationScreensParams();
        served.showPopup = true;
        served.version = 2;
        // One-element arrays let the lambda change and read these values, since captured locals
        // must be effectively final.
        int[] fetches = {0};
        boolean[] offline = {false};
        AppMigrationScreensParamsInteractor interactor = new AppMigrationScreensParamsInteractor(
                ((App) RuntimeEnvironment.getApplication()).getUserSettings(), () -> {
                    fetches[0]++;
                    if (offline[0]) {
                        throw new IOException("offline");
                    }
                    return served;
                });
        // Also a one-element array, so the clock lambda sees each later step of now.
        long[] now = {100 * DateUtils.DAY_IN_MILLIS};
        interactor.clock = () -> now[0];
        interactor.setRefreshParamsPeriodInMilliseconds(DateUtils.DAY_IN_MILLIS);

        interactor.refreshParams();
        // The first refresh reads the stored params, which have no popup yet, before the fetch
        // result is kept.
        assertFalse("read before the fetch", interactor.getCachedParams().showPopup);
        now[0] += DateUtils.DAY_IN_MILLIS - 1;
        interactor.refreshParams();
        // One millisecond short of a day after the first fetch, no second fetch happens.
        assertEquals(1, fetches[0]);
        assertTrue(interactor.getCachedParams().showPopup);

        offline[0] = true;
        // Now at 101 days + 1 ms, one day and 1 ms after the first fetch at 100 days, so a refresh
        // is due.
        now[0] += 2;
        interactor.refreshParams();
        interactor.refreshParams();
        // Both refreshes fetch (1 + 2 = 3): a fetch that throws does not start a new period.
        assertEquals("a failed fetch is retried at the next refresh", 3, fetches[0]);
        // The params from the last good fetch (showPopup true, version 2) are still served.
        assertTrue(interactor.getCachedParams().showPopup);
        assertEquals(2, interactor.getCachedParams().version);
    }
}
