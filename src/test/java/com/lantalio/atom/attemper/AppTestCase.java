package com.lantalio.atom.attemper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it from the manifest, its hotdog url on the loopback server. The
 * database helpers' singletons are dropped after each test, as a new process would start without them.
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
        for (String name : new String[] {"pubdb.DBOpenHelper", "pubdb.update.DBOpenUpdateHelper"}) {
            Field field = Class.forName("com.lantalio.atom.attemper." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
