/*
 * Provides a JButton with an icon, translated text and tooltip, sized by rows and cols, and
 * optionally separated from its neighbours by a spacer. It can also act as a search-filter button.
 * setFilterQuery prepares the ListParams, preloads any saved filter rows from the launcher's
 * tmpdata into a Popup_Filter, and makes each click reopen that dialog. getFilterWhere then turns
 * the confirmed rows into a SQL fragment. While a filter is active, a daemon timer repaints the
 * button every 500 ms and paint toggles a translucent highlight, which makes it blink. Numeric and
 * check badges are drawn over the button.
 */
package program.globs.componenti;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;

import program.db.generali.Lang;
import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.MyImages;
import program.globs.Popup_Filter;

/**
 * Classe che definisce un pulsante (JButton) personalizzato
 * Si passano i parametri necessari al costruttore:
 * altezza,
 * larghezza,
 * immagine,
 * testo del pulsante (di default vuoto),
 * tooltip del pulsante (di default vuoto),
 * ed la dimensione in pixel dello spaziatore da inserire <b>ADIACENTE</b> al campo di input (di default 0)
 * @param <b>rows</b> --> Altezza pulsante
 * @param <b>cols</b> --> Larghezza pulsante
 * @param <b>imgname</b> --> Immagine del pulsante
 * @param <b>text</b> --> Testo del pulsante
 * @param <b>tooltip</b> --> Tooltip del pulsante
 *  @param <b>marginbox</b> --> Lo spaziatore da inserire <b>ADIACENTE</b> (&lt;0=prima, >0=dopo)
 */
public class MyButton extends JButton
{
  private static final long serialVersionUID = 1L;

  /**
   * Only a placeholder shape; paint resets its frame to the button bounds before filling it.
   */
  private Ellipse2D.Double circle = new Ellipse2D.Double(2, 2, 10, 10);
  /**
   * Translucent green, alpha 150 of 255, so the button stays visible under the highlight.
   */
  private Color colorCircle = new Color(128, 255, 128, 150);

  /**
   * drawCircle records that the highlight is wanted; viewCircle flips on each paint to make it
   * blink.
   */
  private boolean drawCircle = false;
  private boolean viewCircle = false;
  private Timer timerCircle = null;

  private boolean notifyCheck = false;
  private int notifyNumber = 0;

  /**
   * Kept between clicks, so reopening the dialog shows the rows chosen last time.
   */
  private Popup_Filter popfilter = null;
  private ListParams lpfilter = null;

  public int rows = 0;
  public int cols = 0;
  public String imgname = null;

  private File img = null;
  private byte[] bytes = null;


  public MyButton()
  {

  }


  public MyButton(JComponent parent)
  {

  }


  public MyButton(JComponent parent, int rows, int cols, String imgname, String text, String tooltip, int marginbox)
  {
    this.rows = rows;
    this.cols = cols;
    this.imgname = imgname;

    // Only when both sizes are zero does the button fall back to 25 by 25.
    if(rows == 0 && cols == 0)
    {
      this.rows = 25;
      this.cols = 25;
    }

    if(this.imgname == null)
    {
      this.imgname = "search_r.png";
    }

    // The search icon is always 16 by 16. Other icons are five pixels smaller than the button, for
    // example 20 by 20 for the default 25 by 25.
    if(this.imgname.equals("search_r.png"))
      setIcon(MyImages.getImage(this.imgname, 16, 16));
    else
      setIcon(MyImages.getImage(this.imgname, this.cols-5, this.rows-5));

    setText(Lang.traduci(text));
    if (tooltip != null)
      setToolTipText(Lang.traduci(tooltip));

    // The sign of marginbox decides where the spacer goes. For -10 a 10-pixel spacer comes before
    // the button; for 10 it comes after; for 0 there is none. With a null parent, nothing is added
    // anywhere.
    if (marginbox < 0)
    {
      if(parent != null)
      {
        parent.add(Box.createRigidArea(new Dimension((marginbox * -1), 0)));
        parent.add(this);
      }
    }
    else if (marginbox > 0)
    {
      if(parent != null)
      {
        parent.add(this);
        parent.add(Box.createRigidArea(new Dimension(marginbox, 0)));
      }
    }
    else
    {
      if(parent != null)
        parent.add(this);
    }
  }


  public void setFile(File img)
  {
    this.img = img;
  }


  public File getFile()
  {
    return img;
  }


  public void setBytes(byte[] bytes)
  {
    this.bytes = bytes;
  }


  /**
   * Never returns null, so callers can read the length without checking.
   */
  public byte[] getBytes()
  {
    if(bytes == null)
      return new byte[0];

    return bytes;
  }


  /**
   * Imposta il pulsante per svuotare i campi di ricerca
   */
  public void setFilterClear(final Application app, final MyTextField txt1, final MyTextField txt2, final MyTextField txt3, final MyTextField txt4, final MyTextField txt5, final MyTextField txt6)
  {
    // Focus moves to the first field. Each non-null field is emptied and passed to app.settaText
    // so the application reacts to the change.
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(txt1 != null)
        {
          txt1.requestFocusInWindow();
          txt1.setMyText(Globs.DEF_STRING);
          app.settaText(txt1);
        }
        if(txt2 != null)
        {
          txt2.setMyText(Globs.DEF_STRING);
          app.settaText(txt2);
        }
        if(txt3 != null)
        {
          txt3.setMyText(Globs.DEF_STRING);
          app.settaText(txt3);
        }
        if(txt4 != null)
        {
          txt4.setMyText(Globs.DEF_STRING);
          app.settaText(txt4);
        }
        if(txt5 != null)
        {
          txt5.setMyText(Globs.DEF_STRING);
          app.settaText(txt5);
        }
        if(txt6 != null)
        {
          txt6.setMyText(Globs.DEF_STRING);
          app.settaText(txt6);
        }
      }
    });

  }


  /**
   * Imposta un pulsante per avviare una ricerca
   * @param <b>conn</b> --> Connessione
   * @param <b>gl</b> --> Gestore del programma lanciato
   * @param <b>lp</b> --> La lista parametri con i dati di riferimento necessari per il filtro
   * @param <b>tabname</b> --> il nome identificativo del programma
   * @param <b>namebtn</b> --> Il nome del campo richiamato dal pulsante
   */
  public void setFilterQuery(final Connection conn, final Gest_Lancio gl, ListParams lp, String tabname, String namebtn)
  {
    // Without a connection no listener is added, so the button does nothing when clicked.
    if(conn == null)
    {
      return;
    }

    // A null lp keeps the ListParams from an earlier call; a new one is created from tabname only
    // when none exists yet.
    if(lp != null)
    {
      lpfilter = lp;
    }
    if(lpfilter == null)
    {
      lpfilter = new ListParams(tabname);
    }

    // Every column is made sortable; the array length follows NAME_COLS (none yet: the filter
    // dialog takes the columns of the rows).
    lpfilter.ORDER_COLS = new Boolean[lpfilter.NAME_COLS == null ? 0 : lpfilter.NAME_COLS.length];
    for(int x=0;x<lpfilter.ORDER_COLS.length;x++)
    {
      lpfilter.ORDER_COLS[x] = true;
    }

    ArrayList<MyHashMap> init_values = null;
    // Saved filters are looked up in the launcher's tmpdata under the button's name.
    if(gl != null && Globs.checkNullEmpty(namebtn) == false && gl.tmpdata != null && gl.tmpdata.containsKey(namebtn))
    {
      ArrayList<String[]> vett_values = (ArrayList<String[]>) gl.tmpdata.getArrayList(namebtn);
      if(vett_values != null)
      {
        int flagincesc = 0;
        // The operator in the first entry applies to every saved row: "=" gives 0 (include),
        // anything else gives 1 (exclude).
        if(vett_values.get(0)[1].equals("=") == false)
        {
          flagincesc = 1;
        }

        String params = vett_values.get(0)[0];
        if(Globs.checkNullEmpty(params) == false)
        {
          // Rows are separated by '#' and fields by '|', each field as key=value. For example,
          // "COD=A|DES=x#COD=B" gives {flagincesc, COD=A, DES=x} and {flagincesc, COD=B}. The
          // negative limit keeps empty trailing segments, so a trailing '#' adds a map holding
          // only flagincesc.
          String[] vett_col = params.split("#", -2);
          if(vett_col.length > 0)
          {
            for(int x=0;x<vett_col.length;x++)
            {
              String[] vett_dat = vett_col[x].split("\\|", -2);

              MyHashMap vals = new MyHashMap();
              vals.put("flagincesc", Integer.valueOf(flagincesc));
              for(int y=0;y<vett_dat.length;y++)
              {
                if(Globs.checkNullEmpty(vett_dat[y]) == false)
                {
                  // The key ends at the first '='; everything after it, including further '='
                  // characters, becomes the value.
                  vals.put(vett_dat[y].substring(0, vett_dat[y].indexOf("=")), vett_dat[y].substring(vett_dat[y].indexOf("=")+1));
                }
              }

              if(init_values == null)
              {
                init_values = new ArrayList<MyHashMap>();
              }
              init_values.add(vals);
            }
          }
        }
      }
    }

    if(init_values != null)
    {
      if(init_values.size() > 0)
      {
        // The dialog is built with the saved rows and the highlight is switched on, so the button
        // shows an active filter before any click.
        popfilter = new Popup_Filter(conn, gl, lpfilter.TITOLO, 0, lpfilter, init_values, false);

        setCircle(true);
        repaint();
      }
    }

    // Each click reopens the dialog seeded with the previous rows; the highlight stays on only if
    // the new selection is not empty.
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ArrayList<MyHashMap> init_rows = null;
        if(popfilter != null)
        {
          init_rows = popfilter.getFilterVett();
        }

        popfilter = Popup_Filter.showDialog(conn, gl, lpfilter.TITOLO, 0, lpfilter, init_rows);
        if(popfilter != null && popfilter.getFilterVett() != null && popfilter.getFilterVett().size() != 0)
        {
          setCircle(true);
        }
        else
        {
          setCircle(false);
        }
      }
    });
  }


  public void setFilterWhere(String where)
  {
    if(lpfilter == null)
    {
      return;
    }

    // The condition is stored in lpfilter so that a Popup_Filter created later picks it up, and it
    // is also passed to the existing one.
    lpfilter.WHERE = where;
    if(popfilter != null)
    {
      popfilter.setFilterWhere(where);
    }
    if(popfilter == null)
    {
      setCircle(false);
      repaint();
    }
  }


  /**
   * Returns null unless the dialog exists and its getReturn is true.
   */
  public ArrayList<MyHashMap> getFilterVett()
  {
    if(popfilter != null && popfilter.getReturn() == true)
    {
      return popfilter.getFilterVett();
    }

    return null;
  }


  /**
   * Clears both the highlight and the rows held by the dialog, so the next click starts empty.
   */
  public void clearFilterVett()
  {
    setCircle(false);
    repaint();

    if(popfilter != null)
    {
      popfilter.clearFilterVett();
    }
  }


  // Raddoppia gli apici per usare il valore dentro un letterale SQL
  private static String escapeSql(String val)
  {
    if(val == null)
    {
      return null;
    }
    // For example, O'Brien becomes O''Brien.
    return val.replace("'", "''");
  }


  // Restituisce il valore come numero SQL, altrimenti come letterale SQL
  private static String sqlNumber(String val)
  {
    if(val == null)
    {
      return null;
    }
    try
    {
      // For example, " 12 " becomes 12 and "1e3" becomes 1000; "abc" fails to parse and becomes
      // 'abc'.
      return new BigDecimal(val.trim()).toPlainString();
    }
    catch(NumberFormatException e)
    {
      return "'"+escapeSql(val)+"'";
    }
  }


  public String getFilterWhere(String colname_orig, String colname_dest, int coltype)
  {
    if(popfilter != null && popfilter.getReturn() == true)
    {
      ArrayList<MyHashMap> vett = popfilter.getFilterVett();
      if(vett != null && vett.size() != 0)
      {
        String where_inc = Globs.DEF_STRING;
        String where_esc = Globs.DEF_STRING;

        for(int x=0;x<vett.size();x++)
        {
          if(vett.get(x).getInt("flagincesc").equals(0))
          {
            if(coltype == Popup_Filter.TYPECOL_STR)
            {
              where_inc = where_inc.concat(" @AND "+colname_dest+" = '"+escapeSql(vett.get(x).getString(colname_orig))+"'");
            }
            else if(coltype == Popup_Filter.TYPECOL_INT)
            {
              where_inc = where_inc.concat(" @AND "+colname_dest+" = "+sqlNumber(vett.get(x).getString(colname_orig)));
            }
          }
        }

        if(!where_inc.isEmpty())
        {
          // Each term starts as " @AND "; all of them become " OR ", and then the first one turns
          // back into " @AND (" to open the group closed here.
          where_inc = where_inc.concat(")");
          where_inc = where_inc.replaceAll(" @AND ", " OR ");
          where_inc = where_inc.replaceFirst(" OR ", " @AND (");
        }

        for(int x=0;x<vett.size();x++)
        {
          if(vett.get(x).getInt("flagincesc").equals(1))
          {
            if(coltype == Popup_Filter.TYPECOL_STR)
            {
              where_esc = where_esc.concat(" @AND "+colname_dest+" <> '"+escapeSql(vett.get(x).getString(colname_orig))+"'");
            }
            else if(coltype == Popup_Filter.TYPECOL_INT)
            {
              where_esc = where_esc.concat(" @AND "+colname_dest+" <> "+sqlNumber(vett.get(x).getString(colname_orig)));
            }
          }
        }

        if(!where_esc.isEmpty())
        {
          // The same rewriting as the include group, but the terms are joined with AND.
          where_esc = where_esc.concat(")");
          where_esc = where_esc.replaceAll(" @AND ", " AND ");
          where_esc = where_esc.replaceFirst(" AND ", " @AND (");
        }

        return where_inc+where_esc;
      }
    }
    return null;
  }


  /**
   * Ridimensiona il pulsante in base al font fornito
   * @param <b>font</b> --> Font di riferimento
   */
  public void setDimFromFont(Font font)
  {
    // Buttons with text get the width of "O" times cols and (font height + 4) times rows. For
    // example, "O" at 8 px, height 15, cols 20 and rows 2 give 160 by 38. Image-only buttons are
    // square, rows times a tenth of the font height, so rows 25 at height 16 give 40 by 40. The
    // search icon is always font height + 4 square.
    int new_width = cols;
    int new_height = rows;

    FontMetrics fontMetrics = getFontMetrics(font);

    if(Globs.checkNullEmpty(getText()) == false)
    {
      // Bottone senza Immagine
      new_width = fontMetrics.stringWidth("O")*cols;
      new_height = (fontMetrics.getHeight()+4)*rows;
    }
    else
    {
      // Bottone con immagine
      double moltip = fontMetrics.getHeight() / 10.0;
      double newsize = Globs.DoubleRound(rows*moltip, 0);
      new_height = (int) newsize;
      new_width = new_height;

      if(imgname.equalsIgnoreCase("search_r.png"))
      {
        new_height = fontMetrics.getHeight()+4;
        new_width = new_height;
      }
    }

    if(getIcon() != null && imgname != null)
    {
      // Se il bottone è in formato solo immagine la rendo quadrata e deve essere più piccola del bottone altrimenti va in conflitto con il bordo
      setIcon(MyImages.getImage(imgname, new_height-5, new_height-5)); 
    }
    setPreferredSize(new Dimension(new_width, new_height));

    // Centres the icon and text within the new preferred size.
    setHorizontalAlignment(AbstractButton.CENTER);
  }


  /**
   * Starts or stops the blink timer to match the requested state.
   */
  public void setCircle(boolean drawCircle)
  {
    this.drawCircle = drawCircle;
    if(drawCircle)
    {
      startCircle();
    }
    else
    {
      stopCircle();
    }
  }


  public boolean getCircle()
  {
    return drawCircle;
  }


  public void setNotifyNumber(int num)
  {
    this.notifyNumber = num;
    repaint();
  }


  public int getNotifyNumber()
  {
    return notifyNumber;
  }


  public void setNotifyCheck(boolean notifyCheck)
  {
    this.notifyCheck = notifyCheck;
    repaint();
  }


  public boolean getNotifyCheck()
  {
    return notifyCheck;
  }


  public void paint(Graphics g)
  {
    Graphics2D g2d = (Graphics2D) g;
    // The button is painted first so the highlight and badges land on top of it.
    super.paint(g);

    if (drawCircle)
    {
      // Each paint flips viewCircle, so with the 500 ms timer the highlight shows on alternate
      // repaints. Any other repaint also flips it.
      if(viewCircle)
      {
        // A square button gets a full ellipse. Any other shape gets a rectangle inset on every
        // side by the border's top inset.
        if(getBounds().getHeight() == getBounds().getWidth())
        {
          circle.setFrame(0, 0, getBounds().getWidth(), getBounds().getHeight());

          g2d.setColor(colorCircle);
          g2d.fill(circle);
        }
        else
        {
          int margin = getBorder().getBorderInsets(this).top;

          Rectangle2D rect = new Rectangle2D.Double(margin, margin, getBounds().getWidth() - margin * 2, getBounds().getHeight() - margin * 2);

          g2d.setColor(colorCircle);
          g2d.fill(rect);
        }

        viewCircle = false;
      }
      else
      {
        viewCircle = true;
      }
    }

    // The badge diameter is half the smaller side, so a 40 by 30 button gets a 15-pixel red circle
    // at the top right. Its font is half the diameter, and counts above 99 show as "99+".
    if(notifyNumber > 0)
    {
      String number = String.valueOf(notifyNumber);
      if(notifyNumber > 99)
      {
        number = "99+";
      }

      int diametro = getWidth()/2;
      if(getWidth() > getHeight())
      {
        diametro = getHeight()/2;
      }

      g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
      g2d.setColor(Color.decode("#FF0000"));
      g2d.fillOval(getWidth()-diametro, 0, diametro, diametro);

      g2d.setFont(new Font("Dialog", Font.BOLD, (int)(diametro*0.5)));
      g2d.setColor(Color.WHITE);
      FontMetrics metrics = g2d.getFontMetrics(g2d.getFont());
      g2d.drawString(number, ((getWidth()-diametro/2)-metrics.stringWidth(number)/2+1), diametro-(metrics.getHeight()/2));
    }

    if(notifyCheck)
    {
      // A quarter of the width, or half the height on wider buttons. For a 40 by 40 button the
      // 10-pixel green dot sits at x 26 (40 minus 10 minus 10% of 40) and y 5.
      int diametro = getWidth()/4;
      if(getWidth() > getHeight())
      {
        diametro = getHeight()/2;
      }

      g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
      g2d.setColor(Color.decode("#00FF00"));
      g2d.fillOval(getWidth()-diametro-((getWidth()*10)/100), diametro/2, diametro, diametro);
    }
  }


  public void startCircle()
  {
    // Does nothing if a timer is already running, so repeated calls never stack timers.
    if(timerCircle == null)
    {
      TimerTask task = new TimerTask()
      {
        public void run()
        {
          repaint();
        }
      };

      // A daemon timer does not keep the JVM alive. The first repaint comes at once and the next
      // ones every 500 ms; repaint may be called from this thread.
      timerCircle = new Timer(true);
      timerCircle.schedule(task, 0, 500);
    }
  }


  private void stopCircle()
  {
    if(timerCircle != null)
    {
      timerCircle.cancel();
      timerCircle.purge();
      // Clearing the reference lets a later startCircle create a new timer.
      timerCircle = null;
    }
  }


  @Override
  public void addNotify()
  {
    super.addNotify();
    // Restarts the blink when the button is shown again while a filter is still active.
    if(drawCircle)
    {
      startCircle();
    }
  }


  @Override
  public void removeNotify()
  {
    // The timer stops whenever the button leaves the displayed hierarchy, but drawCircle is kept,
    // so addNotify can restart it.
    stopCircle();
    super.removeNotify();
  }


  @Override
  protected void finalize()
  {
    if(timerCircle != null)
    {
      timerCircle.cancel();
      timerCircle.purge();
      timerCircle = null;
    }
  }
}
