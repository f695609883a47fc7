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
import android.view.ViewGroup;
import android.widget.EditText;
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
            ActivityController<? extends Activity> child = tabChild(top().get());
            if (child != null) {
                child.pause().stop();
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

    /** The activity of the shown tab when the top activity is a TabActivity, else null. */
    public Activity tab() {
        ActivityController<? extends Activity> child = current() == null ? null : tabChild(current());
        return child == null ? null : child.get();
    }

    private ActivityController<? extends Activity> tabChild(Activity host) {
        Map<String, ActivityController<? extends Activity>> children = tabs.get(host);
        return children == null ? null : children.get(shownTab.get(host));
    }

    /**
     * Robolectric's TabHost starts no tab activity: as LocalActivityManager does, the driver starts the current tab's
     * activity (once), pauses the one shown before, and shows its window in the tab content.
     */
    @SuppressWarnings("unchecked")
    private void showTab(Activity host) {
        TabHost tabHost = ((TabActivity) host).getTabHost();
        String tag = tabHost.getCurrentTabTag();
        if (tag == null || tag.equals(shownTab.get(host))) {
            return;
        }
        ActivityController<? extends Activity> old = tabChild(host);
        if (old != null) {
            old.pause();
            old.get().getWindow().getDecorView().setVisibility(View.GONE);
        }
        Map<String, ActivityController<? extends Activity>> children = tabs.computeIfAbsent(host, k -> new HashMap<>());
        ActivityController<? extends Activity> child = children.get(tag);
        shownTab.put(host, tag);
        if (child == null) {
            Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            try {
                child = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().start().postCreate(null);
            } catch (RuntimeException | ClassNotFoundException e) { // the other tabs still work; this one stays empty
                System.out.println("tab " + tag + " failed to start:");
                e.printStackTrace(System.out);
                return;
            }
            children.put(tag, child);
            ((ViewGroup) host.findViewById(android.R.id.tabcontent)).addView(child.get().getWindow().getDecorView());
        }
        child.resume();
        child.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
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
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(c.get()).getNextStartedActivityForResult()) != null) {
                forResult.put(r.intent, new Object[] {c.get(), r.requestCode});
            }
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
                ActivityController<? extends Activity> tab = tabChild(c.get());
                if (wasTop) {
                    if (tab != null) {
                        tab.pause().stop();
                    }
                    c.pause().stop();
                }
                if (tabs.containsKey(c.get())) {
                    tabs.remove(c.get()).values().forEach(ActivityController::destroy);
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
                    if (tabChild(top().get()) != null) {
                        tabChild(top().get()).start().resume();
                    }
                }
            }
        }
        if (current() instanceof TabActivity) {
            showTab(current());
        }
    }

    /** Registers a user on the stand-in from another phone, then signs in with it through the app's own screens. */
    public long signIn(String mobile, String password) {
        OtherUser user = OtherUser.register(mobile, password, "用户" + mobile.substring(7));
        user.sfs.disconnect();
        logIn(mobile, password);
        return user.meetid;
    }

    /** Signs in with a user the stand-in knows, from the app's start through its own screens. */
    public void logIn(String mobile, String password) {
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
