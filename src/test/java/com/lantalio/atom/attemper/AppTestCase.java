package com.lantalio.atom.attemper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it from the manifest, its hotdog url on the loopback server. The
 * singletons that keep an app's context (database helpers, local broadcasts) are dropped after each
 * test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AttemperApp app;

    @Before
    public void pointAtLoopback() {
        app = (AttemperApp) RuntimeEnvironment.getApplication();
        Loopback.pointApp(app);
    }

    @After
    public void dropSingletons() throws Exception {
        String[][] singletons = {{"com.lantalio.atom.attemper.pubdb.DBOpenHelper", "instance"},
                {"com.lantalio.atom.attemper.pubdb.update.DBOpenUpdateHelper", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
