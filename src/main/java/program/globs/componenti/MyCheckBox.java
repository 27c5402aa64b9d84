/*
 * Provides a JCheckBox with a translated label that adds itself to its parent. It remembers its
 * starting state, so getStatoIniz can later be compared with isSelected. When cols is set, its
 * preferred size is derived from the font through rows and cols.
 */
package program.globs.componenti;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import program.db.generali.Lang;

/**
 *<h1>Classe che definisce una check personalizzata</h1>
 */
public class MyCheckBox extends JCheckBox
{
  private static final long serialVersionUID = 1L;

  public int rows = 0;
  public int cols = 0;
  private boolean statoiniz = false;

  public MyCheckBox()
  {

  }


  public MyCheckBox(JComponent parent, int rows, int cols, String text, boolean statoiniz)
  {
    super(Lang.traduci(text));
    this.rows = rows;
    this.cols = cols;
    this.statoiniz = statoiniz;
    setSelected(statoiniz);

    // Sized with its own current font when built; callers can call this again with another font.
    setDimFromFont(getFont());

    if(parent != null)
    {
      parent.add(this);
    }
  }


  public boolean getStatoIniz()
  {
    return statoiniz;
  }


  /**
   * Ridimensiona la check in base al font fornito
   * @param <b>font</b> --> Font di riferimento
   */
  public void setDimFromFont(Font font)
  {
    // With cols at 0, the size chosen by the look and feel is kept.
    if(cols == 0)
    {
      return;
    }

    FontMetrics fontMetrics = getFontMetrics(font);
    // For example, "O" at 8 px with cols 10, and height 15 with rows 1, gives 80 by 15.
    int new_width = fontMetrics.stringWidth("O")*cols;
    int new_height = fontMetrics.getHeight()*rows;

    setPreferredSize(new Dimension(new_width, new_height));
  }
}
