/*
 * Needs the packaged target/TOB3.jad, so it runs after the build. It waits out the splash, then
 * checks that the launcher is back and reads the MIDlet's statics through the class loader the
 * emulator used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.launcher.Launcher;

/**
 * Starts the MIDlet from its JAD the way the start command does, on MicroEmulator's headless
 * device. The sealed /_bb is not shipped, so the copy protection must stop it at the splash.
 */
public class StartIT {
    @Test
    public void withoutSealedResourceTheMidletEndsAtItsSplash() throws Exception {
        Headless.main(new String[] { "target/TOB3.jad" });
        Thread.sleep(3000); // longer than the 2 s splash

        assertTrue("TOB3 is destroyed and the emulator is back at its launcher",
            MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Class tob3 = ((Launcher) MIDletBridge.getCurrentMIDlet()).getSelectedMidletEntry().getMIDletClass();
        assertEquals("unnamed.TOB3", tob3.getName());
        assertTrue(tob3.getClassLoader() instanceof MIDletClassLoader);

        // MainIntro is loaded through the MIDlet's class loader; the test's own copy of the class
        // would have separate statics holding no instance.
        Object midlet = field(tob3.getClassLoader().loadClass("lantenor.MainIntro"), "midletInstance").get(null);
        assertTrue(tob3.isInstance(midlet));
        assertNull("no GameCanvas is built", field(tob3, "gcMain").get(midlet));
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible lets get read the field whatever its access.
        f.setAccessible(true);
        return f;
    }
}
