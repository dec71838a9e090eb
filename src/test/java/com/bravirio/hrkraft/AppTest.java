package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import backend.HrBackend;

import dalvik.system.CloseGuard;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as a user would, against the backend stand-in: each test starts from fresh seed
 * data. AsyncTasks run one after another on a real thread, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Runs the app's AsyncTasks one after another, as a device does, counting those started and not done. */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    static final AtomicInteger started = new AtomicInteger(), running = new AtomicInteger();
    static final Executor background = new Executor() {
        @Override
        public void execute(final Runnable task) {
            started.incrementAndGet();
            running.incrementAndGet();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        running.decrementAndGet();
                    }
                }
            });
        }
    };

    /** The screens a test opened, closed after it as a user leaving them would. */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        HrBackend.start();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // the app leaves many cursors open: keep the log readable
        CloseGuard.setEnabled(false);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    /** Runs the main thread until no AsyncTask is left and nothing is due on it. */
    static void settle() {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // a task posts its result before it counts as done
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the app is still busy");
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the activity that the given one started last, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        settle();
        return controller.get();
    }

    /** Taps the home grid's tile at a position, as a finger would. */
    static void tapTile(Home2Screen home, int position) {
        RecyclerView grid = home.mRecyclerView;
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Holds back the app's AsyncTasks started from now on until the returned latch counts down. */
    static CountDownLatch holdTasks() {
        final CountDownLatch hold = new CountDownLatch(1);
        worker.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    /** Stops the backend stand-in, as an outage would; the next test's start() brings it back. */
    static void stopBackend() {
        ((HttpServer) System.getProperties().get("hrbackend.server")).stop(0);
    }

    /** Has the stand-in answer every call under a path with this status and body. */
    static void answer(String path, final int code, String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = (HttpServer) System.getProperties().get("hrbackend.server");
        server.removeContext(path);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** The connections open on the app's database. */
    static int openDatabases() {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().endsWith("HRKraftt") ? 1 : 0;
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return open;
    }

    /** Refreshes a list as pulling it down does: the pull ends in the SwipeRefreshLayout's listener once
     * its spinner's animation ends, and Robolectric draws no frames to run it. */
    static void pull(View swipeContainer) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeContainer)).onRefresh();
        settle();
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    static Home2Screen login(String username, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login.findViewById(R.id.login));
        return next(login, Home2Screen.class);
    }

    /** Opens MainActivity at a position, as the home screen's tiles do, once logged in. */
    static MainActivity open(String username, int position) {
        login(username, username + "123");
        return start(MainActivity.class, new Intent().putExtra("POSITION", position));
    }

    /** The texts of the visible TextViews under a view, in order. */
    static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView) {
            s.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                s.append(texts(group.getChildAt(i)));
            }
        }
        return s.toString();
    }

    /** The texts of each row an adapter shows. */
    static List<String> rows(Adapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, parent)).trim());
        }
        return rows;
    }
}
