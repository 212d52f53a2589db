/*
 * Runs SpaceFlight as an applet host would: an AppletStub hands in the parameters, the applet sits
 * in a frame on the display, and init, start and stop are called on it. Needs a display (Xvfb).
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

public class SpaceFlightTest
{
    /**
     * Frame that hosts the applet under test; close disposes it before each new applet and after
     * each test.
     */
    private Frame frame;
    private SpaceFlight applet;

    /** Shows an applet of 200x100 with the given name/value parameters and calls init. */
    private SpaceFlight applet(String... params)
    {
      // Parameters come as name/value pairs, so an odd count throws on the missing value; a name
      // given twice keeps its last value.
      final Map<String, String> values = new HashMap<String, String>();
      for(int i = 0; i < params.length; i += 2)
        values.put(params[i], params[i+1]);

      // Stops and disposes any applet from an earlier call in the same test, so one test can build
      // several in turn.
      close();
      applet = new SpaceFlight();
      applet.setStub(new AppletStub()
      {
        public boolean isActive() { return true; }
        public URL getDocumentBase() { return null; }
        public URL getCodeBase() { return null; }
        // Names that were not passed return null, which is how each test reaches the applet's
        // defaults.
        public String getParameter(String name) { return values.get(name); }
        public AppletContext getAppletContext() { return null; }
        public void appletResize(int width, int height) {}
      });
      frame = new Frame();
      frame.add(applet);
      frame.setSize(200, 100);
      frame.setVisible(true);
      applet.setSize(200, 100);
      // init runs only after the frame is visible and the applet is sized, the same order an
      // applet host uses.
      applet.init();
      return applet;
    }

    @After
    public void close()
    {
      // Both checks allow for a test that failed before applet ran; stop also ends any animation
      // thread left running.
      if(applet != null) applet.stop();
      if(frame != null) frame.dispose();
    }

    private static Object field(SpaceFlight a, String name) throws Exception
    {
      // Private fields are read by reflection, so renaming one in SpaceFlight breaks these tests
      // by name and not at compile time.
      Field f = SpaceFlight.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(a);
    }

    @Test
    public void startAnimatesTheText() throws Exception
    {
      SpaceFlight a = applet("fps", "50");
      a.start();
      long end = System.currentTimeMillis() + 10000;
      // Waits up to ten seconds for the font size to pass 1<<9 = 512, the size each text starts
      // at.
      while((Integer)field(a, "fontSize") <= 1<<9 && System.currentTimeMillis() < end)
        Thread.sleep(20);
      assertTrue("the text zooms", (Integer)field(a, "fontSize") > 1<<9);
      assertTrue(a.thread.isAlive());
    }

    @Test
    public void settingsAndTheirDefaults() throws Exception
    {
      SpaceFlight a = applet("fps", "25", "numstars", "10", "fontname", "Serif", "fontstyle", "2");
      // At 25 fps the frame delay is 1000 / 25 = 40 ms.
      assertEquals(40, field(a, "frameDelay"));
      assertEquals(8, field(a, "starCount"));
      assertEquals("Serif", field(a, "fontName"));
      assertEquals(Font.ITALIC, field(a, "fontStyle"));

      a = applet();
      assertEquals(75, field(a, "frameDelay"));
      assertEquals(48, field(a, "starCount"));
      assertEquals("Helvetica", field(a, "fontName"));
      assertEquals(Font.BOLD, field(a, "fontStyle"));

      // Values that are not numbers fall back to the same defaults as leaving the parameters out.
      a = applet("fps", "fast", "numstars", "many", "fontstyle", "bold");
      assertEquals(75, field(a, "frameDelay"));
      assertEquals(48, field(a, "starCount"));
      assertEquals(Font.BOLD, field(a, "fontStyle"));

      // Zero and negative values also fall back to the defaults rather than being used.
      a = applet("fps", "0", "numstars", "-4", "fontstyle", "0");
      assertEquals(75, field(a, "frameDelay"));
      assertEquals(48, field(a, "starCount"));
      assertEquals(Font.BOLD, field(a, "fontStyle"));
    }

    @Test
    public void textsSplitOnBarsWithTheirColors() throws Exception
    {
      // Each color string is decoded as Color.decode reads it: 0x0000FF is blue, #00FF00 green,
      // 0377 octal is 255 and so blue, 65280 is 0xFF00 and so green; the fifth text has no color
      // of its own and is expected to take the last one.
      SpaceFlight a = applet("text", "a||b|c|d", "textcolor", "0x0000FF|#00FF00|0377|65280");
      assertArrayEquals(new String[] { "a", "", "b", "c", "d" }, (String[])field(a, "texts"));
      assertArrayEquals(new Color[] { Color.blue, Color.green, Color.blue, Color.green, Color.green },
                        (Color[])field(a, "textColors"));

      a = applet("text", "a|b|c", "textcolor", "red|#FF0000|blue");
      // A color name such as red is not decodable, so that slot is expected to be yellow.
      assertArrayEquals(new Color[] { Color.yellow, Color.red, Color.red }, (Color[])field(a, "textColors"));

      a = applet("text", "a|b");
      assertArrayEquals(new Color[] { Color.yellow, Color.yellow }, (Color[])field(a, "textColors"));

      a = applet();
      assertArrayEquals(new String[] { "John Example's", "SpaceFlight Applet" }, (String[])field(a, "texts"));
      // An empty text parameter is expected to give the same two default lines as no parameter at
      // all.
      a = applet("text", "");
      assertArrayEquals(new String[] { "John Example's", "SpaceFlight Applet" }, (String[])field(a, "texts"));
    }

    @Test
    public void eachTextZoomsThenTheNextComesAndTheFirstAgain() throws Exception
    {
      SpaceFlight a = applet("text", "one||two");
      // Paints once onto an offscreen image so that frames can then be stepped by hand with no
      // animation thread.
      a.update(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
      Method updateFont = SpaceFlight.class.getDeclaredMethod("updateFont");
      updateFont.setAccessible(true);

      // The expected indices 1, 2, 0 show the empty middle text still takes a turn and that the
      // last text wraps back to the first.
      for(int expected : new int[] { 1, 2, 0 })
      {
        int size = 1<<9, frames = 0;
        // The count of 1000 bounds the loop so a text that never advances fails the assert below
        // instead of hanging.
        while((Integer)field(a, "textIndex") != expected && frames++ < 1000)
        {
          updateFont.invoke(a);
          int next = (Integer)field(a, "fontSize");
          assertTrue("grows until the next text", next > size || next == 1<<9);
          size = next;
        }
        assertEquals(expected, field(a, "textIndex"));
        assertEquals(1<<9, field(a, "fontSize"));
        assertTrue("zoomed over several frames", frames > 20);
      }
    }

    @Test
    public void clickPausesAndSecondClickResumes() throws Exception
    {
      SpaceFlight a = applet();
      a.start();
      // The reference is kept because pausing clears a.thread, as the null check below shows.
      Thread running = a.thread;
      click(a);
      running.join(5000);
      assertFalse(running.isAlive());

      // While paused, the host's start leaves the animation still.
      a.start();
      assertNull(a.thread);

      click(a);
      assertTrue(a.thread.isAlive());
    }

    private static void click(SpaceFlight a)
    {
      // dispatchEvent delivers the press straight to the applet's listeners on this thread, so the
      // pause state has changed when click returns.
      a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                                     10, 10, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void hostStopEndsTheThreadAndStartMakesANewOne() throws Exception
    {
      SpaceFlight a = applet();
      a.start();
      Thread first = a.thread;
      a.stop();
      first.join(5000);
      assertFalse(first.isAlive());

      a.start();
      // After stop, start is expected to make a new thread instead of reusing the one that ended.
      assertNotSame(first, a.thread);
      assertTrue(a.thread.isAlive());
    }

    @Test
    public void appletInfoAndParameterInfo()
    {
      SpaceFlight a = applet();
      assertEquals("SpaceFlight V1.03 by John Example", a.getAppletInfo());
      String names = "";
      for(String[] info : a.getParameterInfo())
        names += info[0] + " ";
      // The names are joined in the order getParameterInfo lists them, so reordering that list
      // fails this check.
      assertEquals("fps numstars text textcolor fontname fontstyle ", names);
    }
}
