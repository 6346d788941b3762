/*
 * Boots the app under Robolectric and follows it from screen to screen. The test grants
 * permissions and binds services before the first activity exists. It then polls the current
 * activity for the next Intent it started: the app's own activities are launched in turn, the
 * account picker gets an answer, and anything else stops the run. The loop ends after a quiet
 * spell or the deadline, and the last activity reached is printed as its visible texts plus the
 * latest toast.
 */
package com.almelio;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's launcher activity under Robolectric. It plays the host's part only:
 * it grants the permissions the manifest asks for, answers the Google account picker with the account given as
 * -Daccount=..., starts each activity of the app that the app starts, and prints the screen it reaches.
 * Run with: mvn test -Dtest=AppStart -Daccount=someone@example.com
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The GET_PERMISSIONS flag is what fills requestedPermissions; without it that array is
        // null.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Binders are registered before the first activity exists, so a bindService call made in
        // its onCreate already finds one.
        bindServices(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // The deadline is start.seconds after now, defaulting to 60, which gives 60 000 ms.
        // quietSince moves forward with every Intent the app starts.
        long quietSince = System.currentTimeMillis(), end = quietSince + Long.getLong("start.seconds", 60) * 1000;
        // The loop stops at the deadline or once 8 s pass without a new start. With the default
        // deadline, an app that keeps starting screens can run for the full 60 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 8000) {
            // Runs everything posted to the main thread so far, including network callbacks that
            // Retrofit hands to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads, such as network calls, time to finish between
            // passes.
            Thread.sleep(100);
            // The shadow is taken again on every pass because the current activity changes after
            // each launch.
            ShadowActivity screen = shadowOf(activity);
            Intent next = screen.getNextStartedActivity();
            if (next == null)
                continue;
            quietSince = System.currentTimeMillis();
            // An Intent for a component in the app's own package replaces the current activity;
            // the previous one stays as it was and is no longer polled.
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                activity = launch(next);
            } else if ("com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(next.getAction())) {
                String account = System.getProperty("account", "someone@example.com");
                System.out.println("[host] account picker answered with " + account);
                // Delivers onActivityResult to the activity that asked, with the account name and
                // type under AccountManager's keys, as the real picker would.
                screen.receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
            } else {
                // Anything else, such as another app's screen, ends the loop; what gets printed is
                // the screen that started it.
                System.out.println("[host] the app leaves for " + next);
                break;
            }
        }
        // Prints the last activity launched, even if it is finishing.
        print(activity);
    }

    /** The system binds the app's services on request: Robolectric needs each service's binder beforehand. */
    private static void bindServices(Application app) throws Exception {
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
            // Only services whose first public constructor takes no arguments are built;
            // Robolectric cannot construct the others here.
            if (type.getConstructors()[0].getParameterCount() > 0)
                continue;
            Intent intent = new Intent().setClassName(app, service.name);
            // create() runs the service's onCreate, and then its binder is requested with the same
            // Intent the app would bind with.
            IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
            // A service that returns a null binder registers nothing.
            if (binder != null)
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.name), binder);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("[host] starting " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so its first
        // screen is drawn.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        // isFinishing marks an activity that has called finish and is leaving.
        System.out.println("[screen] " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped as a whole.
        if (!view.isShown())
            return;
        // Empty texts are left out, so only labels carrying content appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("[text] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
