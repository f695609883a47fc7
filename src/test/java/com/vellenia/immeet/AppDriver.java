package com.vellenia.immeet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.UpdateManager;
import com.vellenia.immeet.core.IMTCore;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sfs2x.client.SmartFox;
import standin.StandInServer;

/**
 * Plays the device for the tests and the launcher: the stand-in server runs, activities and services that the app
 * starts are started, alarms fire as the clock moves, results go back to their callers, and screens can be saved.
 */
public class AppDriver {
    private static StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Object[]> callers = new HashMap<>();
    /** The screens of each TabActivity's tabs, by tag, and the one shown: what its LocalActivityManager would host. */
    private final Map<Activity, Map<String, ActivityController<? extends Activity>>> tabs = new HashMap<>();
    private final Map<Activity, String> shownTab = new HashMap<>();
    public boolean verbose;

    public static void startServer() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public AppDriver() {
        startServer();
        ShadowAlarmManager.setAutoSchedule(true);
        resetApp();
    }

    /** The app's singletons outlive a test inside one sandbox: a new test starts the app as a new process would. */
    private static void resetApp() {
        try {
            Field client = IMTCore.class.getDeclaredField("sfsClient");
            client.setAccessible(true);
            if (client.get(null) != null) {
                ((SmartFox) client.get(null)).disconnect();
            }
            Object[][] singletons = {{IMTCore.class, "sfsClient"}, {IMTCoreManager.class, "coreManager"}, {BaseApplication.class, "daoSession"},
                    {DBHelper.class, "mInstance"}, {FriendsCache.class, "instance"}, {AppContext.class, "appContext"},
                    {AppManager.class, "instance"}, {UpdateManager.class, "instance"}};
            for (Object[] s : singletons) {
                Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls), null, 0);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent, Activity caller, int requestCode) {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> tab = tab(top().get());
            if (tab != null) {
                tab.pause().stop();
            }
            top().pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        if (caller != null) {
            callers.put(controller, new Object[] {caller, requestCode});
        }
        if (verbose) {
            System.out.println("opened " + cls.getName());
        }
        return controller.get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top of the stack. */
    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** The screen shown: the current tab's activity when the top is a TabActivity, else the top. */
    public Activity currentScreen() {
        ActivityController<? extends Activity> tab = stack.isEmpty() ? null : tab(top().get());
        return tab != null ? tab.get() : current();
    }

    private ActivityController<? extends Activity> tab(Activity activity) {
        Map<String, ActivityController<? extends Activity>> hosted = tabs.get(activity);
        return hosted == null ? null : hosted.get(shownTab.get(activity));
    }

    /** Starts the current tab's activity inside the top TabActivity, as TabHost does, pausing the tab it replaces. */
    @SuppressWarnings("unchecked")
    private void hostTab() throws ClassNotFoundException {
        if (stack.isEmpty() || !(top().get() instanceof TabActivity)) {
            return;
        }
        TabActivity activity = (TabActivity) top().get();
        TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getCurrentTabSpec();
        if (spec == null || spec.getTag().equals(shownTab.get(activity))) {
            return;
        }
        Map<String, ActivityController<? extends Activity>> hosted = tabs.computeIfAbsent(activity, a -> new HashMap<>());
        ActivityController<? extends Activity> old = tab(activity);
        if (old != null) {
            old.pause().stop();
            old.get().getWindow().getDecorView().setVisibility(View.GONE);
        }
        shownTab.put(activity, spec.getTag());
        ActivityController<? extends Activity> controller = hosted.get(spec.getTag());
        if (controller == null) {
            Intent intent = shadowOf(spec).getContentAsIntent();
            controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            controller.create().start().postCreate(null).resume();
            hosted.put(spec.getTag(), controller);
            ((FrameLayout) activity.findViewById(android.R.id.tabcontent)).addView(controller.get().getWindow().getDecorView());
        } else {
            controller.start().resume();
            controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        if (verbose) {
            System.out.println("tab " + spec.getTag() + ": " + controller.get().getClass().getName());
        }
    }

    /** Runs the main looper and the device for about ms of real time, time passing 5 times faster. */
    public void run(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the app until the condition holds; false when ms of real time passed first. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void step() {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        Map<Intent, Object[]> forResult = new HashMap<>();
        ShadowActivity.IntentForResult r; // Robolectric keeps one list for all activities: the screen shown asked
        while (!stack.isEmpty() && (r = shadowOf(currentScreen()).getNextStartedActivityForResult()) != null) {
            forResult.put(r.intent, new Object[] {currentScreen(), r.requestCode});
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                if (verbose) {
                    System.out.println("no activity of this app for " + intent);
                }
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Object[] caller = forResult.get(intent);
                start(cls, intent, caller == null ? null : (Activity) caller[0], caller == null ? 0 : (Integer) caller[1]);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> tab = tab(c.get());
                if (wasTop) {
                    if (tab != null) {
                        tab.pause().stop();
                    }
                    c.pause().stop();
                }
                if (tabs.containsKey(c.get())) {
                    for (ActivityController<? extends Activity> hosted : tabs.remove(c.get()).values()) {
                        hosted.destroy();
                    }
                }
                c.destroy();
                stack.remove(i);
                Object[] caller = callers.remove(c);
                if (caller != null) {
                    ShadowActivity child = shadowOf(c.get());
                    shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1], child.getResultCode(), child.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    top().start().resume();
                    ActivityController<? extends Activity> under = tab(top().get());
                    if (under != null) {
                        under.start().resume();
                    }
                }
            }
        }
        try {
            hostTab();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a user on the stand-in from another phone, then signs in with it through the app's own screens. */
    public long signIn(String mobile, String password) {
        OtherUser user = OtherUser.register(mobile, password, "用户" + mobile.substring(7));
        user.sfs.disconnect();
        launch(AppStart.class);
        waitFor(() -> current() instanceof EntranceActivity, 20000);
        current().findViewById(R.id.btn_login).performClick();
        waitFor(() -> current() instanceof LoginActivity, 5000);
        ((EditText) current().findViewById(R.id.edit_account)).setText(mobile);
        ((EditText) current().findViewById(R.id.edit_password)).setText(password);
        current().findViewById(R.id.btn_ok).performClick();
        if (!waitFor(() -> current() instanceof MainActivity, 20000)) {
            throw new AssertionError("not signed in: " + current());
        }
        return user.meetid;
    }

    /** Saves the top screen as target/screens/name.png. */
    public File screenshot(String name) {
        View root = current().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
