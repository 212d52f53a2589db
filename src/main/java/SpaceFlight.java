/*
 * Animates a starfield flying outward from the applet's center, while a line of text grows from a
 * tiny font until it fills the view and is then replaced by the next text. A thread begun in start
 * calls moveStars and updateFont each frame, then repaint. The update method draws black, the
 * stars and the text into an off-screen image and copies that image to the screen. Star offsets,
 * star sizes and the font size are fixed-point values scaled by 512 (shift by 9). The synchronized
 * methods share the applet's lock, so the animation thread and painting never touch the arrays or
 * the font at the same time.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

public class SpaceFlight extends Applet implements Runnable 
{
  /* ----------
   * ANIMATION
   * ----------
   */

    /** Number of stars
     */
    private int starCount;

    /** Array of star's y-positions
     */
    private int starY[];

    /** Array of star's x-positions
     */
    private int starX[];

    /** Array of star's sizes
     */
    private int starSize[];

    /** Array of star's moving speeds
     */
    private int starSpeed[];

    /** x-position of center
     */
    private int centerX;

    /** y-position of center
     */
    private int centerY;

    /** Time (milli seconds) between two frames
     */
    private int frameDelay;

    /**
     * Feeds the star resets in moveStars.
     */
    private Random random;

  /* -----
   * FONT
   * -----
   */

    private String  fontName;
    private int     fontStyle;
    /**
     * Fixed point: 512 means a 1-point font, and the Font is built from fontSize>>9.
     */
    private int     fontSize;
    private Font    font;

    /** Array of texts
     */
    private String texts[];

    /** Array of text's colors
     */
    private Color textColors[];

    /** Index of current text
     */
    private int textIndex;


  /*
   * ====================
   * INTERNAL FUNCTIONS
   * ====================
   */

    /**
     * Paints the current text
    **/
    private synchronized void drawCurrentText(Graphics g) 
    {
      // Centers the text horizontally by subtracting half its width; adding half the ascent to the
      // baseline puts the glyphs roughly on the vertical center.
      FontMetrics fm = g.getFontMetrics();

      g.setColor(textColors[textIndex]);
      g.drawString( texts[textIndex],
                    centerX - (fm.stringWidth(texts[textIndex]) >> 1),
                    centerY + (fm.getAscent()>>1) );
    }


    /** 
     * Parses a string and returns the Color object whose value 
     * corresponds to it
    ***/
    private Color parseColor(String colorString) 
    {
      int rgb = 0;
      try 
      {
        // A "0x" or "#" prefix means hex, a leading "0" with more digits means octal, and anything
        // else is decimal; for example "#FF0000" gives 0xFF0000, which is red, and "0" alone is
        // parsed as decimal 0.
        if(colorString.startsWith("0x"))
          rgb = Integer.parseInt(colorString.substring(2), 16);
        else if(colorString.startsWith("#"))
          rgb = Integer.parseInt(colorString.substring(1), 16);
        else if(colorString.startsWith("0") && (colorString.length()>1))
          rgb = Integer.parseInt(colorString.substring(1), 8);
        else
          rgb = Integer.parseInt(colorString, 10);
      } 
      catch(NumberFormatException e) 
      {
        // Callers treat null as "reuse the previous color".
        return null;
      }
      return new Color(rgb);
    }


   /**
    * Controls zooming into the current text
    **/
    private synchronized void updateFont() 
    {
      // font stays null until the first update creates bufferGraphics, so this also guards
      // bufferGraphics.
      if(font==null) return;

      // The current font is measured before growing it, so each frame decides the next size from
      // the size just shown.
      bufferGraphics.setFont(font);
      FontMetrics fm = bufferGraphics.getFontMetrics();


      // Below half the width the size grows by 614/512, about 20%; starting from 512 it goes 614,
      // 736, 882, 1057, and the font reaches 2 points on the fourth frame. An empty text has no
      // width to fill, so it goes on to the ascent test.
      if(texts[textIndex].length() > 0 && fm.stringWidth(texts[textIndex]) <  size().width/2) 
      {
        font = new Font(fontName, fontStyle, (fontSize = (614*fontSize)>>9)>>9);

      } else if(texts[textIndex].length() > 0 && fm.stringWidth(texts[textIndex]) <  size().width*0.8) 
      {
        // Between half and 80% of the width the size grows only by 517/512, about 1%, which slows
        // the zoom.
        font = new Font(fontName, fontStyle, (fontSize = (517*fontSize)>>9)>>9);

      } else if(fm.getAscent() < size().height*1.5) 
      {
        // Past 80% of the width the text grows fast again until its ascent exceeds 1.5 times the
        // applet height, when the else branch starts the next text.
        font = new Font(fontName, fontStyle, (fontSize = (614*fontSize)>>9)>>9);
      } else 
      {
        // Back to a 1-point font; the index wraps to 0 after the last text.
        fontSize = 1<<9;
        font = new Font(fontName, fontStyle, fontSize>>9);
        bufferGraphics.setFont(font);

        if(++textIndex == texts.length)
          textIndex = 0;
      }
    }


    /**
     * Draws the stars on the output device specified by the graphics obj "g".
    **/
    private synchronized void drawStars(Graphics g) 
    {
      int x1,y1,x2,y2;

      g.setColor( Color.white );

      // The stars are drawn four per pass, each mirrored into its own quadrant (+x+y, -x+y, +x-y,
      // -x-y), so starCount must be a multiple of four for the inner increments to stay in bounds.
      for( int i=0; i < starCount; i++ ) 
      {
        // Offsets are scaled by 512, so starX 51200 places the star 100 pixels right of the
        // center.
        x1 = centerX + (starX[i]>>9);
        y1 = centerY + (starY[i]>>9);
        // Stars smaller than 1<<10 (2 pixels) are drawn as a single point, larger ones as an oval
        // of diameter size>>9.
        if(starSize[i]<1<<10) 
        {
          g.drawLine(x1,y1,x1,y1);
        } else 
        {
          g.fillOval (x1,y1,starSize[i]>>9, starSize[i]>>9);
        }

        i++;
        x2 = centerX - (starX[i]>>9);
        y2 = centerY + (starY[i]>>9);        
        if(starSize[i]<1<<10) 
        {
          g.drawLine(x2,y2,x2,y2);
        } else 
        {
          g.fillOval (x2,y2,starSize[i]>>9, starSize[i]>>9);
        }

        i++;
        x1 = centerX + (starX[i]>>9);
        y1 = centerY - (starY[i]>>9);
        if(starSize[i]<1<<10) 
        {
          g.drawLine(x1,y1,x1,y1);
        } else 
        {
          g.fillOval (x1,y1,starSize[i]>>9, starSize[i]>>9);
        }

        i++;
        x2 = centerX - (starX[i]>>9);
        y2 = centerY - (starY[i]>>9);
        if(starSize[i]<1<<10) 
        {
          g.drawLine(x2,y2,x2,y2);
        } else 
        {
          g.fillOval (x2,y2,starSize[i]>>9, starSize[i]>>9);
        }
      }
    }


  /*
   * ====================
   * ANIMATION FUNCTIONS
   * ====================
   */


    Thread thread;

    private 
    boolean paused;


    public String getAppletInfo() 
    {
      return "SpaceFlight V1.03 by John Example";
    }  


    public String[][] getParameterInfo() 
    {
      String paramInfo[][] =
      {
        { "fps",       "int",    "frames per second"                   },
        { "numstars",  "int",    "number of stars"                     },
        { "text",      "String", "text to be displayed, seperated by '|'s" },
        { "textcolor", "String", "text colors, seperated by '|'s"      },
        { "fontname",  "String", "name of font to be used"            },
        { "fontstyle", "int",    "style of font (1=bold, 2=italic)"    }
      };

      return paramInfo;
    }


    public void start() 
    {
      // While paused, start does nothing, so only mouseDown can resume the animation.
      if(!paused) 
      {
        if(thread == null) 
        {
          thread = new Thread(this);
        }
        thread.start();
      }
    }


    public void stop() 
    {
      thread = null;
      // Repaints once more, so the frame that was current is still shown while paused.
      repaint();
    }


    public void run() 
    {
      long t1;

      // Comparing with the thread field lets stop end the loop by clearing that field.
      while(Thread.currentThread() == thread) 
      {
        t1 = System.currentTimeMillis();

        moveStars();
        updateFont();

        repaint();

        try 
        {
          // Sleeps only what remains of frameDelay after the work; max guards against a negative
          // delay when a frame ran late.
          Thread.sleep(Math.max(0,t1+frameDelay-System.currentTimeMillis()));          
        } catch (InterruptedException e) { break; }
      }
    }


    public void init() 
    {
      /* read parameters or set default values
      **/

      random = new Random();

      String fpsString = getParameter("fps");
      int fps = frameDelay = 0;
      try { if(fpsString != null) fps = Integer.parseInt(fpsString); } catch (Exception e) {}
      // With a valid fps the delay is 1000/fps ms, for example 20 fps gives 50 ms; a missing,
      // invalid or non-positive value gives 75 ms.
      frameDelay = (fps > 0) ? 1000/fps : 75;


      String numStarsString = getParameter("numstars");
      int numStars = starCount = 0;
      try { if(numStarsString != null) numStars = Integer.parseInt(numStarsString); } catch (Exception e) {}
      starCount = (numStars > 0) ? numStars : 50;

      // Rounds down to a multiple of four for drawStars, so the default 50 becomes 48 and values 1
      // to 3 become 0.
      starCount = (starCount>>2)<<2; // starCount is always a multi. of four


      String textString = getParameter("text");
      if(textString == null || textString.length() == 0)
        textString = "John Example's|SpaceFlight Applet";

      int delimiter;
      Vector tmpTexts = new Vector();

      delimiter = 0;
      // Splits on '|', so "a||b" gives "a", "" and "b"; a trailing '|' adds no empty text, because
      // the loop stops at the end of the string.
      while(delimiter < textString.length()) 
      {
        int nextDelimiter = textString.indexOf('|',delimiter);
        if(nextDelimiter == -1) nextDelimiter = textString.length();

        tmpTexts.addElement(textString.substring(delimiter, nextDelimiter));

        delimiter = nextDelimiter+1;
      }

      texts = new String[tmpTexts.size()];
      tmpTexts.copyInto(texts);


      String textColorsString = getParameter("textcolor");
      Vector tmpTextColors = new Vector();

      if(textColorsString != null) 
      {
        delimiter = 0;
        while(delimiter < textColorsString.length()) 
        {
          int nextDelimiter = textColorsString.indexOf('|',delimiter);
          if(nextDelimiter == -1) nextDelimiter = textColorsString.length();

          Color c = parseColor(textColorsString.substring(delimiter, nextDelimiter));

          // A color that fails to parse repeats the previous color, or yellow if it is the first
          // one.
          if(c!=null)
            tmpTextColors.addElement(c);
          else 
          {
            try 
            {
              tmpTextColors.addElement(tmpTextColors.lastElement());
            } catch (NoSuchElementException e) 
            {
              tmpTextColors.addElement(Color.yellow);
            }
          }
          delimiter = nextDelimiter+1;
        }
      }

      // Pads the colors to one per text by repeating the last color, or yellow if none was given;
      // extra colors are kept but never shown.
      for(int i = tmpTextColors.size(); i<texts.length; i++) 
      {
        try 
        {
          tmpTextColors.addElement(tmpTextColors.lastElement());
        } catch (NoSuchElementException e) 
        {
          tmpTextColors.addElement(Color.yellow);
        }
      }

      textColors = new Color[tmpTextColors.size()];
      tmpTextColors.copyInto(textColors);


      String fontNameString = getParameter("fontname");
      if(fontNameString != null) fontName = fontNameString;
      if(fontName == null) fontName = "Helvetica";


      String fontStyleString = getParameter("fontstyle");
      // This local shadows the field; zero, negative or unparsable values fall back to bold.
      int fontStyle = 0;
      try { if(fontStyleString != null) fontStyle = Integer.parseInt(fontStyleString); } catch (Exception e) {}
      this.fontStyle = (fontStyle > 0) ? fontStyle : Font.BOLD;


      fontSize = 1 << 9;
      textIndex = 0;


      /* variables have been set
      **/

      centerX = 10;
      // A placeholder center until update can measure the applet.
      centerY = 10;

      starY     = new int[starCount];
      starX     = new int[starCount];
      starSize  = new int[starCount];
      starSpeed = new int[starCount];


      /* init. stars
      **/
      for(int i=0; i < starCount; i++ ) 
      {
        starSize[i] = 1<<16; // larger then 1<<10 (see drawStars)
        // Offset past stopX, so the first moveStars call gives every star a random position.
        starX[i]    = 1<<25;
      }
    }


    private Image buffer;
    private Dimension bufferSize;
    private Graphics bufferGraphics;


    /**
     * Overriding update skips the AWT default of clearing the background, and all drawing goes to
     * the buffer first to avoid flicker.
     */
    public synchronized void update(Graphics g)
    {
      if(bufferGraphics == null) 
      {
        // The buffer is sized once, at the first repaint; a later resize is not picked up.
        bufferSize = size();
        buffer = createImage(bufferSize.width, bufferSize.height);
        bufferGraphics = buffer.getGraphics();

        centerX = size().width/2;
        centerY = size().height/2;   

        font = new Font(fontName, fontStyle, 1);    
        bufferGraphics.setFont(font);

        for(int i=0; i < starCount; i++ ) 
        {
          starSize[i] = 1<<16;
          // centerX<<10 is twice stopX, so the moveStars call below re-randomizes every star for
          // the real center.
          starX[i]    = centerX << 10;
        }

        moveStars();
      }

      bufferGraphics.setColor(Color.black); 
      bufferGraphics.fillRect(0,0,bufferSize.width,bufferSize.height); 

      drawStars(bufferGraphics);

      drawCurrentText(bufferGraphics);

      g.drawImage(buffer, 0, 0, this);
    }


    public void paint(Graphics g) 
    {
      // Before the first update there is no buffer and nothing is drawn.
      if(buffer!=null)
        g.drawImage(buffer, 0, 0, this);
    }


    public boolean mouseDown(Event evt, int x, int y) 
    {
      // paused is set before start or stop runs, because start checks it.
      if(paused) 
      {
        paused=false;
        start();
      } else 
      {
        paused = true;
        stop();
      }
      return true;
    }


   /**
    * Moves the stars one step
   **/
    private synchronized void moveStars() 
    {
      // The limits are half the applet size in fixed point; a star whose offset passes either one
      // is reset.
      int stopY = centerY<<9;
      int stopX = centerX<<9;

      for( int i=0; i < starCount; i++ ) 
      {
        if(starY[i] > stopY || starX[i] > stopX) 
        {
          // % can give a negative result, and abs folds it into 0 to limit-1; the +10 keeps the
          // offset above zero, so the multiplication below can grow it.
          starY[i] = Math.abs(random.nextInt() % stopY)+10;
          starX[i] = Math.abs(random.nextInt() % stopX)+10;
          // Speeds of 518 to 569 scale the offset by 1.2% to 11% each frame.
          starSpeed[i] = Math.abs(random.nextInt() % 52) + 518;
          starSize[i]  = Math.abs(random.nextInt() % 352);
        } else 
        {
          // Example: starX 5120 (10 pixels) at speed 560 becomes 5600 (about 10.9 pixels), so
          // stars speed up as they move away from the center.
          starY[i] = starY[i] * starSpeed[i] >> 9;
          starX[i] = starX[i] * starSpeed[i] >> 9;

          // The size grows by speed-517, that is 1 to 52 each frame, so faster stars also swell
          // faster.
          starSize[i]+= starSpeed[i]-517;
        }
      }
    }
}
