/*
 * Shows a modal dialog for a scale handled by the given Gest_Bil, connecting it first if it is not
 * already active. The constructor builds the components, colours them, connects, wires the events,
 * writes the connection state and then shows the dialog. For serial connections (type 0), text
 * read from the port is appended to the log area. Each of the two buttons disconnects the scale,
 * records a return code and disposes the dialog. Because the dialog is modal, the caller reads
 * getReturn and getValues only after it has closed.
 */
package program.globs.bilance;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;

public class Popup_Bil2 extends JDialog
{
  private static final long serialVersionUID = 1L;

  private Component context = null;
  private Connection conn = null;
  private Gest_Lancio gl = null;

  private MyPanel panel_total = null;

  private MyButton btn_annulla = null;
  private MyButton btn_conferma = null;
  private MyLabel lbl_bilstato = null;
  private MyTextArea txa_logbil = null;

  /**
   * Stays null until a button is pressed, then holds RET_CANCEL or RET_OK.
   */
  private Integer ret = null;
  /**
   * Null after a cancel; a new, empty MyHashMap after a confirm.
   */
  private MyHashMap values = null;

  public static Integer RET_CANCEL = 1;
  public static Integer RET_OK = 2;

  private Gest_Bil gestbil = null;

  private Gest_Color gc = null;
  private MyFocusListener fl = new MyFocusListener();


  public Popup_Bil2(JFrame parent, Connection conn, Gest_Lancio gl, String titolo, Gest_Bil gestbil)
  {
    // The true flag makes the dialog modal, so the setVisible call at the end of the constructor
    // blocks.
    super(parent, titolo, true);
    this.context = this;
    this.conn = conn;
    this.gl = gl;
    this.gestbil = gestbil;

    gc = new Gest_Color(gl.progname);
    initialize();
    gc.setComponents(this);

    // A scale that is already active is reused as it is; only an inactive one is connected, with
    // this dialog as the context.
    if(this.gestbil != null && this.gestbil.isActive() == false)
    {
      this.gestbil.connect(context);
    }
    // Must run after initialize, because it uses the label, buttons and text area. It must also
    // run after the connect attempt, because the serial listener is only added to an active scale.
    settaeventi();

    // The state is checked again after the connect attempt, so a failed connection shows "NON
    // Connesso".
    if(this.gestbil != null && this.gestbil.isActive() == true)
    {
      lbl_bilstato.setText("Connesso");
    }
    else
    {
      lbl_bilstato.setText("NON Connesso");
    }

    pack();

    Globs.centerWindow(this);
    // Returns only after one of the buttons has disposed the dialog.
    setVisible(true);
  }


  /**
   * Falls back to Globs.MENUFRAME when the component has no owning frame. The returned dialog has
   * already been closed, so only its results remain to be read.
   */
  public static Popup_Bil2 showDialog(Component parent, final Connection conn, final Gest_Lancio gl, String titolo, Gest_Bil gestbil)
  {
    JFrame frame = Globs.getOwningFrame(parent);
    if(frame == null)
    {
      frame = Globs.MENUFRAME;
    }
    return new Popup_Bil2(frame, conn, gl, titolo, gestbil);
  }


  public MyHashMap getValues()
  {
    return values;
  }


  public Integer getReturn()
  {
    return ret;
  }


  private boolean verifica()
  {
    return true;
  }


  public void settaeventi()
  {
    MyHashMap bilparams = null;
    if(gestbil != null)
    {
      bilparams = gestbil.getBilParams();
    }

    // Without parameters or an active connection, no data listener is added and the log area stays
    // empty.
    if(bilparams != null && gestbil.isActive() == true)
    {
      if(bilparams.getInt("bilance_conntype").equals(0))
      {
        gestbil.getSerialPort().addDataListener(new SerialPortDataListener()
        {
          @Override
          public int getListeningEvents()
          {
            return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
          }

          public void serialEvent(SerialPortEvent event)
          {
            // The buffer is sized to the bytes available when the event fires, so each event reads
            // only what has arrived so far.
            byte[] newData = new byte[event.getSerialPort().bytesAvailable()];
            int numRead = event.getSerialPort().readBytes(newData, newData.length);
            if(numRead == 0)
            {
              return;
            }

            // The bytes are decoded with the platform default charset.
            final String readStr = new String(newData);
            // Empty reads are dropped, so the log and caret are left untouched.
            if(Globs.checkNullEmpty(readStr) == false)
            {
              // Appends to the log and moves the caret to the end, so the latest data stays in
              // view. This runs on the serial port's thread, so the text area is changed on the
              // event thread.
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  txa_logbil.setText(txa_logbil.getText().concat(readStr));
                  txa_logbil.setCaretPosition(txa_logbil.getText().length());
                }
              });
            }
          }
        });
      }
      else if(bilparams.getInt("bilance_conntype").equals(2))
      {
      }
    }

    // Enlarges the state label font by six points over its current size.
    lbl_bilstato.setFont(lbl_bilstato.getFont().deriveFont(lbl_bilstato.getFont().getSize()+6.0f));

    btn_annulla.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Both exit paths disconnect the scale before disposing, so it does not stay connected
        // after the dialog closes.
        if(gestbil != null)
        {
          gestbil.disconnect();
        }
        ret = RET_CANCEL;
        dispose();
      }
    });

    btn_conferma.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // When verifica returns false, the dialog stays open and ret is not changed.
        if(verifica() == false)
        {
          return;
        }

        if(gestbil != null)
        {
          gestbil.disconnect();
        }
        ret = RET_OK;
        values = new MyHashMap();
        dispose();
      }
    });
  }

  class MyFocusListener implements FocusListener
  {
    public void focusGained(FocusEvent arg0)
    {

    }

    public void focusLost(FocusEvent arg0)
    {

    }
  }


  public void initialize()
  {
    // A null title is replaced by the translated default; any other title is kept.
    if(getTitle() == null)
    {
      setTitle(Lang.traduci("Pesatura"));
    }
    setResizable(false);
    // This size is only a starting point: pack in the constructor recomputes it, and
    // Globs.centerWindow then positions the dialog.
    setBounds(100, 100, 300, 120); //totale
    setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    // The window's close control is ignored, so the dialog can only end through the two buttons,
    // and both of them set ret.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Toolkit modality blocks input to every window of the application while the dialog is open.
    setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);

    panel_total = new MyPanel(null, new BorderLayout(), null);
    getContentPane().add(panel_total);

    {
      MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, null, null);
      panel_north.setLayout(new BoxLayout(panel_north , BoxLayout.PAGE_AXIS));

      {
        MyPanel panel_bilstato = new MyPanel(panel_north, new FlowLayout(FlowLayout.CENTER, 5, 5), "Stato Connessione");
        panel_bilstato.setTitleJustification(TitledBorder.CENTER);

        // The placeholder text is replaced by the constructor once the connection state is known.
        lbl_bilstato = new MyLabel(panel_bilstato, JLabel.LEFT, 20, "Non disponibile", Integer.valueOf(JLabel.CENTER), Globs.LBL_BORD_2);
      }
    }

    {
      MyPanel panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, "Dati Strumento");
      panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));

      {
        MyPanel panel_logbil = new MyPanel(panel_center, new FlowLayout(FlowLayout.CENTER,5,5), "LOG");
        txa_logbil = new MyTextArea(panel_logbil, 60, 6, 0, "");
      }
    }

    {
      MyPanel panel_south = new MyPanel(panel_total, BorderLayout.SOUTH, null, "Azioni");
      panel_south.setLayout(new BoxLayout(panel_south , BoxLayout.LINE_AXIS));

      {
        MyPanel panel = new MyPanel(panel_south, new FlowLayout(FlowLayout.CENTER,5,5), null);
        // The positive marginbox of 20 makes MyButton add a 20-pixel spacer after the button
        // inside its panel.
        btn_annulla = new MyButton(panel, 2, 20, "no.png", "Annulla", "Esce senza acquisire il peso.", 20);
      }

      {
        MyPanel panel = new MyPanel(panel_south, new FlowLayout(FlowLayout.CENTER,5,5), null);
        btn_conferma = new MyButton(panel, 2, 20, "si.png", "Conferma", "Acquisisce il peso corrente ed esce.", 0);
      }
    }
  }
}
